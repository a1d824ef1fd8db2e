/*
 * Clips to a circle centred on the origin whose radius is the diagonal times progress, so at 1 it
 * reaches the far corner; for a 300 by 400 layout the radius is 250 halfway and 500 at the end.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;
import android.graphics.Path;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content is uncovered by a circle growing from the top-left corner. */
public class EnterAnimSweep extends EnterAnimBase {

    public EnterAnimSweep(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        Path path = new Path();
        path.addCircle(0, 0, (float) Math.hypot(w, h) * progress, Path.Direction.CW);
        canvas.clipPath(path);
    }
}
