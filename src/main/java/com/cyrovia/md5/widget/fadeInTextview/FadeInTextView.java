/*
 * Shows text that fades in one character after another when animating is on, and shows it plainly
 * otherwise. Each setText call with animating on copies the text, wraps every character in its own
 * LetterSpan and records a start time. Each onDraw then sets every span's progress from the
 * elapsed time, easing it with the interpolator, and asks for another frame until the last letter
 * is done. At that point animating is cleared and the listener is told. Call setAnimating(true)
 * before setText, because setText checks the flag when the text arrives.
 */
package com.cyrovia.md5.widget.fadeInTextview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import app.modules.widget.fade.span.LetterSpan;

/**
 * spannableText is the spanned copy that onDraw walks, and animating decides both how setText
 * behaves and whether onDraw does any work.
 */
public class FadeInTextView extends AppCompatTextView { public OnFadeCompleteListener fadeListener; public Interpolator interpolator; public SpannableString spannableText; public boolean animating = false;

/**
 * Keeps the text exactly as it was passed to setText, without the added spans, and getText returns
 * it.
 */
public CharSequence text;
/** Letter animation duration */
public long letterDuration;

/**
 * Measured on the AnimationUtils clock, so onDraw can subtract it from currentAnimationTimeMillis.
 */
public long startTime;

public FadeInTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
}

public FadeInTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
}

/**
 * Defaults give each letter a 250 ms fade that starts fast and slows down.
 */
public final void init(Context context, AttributeSet attrs) {
    this.interpolator = new DecelerateInterpolator();
    this.letterDuration = 250;
}

@Override @ViewDebug.CapturedViewProperty public CharSequence getText() {
    return text;
}

@Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (animating) {
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        long diff = currentTime - startTime;

        // A span's index in this array sets its delay: span i starts i * letterDuration ms after
        // startTime.
        LetterSpan[] spans = spannableText.getSpans(0, spannableText.length(), LetterSpan.class);
        for (int i = 0, n = spans.length; i < n; i++) {
            LetterSpan span = spans[i];
            // Elapsed time for one letter, clamped to the range 0 to letterDuration. With 250 ms
            // letters and diff = 600: span 0 gets 250 (1.0), span 2 gets 100 (0.4 before easing)
            // and span 3 gets -150, which clamps to 0.
            float progress = Math.max(Math.min(diff - i * letterDuration, letterDuration), 0);
            span.setProgress(interpolator.getInterpolation(progress / letterDuration));
        }

        // Total run time. Four letters at 250 ms give 1000 ms. For empty text this is 0, so the
        // first draw ends the run at once.
        long aniTime = letterDuration * spans.length;
        // Despite its name, this flag is true while time remains, and that case schedules the next
        // frame.
        boolean finished = diff < aniTime;
        if (finished) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
 else {
            animating = false;
            if (fadeListener != null) {
                fadeListener.onFinished();
            }
        }
    }
}

/**
 * Takes effect at the next setText or draw. Clearing it mid-run stops updates and leaves each span
 * at its last progress.
 */
public void setAnimating(boolean animating) {
    this.animating = animating;

}

/**
 * onDraw reads this on every frame, so a change also reaches an animation that is already running.
 */
public void setLetterDuration(long duration) {
    this.letterDuration = duration;
}

@Override public void setText(CharSequence text, BufferType type) {
    this.text = text;
    if (!animating) {
        super.setText(text, type);
    } else {
        // Works on a copy. Any LetterSpans the input already carries are stripped so that each
        // character ends up with exactly one.
        spannableText = new SpannableString(text);
        LetterSpan[] spans = spannableText.getSpans(0, spannableText.length(), LetterSpan.class);
        for (LetterSpan span : spans) {
            spannableText.removeSpan(span);
        }
        // Every character gets a span, spaces included, so spaces also take up one time slot each.
        for (int i = 0, n = spannableText.length(); i < n; i++) {
            spannableText.setSpan(new LetterSpan(), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        super.setText(spannableText, BufferType.SPANNABLE);
        // Resetting the start time makes a new text restart from its first letter.
        startTime = AnimationUtils.currentAnimationTimeMillis();
        ViewCompat.postInvalidateOnAnimation(this);
    }
}

public interface OnFadeCompleteListener { void onFinished(); }
}
