/*
 * Builds request URLs for the remote media API, and for some endpoints sends the request straight
 * away. URLs on the content host get a month-day-hour suffix from appendDateSuffix. signUrl,
 * channelUrl and episodeDetailUrl instead call HttpUtils with the header set from commonHeaders,
 * and return the string HttpUtils gives back rather than a URL.
 */
package app.remote.api;

import app.util.HttpUtils;

import okhttp3.Headers;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * rr.tv 接口的URL
 */
public class RrUrls {

    /**
     * 在URL后追加 月-日-时
     */
    public static String appendDateSuffix(String url) {
        Calendar instance = Calendar.getInstance();
        // MONTH is zero-based, hence the +1. There is no zero padding, so 5 March at 14:07 appends
        // "3-5-14", and at 04:00 it appends "3-5-4". The device's default time zone applies.
        return url.concat((instance.get(Calendar.MONTH) + 1) + "-" + instance.get(Calendar.DAY_OF_MONTH)
                + "-" + instance.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * 用了一个固定签名
     */
    public static String signUrl(String url) {
        // Sends a GET immediately and returns HttpUtils' result, not a signed URL.
        return HttpUtils.getWithHeaders(url, true, commonHeaders());
    }

    /**
     * 综合详情
     */
    public static String combinedDetailUrl(String id) {
        String url = "https://api.rr.tv/drama/app/get_combined_drama_detail?isAgeLimit=false&seasonId=%s&subtitle=3&episodeSid=&quality=HD&isRecByUser=true";
        // The id is inserted without URL encoding, and episodeSid is left empty.
        return String.format(url, id);
    }

    /**
     * 搜索URL
     */
    public static String searchUrl(String name) {
        try {
            String url = "https://api.rr.tv/search/v5/season?keywords=%s&size=20&search_after=&order=match";
            // Encodes as form data, so a space becomes "+". A null name throws inside the try, and
            // the method then returns "".
            return String.format(url, URLEncoder.encode(name, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 该条目详细信息
     */
    public static String morpheusDetailUrl(String id) {
        // replace swaps every occurrence of the template number; it occurs once, so only the id
        // path segment changes. The date suffix follows the '?', giving for example
        // "detail/123?3-5-14".
        String url = "https://content.json.rr.tv/morpheus/detail/16984?".replace("16984", id);
        return appendDateSuffix(url);
    }

    /**
     * 分类搜索URL
     */
    public static String filterUrl(String type, String orderBy, String subType, int page) {
        // For example, filterUrl("a","b","c",2) at 14:00 on 5 March yields a path ending
        // "/filter/a/b/c/all/all/latest/2?3-5-14".
        String url = appendDateSuffix(String.format(
                "https://content.json.rr.tv/morpheus/filter/%s/%s/%s/all/all/latest/%d?", type, orderBy, subType, page));
        return url;
    }

    public static Headers commonHeaders() {
        // The "t" header carries the current time in milliseconds, so a fresh Headers object is
        // built for every request.
        return new Headers.Builder().add("p", "Android").add("aliId", "YOUR_ALI_ID")
                .add("st", "YOUR_ST_TOKEN").add("clientType", "android_HuaWei")
                .add("t", System.currentTimeMillis() + "").add("pkt", "rrmj")
                .add("sign", "YOUR_SIGN")
                .add("sm", "YOUR_SM").add("clientVersion", "5.5.2")
                .add("deviceId", "YOUR_DEVICE_ID")
                .add("User-Agent",
                        "Mozilla/5.0 (Linux; Android 10; BKL-AL20 Build/HUAWEIBKL-AL20; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.186 Mobile Safari/537.36 App/RRSPApp platform/android AppVersion/4.20.2")
                .build();
    }

    /**
     * 媒体列表
     */
    public static String channelUrl(int pageNum, String position) {
        // pageNum is sent as a string form field, and the POST is made at once. The response
        // string is returned.
        Map map = new HashMap();
        map.put("position", position);
        map.put("pageNum", pageNum + "");
        return HttpUtils.postFormDataWithHeaders("https://api.rr.tv/v3plus/index/channel", map, commonHeaders());
    }

    /**
     * 单集详情
     */
    public static String episodeDetailUrl(String season, String episode) {
        // Uses the same template as combinedDetailUrl but fills episodeSid, and sends it through
        // signUrl, so a response string is returned.
        return signUrl(String.format(
                "https://api.rr.tv/drama/app/get_combined_drama_detail?isAgeLimit=false&seasonId=%s&subtitle=3&episodeSid=%s&quality=HD&isRecByUser=true", season,
                episode));
    }

}
