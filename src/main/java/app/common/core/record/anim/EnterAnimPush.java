/*
 * Clips to a left-hand strip whose width is w times progress; on a 400-wide layout at 0.25 only x
 * 0 to 100 shows.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content is uncovered from the left edge to the right. */
public class EnterAnimPush extends EnterAnimBase {

    public EnterAnimPush(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.clipRect(0, 0, w * progress, h);
    }
}
