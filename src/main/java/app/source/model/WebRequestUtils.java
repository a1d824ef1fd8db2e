/*
 * Sorts WebView resource requests by file extension. isVideoResource always uses the loose check,
 * while isVideoResourceStrict lets the caller choose.
 */
package app.source.model;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Locale;

/**
 * Tells the media requests a WebView makes from the rest (sniffing pages for video links).
 */
public class WebRequestUtils {
    // stream and video file extensions
    private static final String[] EXTENSIONS = {".m3u8", ".mp4", ".flv", ".m4v", ".mov", ".webm", ".mkv", ".ts", ".3gp", ".avi"};

    public static String extractUrl(WebResourceRequest request) {
        return request.getUrl().toString();
    }

    // strict: the path ends with a video extension; loose: the extension appears anywhere in the url
    public static boolean isVideoResourceStrict(WebResourceRequest request, boolean strict) {
        Uri uri = request.getUrl();
        // A null path becomes an empty string, so the strict check fails for it. Both strings are
        // lowercased, so .MP4 matches .mp4.
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        String url = uri.toString().toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (strict ? path.endsWith(ext) : url.contains(ext)) return true;
        }
        return false;
    }

    public static boolean isVideoResource(WebResourceRequest request) {
        return isVideoResourceStrict(request, false);
    }
}
