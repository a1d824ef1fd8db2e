/*
 * Clips to a band centred on w/2 that widens with progress; on a 400-wide layout at progress 0.5
 * the band runs from x 100 to 300.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content opens from the vertical centre line outwards. */
public class EnterAnimCurtain extends EnterAnimBase {

    public EnterAnimCurtain(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.clipRect(w / 2 * (1 - progress), 0, w / 2 * (1 + progress), h);
    }
}
