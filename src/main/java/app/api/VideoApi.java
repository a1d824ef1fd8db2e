/*
 * Each method fills a static format with String.format, and fetchJson refuses any result not
 * starting with http, sends a blocking GET through the shared SecureHttpClient and parses the
 * whole body as one JSONObject. The three endpoint fields are public and static, so setting one
 * changes it for every instance.
 */
package app.api;

import app.util.SecureHttpClient;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The film site's JSON API (search, film info with its sources and chapters, a chapter's play
 * address). The endpoints are formats, empty until set; while they are empty every call fails
 * with an IOException, which the callers catch.
 */
public class VideoApi {
    /** Search endpoint; takes the url-encoded keyword. */
    public static String searchUrl = "";
    /** Film info endpoint; takes the video id and the source id. */
    public static String infoUrl = "";
    /** Play address endpoint; takes the chapter id, the video id and the source id. */
    public static String parseUrl = "";

    /** {data:{list:[{video_id, video_name, cover, ...}]}} */
    public JSONObject search(String keyword) throws Exception {
        // The keyword is url-encoded as UTF-8 before it goes into the format, so spaces and
        // non-ASCII text survive in the query.
        return fetchJson(String.format(searchUrl, URLEncoder.encode(keyword, "utf-8")));
    }

    /** {code, data:{info:{channel_id, source:[...], videos:[{title, chapter_id}]}}} */
    public JSONObject fetchVideoInfo(String videoId, String sourceId) throws Exception {
        return fetchJson(String.format(infoUrl, videoId, sourceId));
    }

    /** {code, data:{url}} */
    public JSONObject parseVideo(String chapterId, String videoId, String sourceId) throws Exception {
        return fetchJson(String.format(parseUrl, chapterId, videoId, sourceId));
    }

    private JSONObject fetchJson(String url) throws Exception {
        // The check is on the filled URL, so an unset format fails here before any network call.
        if (!url.startsWith("http")) {
            throw new IOException("video api endpoint not configured");
        }
        Request request = new Request.Builder().url(url).get().build();
        // execute blocks the calling thread, which on Android must not be the main thread;
        // try-with-resources closes the response after the body is read.
        try (Response response = SecureHttpClient.getInstance().getClient().newCall(request).execute()) {
            // A body that is not a JSON object throws JSONException, which leaves through the
            // declared Exception.
            return new JSONObject(response.body().string());
        }
    }
}
