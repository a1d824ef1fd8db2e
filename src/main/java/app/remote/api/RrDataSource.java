/*
 * A lazily created singleton that holds category id tables, a genre JSON string, region labels and
 * a keyword list, and fetches one page of a filtered media list. fetchSeasons turns its three
 * index arguments into string codes from RRFilterFragment's arrays and builds the URL with
 * RrUrls.filterUrl. It fetches the response through HttpUtils.getCached and maps each content
 * object into a BajieBean. Any failure is caught, so callers get an empty or partial list rather
 * than an exception.
 */
package app.remote.api;

import app.util.HttpUtils;

import com.cyrovia.rr.BajieBean;
import com.cyrovia.rr.RRFilterFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * rr.tv 媒体列表数据源
 */
public class RrDataSource {
    public static RrDataSource instance;
    /**
     * These category groupings match cid values found in genreJson: for example 5 to 10 are movie
     * kinds and 91 to 94 are anime kinds.
     */
    public int[] movieCategoryIds = new int[]{5,6,7,8,9,10,100,101,11,19};
    public int[] dramaCategoryIds = new int[]{12,13,14,15,16,17,42,99};
    public int[] varietyCategoryIds = new int[]{96,97,98};
    public int[] animeCategoryIds = new int[]{91,92,93,94};
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * A JSON array of objects with an int cid and a string name. The entries are not ordered by
     * cid, so finding a name means searching by cid rather than indexing.
     */
    public String genreJson = "[" +
            "{\"cid\":5,\"name\":\"动作片\"}," +
            "{\"cid\":6,\"name\":\"喜剧片\"}," +
            "{\"cid\":7,\"name\":\"爱情片\"}," +
            "{\"cid\":8,\"name\":\"科幻片\"}," +
            "{\"cid\":9,\"name\":\"恐怖片\"}," +
            "{\"cid\":10,\"name\":\"奇幻片\"}," +
            "{\"cid\":11,\"name\":\"剧情片\"}," +
            "{\"cid\":12,\"name\":\"国产剧\"}," +
            "{\"cid\":13,\"name\":\"香港剧\"}," +
            "{\"cid\":14,\"name\":\"台湾剧\"}," +
            "{\"cid\":15,\"name\":\"韩国剧\"}," +
            "{\"cid\":16,\"name\":\"日本剧\"}," +
            "{\"cid\":17,\"name\":\"欧美剧\"}," +
            "{\"cid\":19,\"name\":\"微电影\"}," +
            "{\"cid\":42,\"name\":\"海外剧\"}," +
            "{\"cid\":46,\"name\":\"VIP福利\"}," +
            "{\"cid\":47,\"name\":\"写真美女\"}," +
            "{\"cid\":48,\"name\":\"展会美女\"}," +
            "{\"cid\":98,\"name\":\"港台综艺\"}," +
            "{\"cid\":97,\"name\":\"国外综艺\"}," +
            "{\"cid\":96,\"name\":\"大陆综艺\"}," +
            "{\"cid\":53,\"name\":\"韩国美女 \"}," +
            "{\"cid\":91,\"name\":\"国产动漫\"}," +
            "{\"cid\":92,\"name\":\"日本动漫\"}," +
            "{\"cid\":93,\"name\":\"欧美动漫\"}," +
            "{\"cid\":94,\"name\":\"其他动漫\"}," +
            "{\"cid\":95,\"name\":\"主播美女\"}," +
            "{\"cid\":99,\"name\":\"纪录片\"}," +
            "{\"cid\":100,\"name\":\"动画片\"}," +
            "{\"cid\":101,\"name\":\"战争片\"}" +
            "]";
    public String[] dramaRegions = new String[]{"韩剧","美剧","日剧","其他"};
    public String []filterKeywords={"欲奴","3d","豪情","南洋十大邪术","桃色","外出","娜塔莉","游","三夫","狂情","花心萝卜","爱滋初体验","暗夜","军中乐园","粉红色的梦","男人启示录","食物链","鸭王","金鸭","香丹","周末同床","爱人","丑闻","银娇","金钱之味","伦理","倫理","论理","理论","理倫","福利","情色","色情","VIP视频秀","美女","热舞","写真","街拍","三级","善良的","性爱","苍井空","小姨子","的朋友","欲奴","奴仆","伏从","嫂子","处女","出轨","母性","代孕","丝袜","私拍","写真","蒲团","继母","诱惑","人妻","岳母","少妇","激情","热情","性","情色","妓女","妓房","欲望","脱衣"};

    /**
     * Creates the instance on the first call and returns the same one afterwards. The null check
     * is not synchronized.
     */
    public static RrDataSource getInstance() {
        if (instance == null) {
            instance = new RrDataSource();
        }
        return instance;
    }

    /**
     * 获取媒体列表
     *
     * @param typeId 类型
     * @param area 地区
     * @param page 开始页
     */
    public List<BajieBean> fetchSeasons(int typeId, int area, int filter, int page) {
        // This list is returned even when an exception occurs, so items already added before a
        // failure are kept.
        List<BajieBean> list = new ArrayList<>();
        try {
            // Each index selects a code by position. An out-of-range index throws inside the try,
            // which yields an empty list. The region code fills filterUrl's second path segment
            // (its orderBy parameter), and the genre code fills the third.
            String url = RrUrls.filterUrl(RRFilterFragment.typeCodes[typeId], RRFilterFragment.regionCodes[area],
                    RRFilterFragment.genreCodes[filter], page);
            // filterUrl ends with a month-day-hour suffix, so the request string changes every
            // hour even when the arguments are the same.
            String jsonString = HttpUtils.getCached(url, true);
            JSONObject json = new JSONObject(jsonString);
            // optInt returns 0 when "status" is missing, so a body without it is treated as
            // success. A missing "result" or "content" then throws inside the try and yields an
            // empty list.
            if (json.optInt("status") == 0) {
                JSONObject result = json.optJSONObject("result");
                JSONArray array = result.optJSONArray("content");
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an element is not an object. That ends the loop and
                    // keeps only the earlier items.
                    JSONObject object = array.getJSONObject(i);
                    BajieBean season = new BajieBean();
                    season.setVod_id(object.optString("id"));
                    season.setVod_pic(object.optString("cover"));
                    season.setScore(object.optString("score"));
                    // The season number goes into vod_title and the show title into vod_name.
                    // optString gives "" for any missing key.
                    season.setVod_title(object.optString("seasonNum"));
                    season.setVod_name(object.optString("title"));
                    season.setVod_type(object.optString("type"));
                    list.add(season);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
