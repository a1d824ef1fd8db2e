/*
 * Runs blocking HTTP GET and POST calls and returns the response body as a String, decoded with a
 * charset from StringDecoder, with most paths returning "" after a caught exception. The two GET
 * helpers share a DiskCache keyed by url: when includeHeader is true they first return a non-empty
 * cached body, and every 2xx non-empty response is stored with expiry 3600. Most calls use the
 * client from SecureHttpClient, while postJson, postFormDataNoCache and redirect-disabled GETs
 * build their own OkHttpClient, and resolveRedirect and postText use URLConnection directly. Each
 * call blocks the caller's thread until the body is read.
 */
package app.util;

import app.StringDecoder;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.qunxun.baselib.app.BaseApplication;

import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HttpUtils {

    /**
     * includeHeader only decides whether the cache is read; the write after a 2xx response happens
     * either way, so a call with false still refreshes the entry for the next true call.
     */
    public static String getCached(String url, boolean includeHeader) {
        DiskCache diskCache = DiskCache.getDiskCache(BaseApplication.mContext);

        if (includeHeader) {
            String s = diskCache.getString(url);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }

        OkHttpClient client = SecureHttpClient.getInstance().getClient();

        // The single header set here carries the requested url itself as its value.
        Request request = new Request.Builder()
                .url(url)
                .header(StringDecoder.decode(new byte[]{}, new byte[]{}), url)
                .get()
                .build();

        try {
            Response response = client.newCall(request).execute();
            byte[] bytes = response.body().bytes();
            String html = new String(bytes, StringDecoder.decode(new byte[]{}, new byte[]{}));
            // A non-2xx body, such as an error page, is still returned to the caller but is not
            // cached, so it cannot be served from the cache later.
            if (response.isSuccessful() && !TextUtils.isEmpty(html)) {
                diskCache.putStringWithExpiry(url, html, 3600);
            }
            return html;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as getWithOptions with redirects followed by the shared client.
     */
    public static String getWithHeaders(String url, boolean includeHeader, Headers headers) {
        return getWithOptions(url, includeHeader, headers, false);
    }

    /**
     * Works like getCached, except that the given Headers replace the request's whole header set
     * and redirects can be turned off.
     */
    public static String getWithOptions(String url, boolean includeHeader, Headers headers, boolean disableRedirect) {
        DiskCache diskCache = DiskCache.getDiskCache(BaseApplication.mContext);

        if (includeHeader) {
            String s = diskCache.getString(url);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        }

        OkHttpClient client = SecureHttpClient.getInstance().getClient();
        // The fresh client is a default builder, so none of the shared client's configuration
        // applies; a 302 reply is returned as its own body and, not being 2xx, is never cached.
        if (disableRedirect) {
            // a fresh client that returns a redirect as it is instead of following it
            client = new OkHttpClient.Builder().followRedirects(false).build();
        }

        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .get()
                .build();

        try {
            Response response = client.newCall(request).execute();
            byte[] bytes = response.body().bytes();
            String html = new String(bytes, StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (response.isSuccessful() && !TextUtils.isEmpty(html)) {
                diskCache.putStringWithExpiry(url, html, 3600);
            }
            return html;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    // Returns the redirect target, or the given url when there is no redirect
    public static String resolveRedirect(String url, String headerValue) {
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Without this the connection would follow the redirect and getResponseCode would
            // report the final page's status, hiding the Location target.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), headerValue);
            // Only 301, 302 and 303 count as redirects; a 307, 308, any other status or an
            // exception falls through to return the original url, and a redirect without the
            // looked-up header returns null.
            int code = conn.getResponseCode();
            if (code == 302 || code == 301 || code == 303) {
                String location = conn.getHeaderField(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return location;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Sends json.toString() as the body with a media type from StringDecoder, on a new default
     * OkHttpClient per call; the status is not checked, so an error response body is returned like
     * a success.
     */
    public static String postJson(String url, JsonObject json, Headers headers) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(
                MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{}))
                , json.toString()
        );

        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(body)
                .build();

        try {
            byte[] bytes = client.newCall(request).execute().body().bytes();
            String html = new String(bytes, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return html;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes text as the raw POST body over a URLConnection with four fixed request properties and
     * returns the whole response; on an exception the caught error is printed and whatever was
     * read so far, often "", is returned.
     */
    public static String postText(String url, String text) {
        String result = "";
        BufferedReader in = null;
        PrintWriter out = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            // 设置通用的请求属性
            conn.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            conn.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            conn.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            conn.setRequestProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(text);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line endings, so a response of "a\nb" comes back as "ab".
                result += line;
            }
        } catch (Exception e) {
            System.out.println(StringDecoder.decode(new byte[]{}, new byte[]{}) + e);
            e.printStackTrace();
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts the map as a form body through the shared client with no extra headers; a null map
     * sends an empty form, and fields follow the map's iteration order.
     */
    public static String postFormData(String url, Map<String, String> data) {
        OkHttpClient client = SecureHttpClient.getInstance().getClient();

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (data != null) {
            for (String key : data.keySet()) {
                String value = data.get(key);
                formBuilder.add(key, value);
            }
        }
        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            byte[] bytes = client.newCall(request).execute().body().bytes();
            String html = new String(bytes, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return html;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as postFormData, but the given Headers replace the request's header set.
     */
    public static String postFormDataWithHeaders(String url, Map<String, String> data, Headers headers) {
        OkHttpClient client = SecureHttpClient.getInstance().getClient();

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (data != null) {
            for (String key : data.keySet()) {
                String value = data.get(key);
                formBuilder.add(key, value);
            }
        }
        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(formBody)
                .build();

        try {
            byte[] bytes = client.newCall(request).execute().body().bytes();
            String html = new String(bytes, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return html;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as postFormDataWithHeaders except that a new default OkHttpClient is built per call
     * instead of using SecureHttpClient's.
     */
    public static String postFormDataNoCache(String url, Map<String, String> data, Headers headers) {
        OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (data != null) {
            for (String key : data.keySet()) {
                String value = data.get(key);
                formBuilder.add(key, value);
            }
        }
        FormBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(formBody)
                .build();

        try {
            byte[] bytes = client.newCall(request).execute().body().bytes();
            String html = new String(bytes, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return html;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
