/*
 * Resolves a short-video link into an SvInfo with a title and either an image list or a video URL,
 * delivered through an RxJava Observable. fetchInfo defers to emitInfo, which reads a stored mode
 * preference and picks parseSignedResponse (a GET with a timestamp and digest header) or
 * parseUnsignedResponse (a form POST). Both fill the same SvInfo and set its status code to 0 only
 * after a full parse, so a failed or blocked parse emits an info without that status. getShortUrl
 * builds an encrypted JSON payload, sends it through postJson with buildClient's headers, and
 * caches the answer per link. getShortUrl overwrites the shared nonce field before buildClient
 * reads it into a header.
 */
package app.parse.video;

import app.StringDecoder;
import app.util.DiskCache;
import app.util.DigestUtils;
import app.util.HttpUtils;
import app.util2.AesEncryptor;
import app.util2.PrefsStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.cyrovia.md5.model.AliNative;

import okhttp3.RequestBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoParser {
    public static String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String baseHost = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static String apiPath = StringDecoder.decode(new byte[]{},
            new byte[]{});

    // 标志位定义
    public int imageFlag = 1;    // 图集标志
    public int videoFlag = 2;    // 视频标志

    // 加密相关
    public String nonce = StringDecoder.decode(new byte[]{}, new byte[]{});
    // 解析结果发送到 Emitter
    private void emitInfo(String url, ObservableEmitter emitter) throws Exception {
        // A fresh SvInfo per call; the parse methods only add to it, and it is emitted even when
        // they add nothing.
        SvInfo info = new SvInfo();
        
        // 读取解析模式配置
        String parseMode = PrefsStore.getPrefString(
            StringDecoder.decode(new byte[]{}, new byte[]{}),
            StringDecoder.decode(new byte[]{}, new byte[]{})
        );
        
        // 日志记录当前模式
        android.util.Log.w(
            StringDecoder.decode(new byte[]{}, new byte[]{}),
            StringDecoder.decode(new byte[]{}, new byte[]{}) + parseMode
        );
        
        // 根据模式选择解析方式
        if (parseMode.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // Taken only when the stored mode equals one decoded constant; any other stored value
            // takes the unsigned path.
            parseSignedResponse(url, info);
        } else {
            parseUnsignedResponse(url, info);
        }

        // onNext and onComplete run even when parsing failed, because both parse methods swallow
        // their exceptions, so subscribers must check the status code rather than wait for
        // onError. An exception thrown earlier, such as from PrefsStore, reaches the subscriber as
        // onError through Observable.create.
        emitter.onNext(info);
        emitter.onComplete();
    }

    // 发送 JSON 请求
    public static String postJson(String apiUrl, JsonObject payload, Headers headers) {
        // A null argument becomes an empty header set, so Request.Builder.headers always receives
        // a non-null value.
        Headers usedHeaders = (headers == null) 
                ? new Headers.Builder().build()
                : headers;
        // A new OkHttpClient per call, so no connection pool is shared between calls.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse(StringDecoder.decode(new byte[]{}, new byte[]{})), payload.toString());
        Request request = new Request.Builder().headers(usedHeaders).url(apiUrl).post(body).build();
        try {
            // execute() blocks the calling thread; an IO failure or a null body ends in the catch,
            // and the method returns an empty string rather than null.
            byte[] resp = client.newCall(request).execute().body().bytes();
            return new String(resp, StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 解析带签名的响应
    public final void parseSignedResponse(String url, SvInfo info) {
        try {
            // 构造请求头部
            String timestamp = "" + System.currentTimeMillis();
            // Lower-cased hex digest of link, timestamp and a decoded suffix, concatenated in that
            // order; a different order gives a different signature.
            String sign = DigestUtils.digestHex(url + timestamp + StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .toLowerCase();

            Headers newHeaders = new Headers.Builder()
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), sign)
                    .add(StringDecoder.decode(new byte[]{}, new byte[]{}), timestamp)
                    .set(StringDecoder.decode(new byte[]{}, new byte[]{}),

                       StringDecoder.decode(new byte[]{}, new byte[]{})).build();

            // 发起请求
            String reqUrl = StringDecoder.decode(new byte[]{}, new byte[]{}) + url;
            // GET with the signed headers; the boolean is handed to HttpUtils unchanged.
            String resp = HttpUtils.getWithHeaders(reqUrl, true, newHeaders);

            // 解析响应数据
            JSONObject body = new JSONObject(resp);

            // 成功
            if (body.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 0
                    || body.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 200
                    || body.optString(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || body.optString(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // The data and content objects must both be present; if either is missing, the
                // next call throws, the outer catch absorbs it and info keeps no status.
                JSONObject dataObj = body.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // A missing type field falls back to a decoded default; isPic is a
                // case-insensitive match against another decoded constant.
                String mediaType = dataObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                boolean isPic = StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(mediaType);

                JSONObject contentObj = dataObj.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String desc = contentObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // A blocked description ends the parse before any field of info is set, so the
                // emitted info has no title, media or status.
                if (isBlocked(desc)) {
                    return;
                }

                info.setTitle(desc + "");
                info.setPic(isPic);

                if (isPic) {
                    JSONArray imgList = contentObj.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    ArrayList<String> imageUrls = new ArrayList<>();
                    // Each element is copied in order into a new list, and setPicList runs only
                    // after the whole loop finishes.
                    for (int i = 0; i < imgList.length(); i++) {
                        imageUrls.add(imgList.getString(i));
                    }
                    info.setPicList(imageUrls);
                } else {
                    info.setVideoUrl(contentObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                }

                // Set last, after the media fields, so status 0 marks a complete parse.
                info.setStatusCode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析不带签名的响应
    public final void parseUnsignedResponse(String url, SvInfo info) {
        try {
            // 构造请求头部
            Headers newHeaders = new Headers.Builder()
                    .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{})).build();

            // 请求参数
            java.util.HashMap<String, String> formData = new java.util.HashMap<>();
            // The link is the only form field; the endpoint is a decoded constant.
            formData.put(StringDecoder.decode(new byte[]{}, new byte[]{}), url);

            String respText = HttpUtils.postFormDataNoCache(StringDecoder.decode(new byte[]{}, new byte[]{}), formData,  newHeaders);

            // 解析返回的数据
            JSONObject resp = new JSONObject(respText);
            // Two-way success test; as on the signed path, a missing integer field reads as 0 and
            // passes.
            if (resp.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 0 || resp.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {

                JSONObject data = resp.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String desc = data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (isBlocked(desc)) {
                    return;
                }
                info.setTitle(desc);

                JSONArray imgList = data.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Here the media kind comes from the content itself: a non-empty image array means
                // an image set, while an empty or missing one falls through to the video URL.
                // setPic is never called on this path.
                boolean isImgAvailable = imgList != null && imgList.length() > 0;

                if (isImgAvailable) {
                    ArrayList<String> imgArray = new ArrayList<>();
                    for (int i = 0; i < imgList.length(); i++) {
                        imgArray.add(imgList.getString(i));
                    }
                    info.setPicList(imgArray);
                } else {
                    info.setVideoUrl(data.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                }

                info.setStatusCode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 构造短链接请求的头部
    public final Headers buildClient() {
        // Seven fixed headers; set replaces any earlier value of the same name, and nonce is read
        // at call time, so it carries whatever getShortUrl last stored.
        return new Headers.Builder()
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 nonce)
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .build();
    }

    // fetchInfo 方法用于获取视频信息
    public Observable<SvInfo> fetchInfo(String url) {
        // Observable.create defers both network calls until subscription, and they run on whatever
        // scheduler the subscriber chooses, since none is set here.
        return Observable.create(emitter -> emitInfo(url, emitter));
    }

    // 屏蔽词过滤
    public final boolean isBlocked(String text) {
        // True if the text contains any of six decoded phrases, using case-sensitive substring
        // matching. Descriptions from optString are never null, while fetchRaw passes the raw
        // response body.
        return text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


    // 采集图标志位
    public boolean hasImageFlag() {
        // The stored preference is parsed as an int and tested as a bitmask: 3 gives 3&1 == 1 and
        // 3&2 == 2, so both image and video checks pass, while 2 passes only the video check. A
        // non-numeric value makes Integer.valueOf throw, and nothing here catches it.
        int flag = Integer.valueOf(PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
        return (flag & this.imageFlag) == this.imageFlag;
    }

    // 采集视频标志位
    public boolean hasVideoFlag() {
        // Same bitmask test as hasImageFlag, against bit value 2.
        int flag = Integer.valueOf(PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
        return (flag & this.videoFlag) == this.videoFlag;
    }

    // 获取原始响应
    public String fetchRaw(String url) {
        try {
            // The request URL is two decoded prefixes followed by the link.
            String response = HttpUtils.getCached(StringDecoder.decode(new byte[]{}, new byte[]{}) + StringDecoder.decode(new byte[]{}, new byte[]{}) + url, true);
            // The block check scans the whole raw body before parsing, so a blocked phrase
            // anywhere yields an empty string.
            if (isBlocked(response)) {
                return "";
            }
            JSONObject json = new JSONObject(response);
            // Only a 200 code or the marker in a string field returns the body; a missing integer
            // reads as 0, which fails here, unlike the parse methods.
            if (json.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 200 ||
                    json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "").contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return response;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every failure path returns an empty string, never null.
        return "";
    }

    /**
     * 发送HTTP的POST请求
     */
    @NonNull
    public String fetchPost(String requestUrl) {
        // The link is the only form field; no exception is caught in this method.
        java.util.HashMap<String, String> postData = new java.util.HashMap<>();
        postData.put(StringDecoder.decode(new byte[]{}, new byte[]{}), requestUrl);
        // Ten fixed headers, two of them with empty values.
        Headers headers = new Headers.Builder()
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                "")
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                "")
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .set(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .build();

        // The target URL comes from AliNative.
        return app.util2.HttpUtils.postWithHeaders(new AliNative().getPostUrl(), postData, headers);
    }

    public String getShortUrl(String sourceUrl) {
        // Disk cache keyed by the source link, opened with the static context held by MeFragment.
        DiskCache cache = DiskCache.getNamedDiskCache(MeFragment.appContext, StringDecoder.decode(new byte[]{}, new byte[]{}));

        // 先查缓存，命中则直接返回
        String cachedData = cache.getString(sourceUrl);
        // A hit skips the request entirely; an empty cached value counts as a miss.
        if (!TextUtils.isEmpty(cachedData)) {
            return cachedData;
        }

        JsonObject json = new JsonObject();
        try {
            // Seconds, unlike the milliseconds in parseSignedResponse; the same value goes into
            // the encrypted string and into a plain field.
            long currentTime = System.currentTimeMillis() / 1000;
            // The stored preference overrides nonce, using the current field as its default, and
            // the result stays in the field for buildClient.
            nonce = PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), nonce);

            // The format takes link, seconds, nonce and 4203 in that order; 4203 is also sent
            // below as its own field.
            String rawString = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), sourceUrl, "" + currentTime, nonce, 4203);
            String encryptedText = AesEncryptor.aesEncrypt(rawString);

            json.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), sourceUrl);
            json.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), 4203);
            json.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), currentTime);
            json.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
            json.addProperty(StringDecoder.decode(new byte[]{}, new byte[]{}), encryptedText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Headers client = buildClient();
        // AliNative supplies the base URL from two empty arguments, and a decoded path is
        // appended.
        String baseUrl = new AliNative().shortUrl("", "");
        String targetUrl = baseUrl + StringDecoder.decode(new byte[]{}, new byte[]{});

        String result = postJson(targetUrl, json, client);
        // A response containing any of three decoded markers is replaced by a fixed decoded string
        // and is not cached.
        if (result != null && (result.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || result.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || result.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        // Any other result, including the empty string postJson returns on failure, is cached with
        // expiry argument 1200. Empty values read back as misses, so a cached failure still
        // triggers a new request.
        cache.putStringWithExpiry(sourceUrl, result, 1200);
        return result;
    }
}
