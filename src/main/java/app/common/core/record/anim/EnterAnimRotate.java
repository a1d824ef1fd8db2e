/*
 * Rotates about the centre by -90(1 - p), counter-clockwise on Android's canvas: -90 degrees at
 * the start, -45 halfway and none at the end.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content turns into place about its centre from a quarter turn. */
public class EnterAnimRotate extends EnterAnimBase {

    public EnterAnimRotate(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.rotate(-90 * (1 - progress), w / 2, h / 2);
    }
}
