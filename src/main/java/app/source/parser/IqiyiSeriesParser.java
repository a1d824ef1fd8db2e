/*
 * Turns positional filter choices into one remote list request and maps the JSON reply to
 * BajieBean rows. parseSeriesList reads the channel, area and type ids from the filter JSON, fills
 * listUrl, fetches it on the shared OkHttp client, and hands the body to parseList. parseList can
 * also be called on its own with a body already in hand. Both throw on malformed JSON or
 * out-of-range positions.
 */
package app.source.parser;

import app.util.SecureHttpClient;

import com.cyrovia.rr.BajieBean;
import com.cyrovia.video.model.entity.IqiyiSeriesListEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One page of the catalogue filtered by channel, area and type. The positions index the filter
 * JSON [{name, id, area:[{name, id}], type:[{name, id}]}]; the ids found there fill the list
 * endpoint, a format (channel id, area id, type id, page), empty until set. The answer holds the
 * series-list entries under data.list; each becomes a BajieBean. While the endpoint is empty the
 * page is empty.
 */
public class IqiyiSeriesParser {
    /** List endpoint; takes the channel id, the area id, the type id and the page. */
    public static String listUrl = "";

    public List<BajieBean> parseSeriesList(int category, int area, int type, int page, String filterJson) throws Exception {
        // The positions are array indexes, so an out-of-range one throws a JSONException instead
        // of giving an empty page. optString gives an empty string when an id is missing.
        JSONObject channel = new JSONArray(filterJson).getJSONObject(category);
        String channelId = channel.optString("id");
        String areaId = channel.getJSONArray("area").getJSONObject(area).optString("id");
        String typeId = channel.getJSONArray("type").getJSONObject(type).optString("id");
        List<BajieBean> items = new ArrayList<>();
        // With listUrl "%s-%s-%s-%d", ids 2, 0 and 11 and page 3 produce "2-0-11-3", which the
        // check below rejects.
        String url = String.format(listUrl, channelId, areaId, typeId, page);
        // An empty or non-http format yields a url that fails this test, so an empty list comes
        // back without any network call.
        if (!url.startsWith("http")) {
            return items;
        }
        Request request = new Request.Builder().url(url).get().build();
        String body;
        // execute() blocks the calling thread. The body is read whatever the status code, and
        // try-with-resources closes the response afterwards.
        try (Response response = SecureHttpClient.getInstance().getClient().newCall(request).execute()) {
            body = response.body().string();
        }
        return parseList(channelId, body);
    }

    public List<BajieBean> parseList(String channelId, String body) throws Exception {
        List<BajieBean> items = new ArrayList<>();
        // A reply without data throws; a missing list gives an empty page.
        JSONArray list = new JSONObject(body).getJSONObject("data").optJSONArray("list");
        if (list == null) {
            return items;
        }
        // The anonymous TypeToken keeps the element type, so Gson builds IqiyiSeriesListEntity
        // objects rather than maps.
        List<IqiyiSeriesListEntity> entries = new Gson().fromJson(list.toString(),
                new TypeToken<List<IqiyiSeriesListEntity>>() {
                }.getType());
        for (IqiyiSeriesListEntity entry : entries) {
            BajieBean bean = new BajieBean();
            bean.setVod_cid(channelId);
            // Numbers become strings by appending an empty string. The focus text goes into
            // vod_title and the score into vod_continu.
            bean.setVod_id(entry.getAlbumId() + "");
            bean.setVod_name(entry.getTitle());
            bean.setVod_title(entry.getFocus());
            bean.setVod_continu(entry.getScore() + "");
            bean.setVod_url(entry.getPlayUrl());
            bean.setVod_content(entry.getDescription());
            bean.setVod_pic(entry.getImageUrl());
            items.add(bean);
        }
        return items;
    }
}
