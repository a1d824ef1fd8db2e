/*
 * Opens a layer over the whole layout at alpha 255 times progress; progress 0.5 gives 127 after
 * the int cast, and 0 is fully transparent.
 */
package app.common.core.record.anim;

import android.graphics.Canvas;

import com.cyrovia.md5.record.anim.EnterAnimLayout;

/** Enter transition: the content fades in from transparent. */
public class EnterAnimFade extends EnterAnimBase {

    public EnterAnimFade(EnterAnimLayout layout) {
        super(layout);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        float w = layout.getWidth();
        float h = layout.getHeight();
        canvas.saveLayerAlpha(0, 0, w, h, (int) (255 * progress));
    }
}
