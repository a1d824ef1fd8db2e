/*
 * Moves the canvas down by h(1 - p); with a height of 600 the content starts at 600, below the
 * bottom, and ends at 0.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content comes in from the bottom edge, moving up. */
public class EnterAnimSlideUp extends EnterAnimBase {

    public EnterAnimSlideUp(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.translate(0, h * (1 - progress));
    }
}
