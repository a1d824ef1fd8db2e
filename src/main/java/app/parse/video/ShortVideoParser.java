package app.parse.video;

import app.StringDecoder;
import app.util.DiskCache;
import app.util.DigestUtils;
import app.util.HttpUtils;
import app.util2.AesEncryptor;
import app.util2.PrefsStore;

import b.a.h_2;
import b.a.i_2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.cyrovia.md5.model.AliNative;

import e.a0;
import e.s;
import e.v;
import e.x;
import e.z;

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
    private void emitInfo(String url, i_2 emitter) throws Exception {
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
            parseSignedResponse(url, info);
        } else {
            parseUnsignedResponse(url, info);
        }

        emitter.onNext(info);
        emitter.onComplete();
    }

    // 发送 JSON 请求
    public static String postJson(String apiUrl, JsonObject payload, s headers) {
        s usedHeaders = (headers == null) 
                ? new s.a_2().d()
                : headers;
        x client = new x();
        a0 body = a0.c(v.c(StringDecoder.decode(new byte[]{}, new byte[]{})), payload.toString());
        z request = new z.a_2().g(usedHeaders).l(apiUrl).i(body).b();
        try {
            byte[] resp = client.a(request).execute().c().d();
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
            String sign = DigestUtils.digestHex(url + timestamp + StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .toLowerCase();

            s newHeaders = new s.a_2()
                    .a(StringDecoder.decode(new byte[]{}, new byte[]{}), sign)
                    .a(StringDecoder.decode(new byte[]{}, new byte[]{}), timestamp)
                    .h(StringDecoder.decode(new byte[]{}, new byte[]{}),

                       StringDecoder.decode(new byte[]{}, new byte[]{})).d();

            // 发起请求
            String reqUrl = StringDecoder.decode(new byte[]{}, new byte[]{}) + url;
            String resp = HttpUtils.getWithOptions(reqUrl, true, newHeaders);

            // 解析响应数据
            JSONObject body = new JSONObject(resp);

            // 成功
            if (body.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 0
                    || body.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 200
                    || body.optString(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || body.optString(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                JSONObject dataObj = body.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String mediaType = dataObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                boolean isPic = StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(mediaType);

                JSONObject contentObj = dataObj.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String desc = contentObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (isBlocked(desc)) {
                    return;
                }

                info.setTitle(desc + "");
                info.setPic(isPic);

                if (isPic) {
                    JSONArray imgList = contentObj.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < imgList.length(); i++) {
                        imageUrls.add(imgList.getString(i));
                    }
                    info.setPicList(imageUrls);
                } else {
                    info.setVideoUrl(contentObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                }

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
            s newHeaders = new s.a_2()
                    .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{})).d();

            // 请求参数
            java.util.HashMap<String, String> formData = new java.util.HashMap<>();
            formData.put(StringDecoder.decode(new byte[]{}, new byte[]{}), url);

            String respText = HttpUtils.postFormDataNoCache(StringDecoder.decode(new byte[]{}, new byte[]{}), formData,  newHeaders);

            // 解析返回的数据
            JSONObject resp = new JSONObject(respText);
            if (resp.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 0 || resp.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {

                JSONObject data = resp.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String desc = data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (isBlocked(desc)) {
                    return;
                }
                info.setTitle(desc);

                JSONArray imgList = data.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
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
    public final s buildClient() {
        return new s.a_2()
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 nonce)
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                 StringDecoder.decode(new byte[]{}, new byte[]{}))
                .d();
    }

    // fetchInfo 方法用于获取视频信息
    public h_2<SvInfo> fetchInfo(String url) {
        return h_2.n(emitter -> emitInfo(url, emitter));
    }

    // 屏蔽词过滤
    public final boolean isBlocked(String text) {
        return text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || text.contains(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


    // 采集图标志位
    public boolean hasImageFlag() {
        int flag = Integer.valueOf(PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
        return (flag & this.imageFlag) == this.imageFlag;
    }

    // 采集视频标志位
    public boolean hasVideoFlag() {
        int flag = Integer.valueOf(PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
        return (flag & this.videoFlag) == this.videoFlag;
    }

    // 获取原始响应
    public String fetchRaw(String url) {
        try {
            String response = HttpUtils.getCached(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + url);
            if (isBlocked(response)) {
                return "";
            }
            JSONObject json = new JSONObject(response);
            if (json.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 200 ||
                    json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "").contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return response;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 发送HTTP的POST请求
     */
    @NonNull
    public String fetchPost(String requestUrl) {
        java.util.HashMap<String, String> postData = new java.util.HashMap<>();
        postData.put(StringDecoder.decode(new byte[]{}, new byte[]{}), requestUrl);
        s headers = new s.a_2()
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                "")
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                "")
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .h(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}))
                .d();

        return app.util2.HttpUtils.postWithHeaders(new AliNative().getPostUrl(), postData, headers);
    }

    public String getShortUrl(String sourceUrl) {
        DiskCache cache = DiskCache.getNamedDiskCache(MeFragment.appContext, StringDecoder.decode(new byte[]{}, new byte[]{}));

        // 先查缓存，命中则直接返回
        String cachedData = cache.getString(sourceUrl);
        if (!TextUtils.isEmpty(cachedData)) {
            return cachedData;
        }

        JsonObject json = new JsonObject();
        try {
            long currentTime = System.currentTimeMillis() / 1000;
            nonce = PrefsStore.getPrefString(StringDecoder.decode(new byte[]{}, new byte[]{}), nonce);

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

        s client = buildClient();
        String baseUrl = new AliNative().shortUrl("", "");
        String targetUrl = baseUrl + StringDecoder.decode(new byte[]{}, new byte[]{});

        String result = postJson(targetUrl, json, client);
        if (result != null && (result.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || result.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || result.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            return StringDecoder.decode(new byte[]{}, new byte[]{});
        }

        cache.putStringWithExpiry(sourceUrl, result, 1200);
        return result;
    }
}
