/*
 * Shifts the canvas up by the height times one minus the bounce curve, so at progress 0 the
 * content is a full height above its place and at 1 its offset is 0.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;
import android.view.animation.BounceInterpolator;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content drops in from above and bounces on the bottom. */
public class EnterAnimBounce extends EnterAnimBase {

    /**
     * One interpolator shared by every instance; it holds no fields, so sharing it carries no
     * state between them.
     */
    public static final BounceInterpolator BOUNCE = new BounceInterpolator();

    public EnterAnimBounce(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.translate(0, -h * (1 - BOUNCE.getInterpolation(progress)));
    }
}
