/*
 * Fills the static albumsUrl format with the channel id, the page and the page size, rejects a
 * result not starting with http, and returns the raw body of a blocking GET through the shared
 * SecureHttpClient. Parsing the JSON is left to the caller.
 */
package app.api2;

import app.util.SecureHttpClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The long-video site's album list: one page of a channel's albums as the JSON text
 * {data:{albumList:[...]}}. The endpoint is a format, empty until set; while it is empty the call
 * fails with an IOException, which the caller catches.
 */
public class IxiguaApi {
    /** Album list endpoint; takes the channel id, the page and the page size. */
    public static String albumsUrl = "";

    public String fetchAlbums(long channelId, int page, int count) throws IOException {
        String url = String.format(albumsUrl, channelId, page, count);
        if (!url.startsWith("http")) {
            throw new IOException("album endpoint not configured");
        }
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = SecureHttpClient.getInstance().getClient().newCall(request).execute()) {
            // Returns the body as text without parsing it; try-with-resources closes the response
            // after it is read.
            return response.body().string();
        }
    }
}
