/*
 * Starts activities from a Context: a share chooser built from the given text, MIME type and
 * optional image Uri, and a view of a Uri that first targets one named component and falls back to
 * any handler. Both add FLAG_ACTIVITY_NEW_TASK so that a non-Activity context, such as the
 * application, can start them.
 */
package app.util;
import app.util2.UiUtils;

import app.StringDecoder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 辅助Intent操作的工具类
 */
public class IntentUtils {

    public static void shareContent(Context context, String title, String summary, String subject, String shareType, Uri uriWithPictures) {
        Intent mShareIntent = new Intent();
        mShareIntent.setAction(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // setFlags replaces any earlier flags, leaving only NEW_TASK.
        mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mShareIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), subject);
        mShareIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), summary);
        mShareIntent.setType(shareType);
        // The stream extra is added only for a non-null Uri, so a text-only share carries just the
        // subject and summary.
        if (uriWithPictures != null) {
            mShareIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), uriWithPictures);
        }

        context.startActivity(Intent.createChooser(mShareIntent, title));
    }

    public static void openUri(String uri, Context context) {
        // A null or empty uri shows a toast and starts nothing.
        if (TextUtils.isEmpty(uri)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        // Try a specific component first, then fall back to any handler
        try {
            Uri u = Uri.parse(uri);
            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}), u);
            intent.setClassName(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the named component is not installed, startActivity throws and the catch below
            // retries with the same action and Uri but no class name, letting the system pick a
            // handler.
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Uri u = Uri.parse(uri);
                Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}), u);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
