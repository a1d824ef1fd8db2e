/*
 * Moves the canvas up by h(1 - p²); for a height of 800 at progress 0.5 the offset is -600, so the
 * motion starts slowly and speeds up.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content falls in from above, speeding up. */
public class EnterAnimDrop extends EnterAnimBase {

    public EnterAnimDrop(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.translate(0, -h * (1 - progress * progress));
    }
}
