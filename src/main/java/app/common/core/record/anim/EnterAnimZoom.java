/*
 * Scales about the centre by progress itself, so at 0 the content has no size, at 0.5 it has half
 * its width and height, and at 1 its own size.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content grows from the centre point to its own size. */
public class EnterAnimZoom extends EnterAnimBase {

    public EnterAnimZoom(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.scale(progress, progress, w / 2, h / 2);
    }
}
