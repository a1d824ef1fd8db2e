/*
 * Fetches a page over the shared HTTP client and scans its HTML for the first m3u8 or mp4 address.
 * resolveVideoUrl does the fetch and hands the body to findVideoUrl, which also works on HTML
 * already at hand.
 */
package app.video.core.source;

import app.util.SecureHttpClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a film page to the address of its video: the first m3u8 or mp4 address written in the
 * page (slashes may be escaped, as in inline JSON). Returns "" when the page names none.
 */
public class SiteVideoParser {
    /**
     * Matches http or https, then two slashes, each optionally preceded by a backslash. Then comes
     * the shortest run of characters without quotes, whitespace or angle brackets that ends in
     * .m3u8 or .mp4, and an optional query. For example, https:\/\/cdn\/a.mp4?x=1 matches whole.
     */
    private static final Pattern VIDEO_URL = Pattern.compile("https?:(?:\\\\?/){2}[^\"'\\s<>]+?\\.(?:m3u8|mp4)(?:\\?[^\"'\\s<>]*)?");

    public String resolveVideoUrl(String pageUrl) throws Exception {
        Request request = new Request.Builder().url(pageUrl)
                .header("User-Agent", SecureHttpClient.userAgent).get().build();
        // try-with-resources closes the response. The status code is not checked, so any body that
        // comes back is scanned. A failed call or body read propagates as an exception.
        try (Response response = SecureHttpClient.getInstance().getClient().newCall(request).execute()) {
            return findVideoUrl(response.body().string());
        }
    }

    public String findVideoUrl(String html) {
        Matcher m = VIDEO_URL.matcher(html);
        return m.find() ? m.group().replace("\\/", "/") : "";
    }
}
