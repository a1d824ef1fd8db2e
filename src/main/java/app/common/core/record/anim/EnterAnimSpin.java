/*
 * Rotates about the centre by 360(1 - p), then scales about it by p; at progress 0.5 the content
 * is half size and turned 180 degrees, and at 0 the scale is zero, so nothing shows.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content spins a full turn while growing from the centre. */
public class EnterAnimSpin extends EnterAnimBase {

    public EnterAnimSpin(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.rotate(360 * (1 - progress), w / 2, h / 2);
        canvas.scale(progress, progress, w / 2, h / 2);
    }
}
