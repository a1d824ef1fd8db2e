/*
 * Rotates about the bottom-left point (0, h) by -30(1 - p): -30 degrees at the start, -15 halfway
 * and none at the end.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content tips down into place about its bottom-left corner. */
public class EnterAnimTilt extends EnterAnimBase {

    public EnterAnimTilt(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.rotate(-30 * (1 - progress), 0, h);
    }
}
