/*
 * Returns the text of the first item in the primary clip, fetched through the application-wide
 * context, or an empty string when the manager, clip, item or text is missing or empty.
 */
package app.util2;

import android.content.ClipboardManager;
import android.text.TextUtils;

import app.StringDecoder;

import com.cyrovia.md5.APP;

public class ClipboardReader {

    public static String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) APP.context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            String chars = String.valueOf(text);
            if (!TextUtils.isEmpty(chars)){
                return chars;}
        }
        return "";
    }
}
