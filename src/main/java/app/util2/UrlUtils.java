/*
 * Resolves a relative link against the URL of the page it came from. The target is returned
 * unchanged if it or the referrer is empty, or if it matches a decoded pattern. Otherwise, a
 * target with a decoded prefix is joined to the referrer's base, and any other target to the
 * referrer up to its last separator.
 */
package app.util2;

import android.text.TextUtils;

import app.StringDecoder;

public class UrlUtils {

    public static String resolveUrl(String targetUrl, String referrer) {
        if (!TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(referrer) && !targetUrl.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            String baseUrl = getBaseUrl(referrer);
            if (targetUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                if (baseUrl.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    // replaceFirst treats its first argument as a regular expression. It removes
                    // the first match from the target before joining, when the base already ends
                    // with the decoded suffix.
                    targetUrl = baseUrl + targetUrl.replaceFirst(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                } else targetUrl = baseUrl + targetUrl;
            } else {
                // Keeps the referrer up to and including its last separator, then appends the
                // target.
                targetUrl = referrer.substring(0, referrer.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1) + targetUrl;
            }
        }
        return targetUrl;
    }

    public static String getBaseUrl(String referrer) {
        String baseUrl;
        // The search skips the first 10 characters, and the first separator after that ends the
        // base. When none is found, the whole referrer is used as the base.
        int firstSlash = referrer.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}), 10);
        if (firstSlash > 0) baseUrl = referrer.substring(0, firstSlash + 1);
        else baseUrl = referrer;
        return baseUrl;
    }

    public static boolean isUrlPattern(String pattern) {
        return pattern.matches(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
