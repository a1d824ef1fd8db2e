/*
 * Builds a Camera turn about the y axis of 90 degrees times one minus progress, then pre- and
 * post-translates by half the size so the turn is about the centre and not the top-left origin. At
 * progress 0 the content is edge-on, at 1 it is flat, and a new Matrix and Camera are made on
 * every draw.
 */
package app.common.core.record.anim;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content turns in about its vertical centre line from edge-on. */
public class EnterAnimFlip extends EnterAnimBase {

    public EnterAnimFlip(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        camera.rotateY(90 * (1 - progress));
        camera.getMatrix(matrix);
        matrix.preTranslate(-w / 2, -h / 2);
        matrix.postTranslate(w / 2, h / 2);
        canvas.concat(matrix);
    }
}
