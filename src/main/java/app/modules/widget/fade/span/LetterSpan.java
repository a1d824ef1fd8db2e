/*
 * Character style whose drawing alpha follows a progress value that its owner updates.
 */
package app.modules.widget.fade.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * The span FadeInTextView puts on each letter: the letter is drawn with its alpha scaled by the
 * progress (0 = invisible, 1 = fully drawn).
 */
public class LetterSpan extends CharacterStyle implements UpdateAppearance {

    /**
     * Starts at 0, so a letter is invisible until progress is raised.
     */
    public float progress = 0f;

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Scales the paint's current alpha instead of replacing it: 255 at progress 0.5 gives 127
        // after truncation.
        paint.setAlpha((int) (paint.getAlpha() * progress));
    }
}
