/*
 * Scales about the centre by p + 0.2·sin(πp), which runs ahead of progress in the middle: 0.7 at
 * progress 0.5, about 0.92 at 0.8, and exactly 1 at the end.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content grows from the centre, overshoots and settles. */
public class EnterAnimPulse extends EnterAnimBase {

    public EnterAnimPulse(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        float s = progress + 0.2f * (float) Math.sin(progress * Math.PI);
        canvas.scale(s, s, w / 2, h / 2);
    }
}
