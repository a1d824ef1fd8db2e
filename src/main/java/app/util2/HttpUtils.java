/*
 * Blocking HTTP helpers built on the shared SecureHttpClient: a file download, a GET for text with
 * an optional disk cache, a redirect lookup, and form POSTs with or without extra headers. Every
 * method runs its request on the calling thread, so none may run on Android's main thread.
 * Failures are mostly swallowed: they print a stack trace and return null or an empty string.
 * Bodies of non-200 responses are returned like successful ones.
 */
package app.util2;

import app.util.DiskCache;
import app.util.SecureHttpClient;

import app.StringDecoder;

import android.net.Uri;
import android.text.TextUtils;

import com.cyrovia.md5.APP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    public static File downloadFile(String url, String dir, String filename) {
        OkHttpClient client = SecureHttpClient.getInstance().getClient();
        Request request = new Request.Builder().url(url).get().build();

        try {
            // execute blocks until the response arrives, and the body stream is handed to
            // FileUtils; null is returned only when an IOException occurs.
            Response response = client.newCall(request).execute();
            InputStream inputStream = response.body().byteStream();
            return FileUtils.saveStreamToFile(inputStream, dir, filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String fetchString(String url, boolean cache) {
        DiskCache diskCache = DiskCache.getDiskCache(APP.context);
        String json = "";
        // With cache set, a non-empty cached value for the same URL is returned without any
        // network call.
        if (cache) {
            json = diskCache.getString(url);
            if (!TextUtils.isEmpty(json)) {
                return json;
            }
        }
        OkHttpClient client = SecureHttpClient.getInstance().getClient();
        Request request = new Request.Builder().url(url).get().build();

        byte[] data;
        try {
            Response response = client.newCall(request).execute();
            data = response.body().bytes();
            json = new String(data, StringDecoder.decode(new byte[]{}, new byte[]{}));

            // The response is stored only when it is a 200 with more than 10 characters, and this
            // happens even when cache is false; the entry uses an expiry value of 3600.
            if (!TextUtils.isEmpty(json) && json.length() > 10 && response.code() == 200) {
                diskCache.putStringWithExpiry(url, json, 3600);
            }
            return json;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String resolveRedirect(String uri) {
        try {
            URL url = new URL(uri);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Redirects are not followed, so the 3xx status and its header stay visible to this
            // code.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            int status = urlConnection.getResponseCode();
            // Only 301, 302 and 303 return the header value; any other status, or any exception,
            // returns the input unchanged.
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM
                    || status == HttpURLConnection.HTTP_SEE_OTHER)
                return urlConnection.getHeaderField(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    public static String postForm(String url, Map<String, String> params) {
        OkHttpClient client = SecureHttpClient.getInstance().getClient();

        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        // A null map sends an empty form body.
        if(params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                formBuilder.add(key, value);
            }
        }
        okhttp3.FormBody formBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        try {
            Response response = client.newCall(request).execute();
            byte[] data = response.body().bytes();
            String body = new String(data, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 需要设置头信息追加的调用这里
     */
    public static String postWithHeaders(String url, Map<String, String> params, okhttp3.Headers header) {
        OkHttpClient client = SecureHttpClient.getInstance().getClient();

        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        if(params != null) {
            for (String key: params.keySet()) {
                String value = params.get(key);
                formBuilder.add(key, value);
            }
        }

        // A null header set is replaced by an empty one, because the request builder's headers
        // call replaces all headers and needs a non-null value.
        if (header == null) header = new okhttp3.Headers.Builder().build();

        okhttp3.FormBody formBody = formBuilder.build();
        Request request = new Request.Builder().headers(header).url(url).post(formBody).build();
        try {
            Response response = client.newCall(request).execute();
            byte[] data = response.body().bytes();
            String body = new String(data, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 组合url和query
     * @param url URL whose query parameters are sent as form fields
     * @return the response body, or an empty string
     */
    public static String postUrlWithQuery(String url) {
        // URLs that are empty or lack the marker string return an empty string without sending
        // anything.
        if (TextUtils.isEmpty(url) || !url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return "";
        }
        Uri u = Uri.parse(url);
        // Only the text before the first marker is used as the endpoint; the query values are
        // moved into form fields instead.
        String realUrl = url.split(StringDecoder.decode(new byte[]{}, new byte[]{}))[0];
        Map<String, String> tmp = new HashMap<>();
        for (String p: u.getQueryParameterNames()) {
            // getQueryParameter returns the first value, so a repeated key such as a=1&a=2 posts
            // only a=1.
            tmp.put(p, u.getQueryParameter(p));
        }

        return postForm(realUrl, tmp);
    }
}
