/*
 * Clips to the layout bounds first, so the enlarged content cannot draw outside them, then scales
 * about the centre by 2 - progress: 2 at the start, 1.5 halfway and 1 at the end.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content shrinks from twice its size to its own size. */
public class EnterAnimShrink extends EnterAnimBase {

    public EnterAnimShrink(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        float s = 2 - progress;
        canvas.clipRect(0, 0, w, h);
        canvas.scale(s, s, w / 2, h / 2);
    }
}
