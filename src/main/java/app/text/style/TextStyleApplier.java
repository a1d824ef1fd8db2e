/*
 * Copies a StyleEntity onto a TextView: text, colour, size in pixels, bold or normal weight, line
 * spacing multiplier and letter spacing.
 */
package app.text.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.cyrovia.md5.record.StyleEntity;

/** Shows a StyleEntity (as FontSetActivity edits it) on a TextView. */
public class TextStyleApplier {

    public static void applyStyle(TextView textView, StyleEntity style) {
        textView.setText(style.getTitle());
        // An empty colour keeps the view's current colour. A malformed one makes Color.parseColor
        // throw IllegalArgumentException.
        if (!TextUtils.isEmpty(style.getFontColor())) {
            textView.setTextColor(Color.parseColor(style.getFontColor()));
        }
        // The size is taken as raw pixels, not scaled sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getFontSize());
        textView.setTypeface(Typeface.defaultFromStyle(style.isBold() ? Typeface.BOLD : Typeface.NORMAL));
        // Keeps the view's current extra spacing and changes only the multiplier.
        textView.setLineSpacing(textView.getLineSpacingExtra(), style.getLineSpace());
        textView.setLetterSpacing(style.getLetterSpace());
    }
}
