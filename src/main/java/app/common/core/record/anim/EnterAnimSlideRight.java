/*
 * Moves the canvas left by w(1 - p); on a 400-wide layout it starts at x -400, fully off the left
 * edge, and ends at 0.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content comes in from the left edge, moving right. */
public class EnterAnimSlideRight extends EnterAnimBase {

    public EnterAnimSlideRight(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.translate(-w * (1 - progress), 0);
    }
}
