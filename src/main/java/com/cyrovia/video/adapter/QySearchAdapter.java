/*
 * Renders search results held as raw JSONObjects, reading fields from the nested albumDocInfo
 * object with opt lookups, so missing keys give empty values instead of exceptions. extractTitle
 * is static, so the same title can be obtained without binding a row. convert fills in the title,
 * poster, description, cast, a type/year/region line and the director, and several of these fall
 * back to video_lib_meta. An optional ExtraRenderer lets outside code add views to the container
 * of a single row, chosen by adapter position.
 */
package com.cyrovia.video.adapter;

import com.bumptech.glide.Glide;
import app.res.IconIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QySearchAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ExtraRenderer extraRenderer;

    public QySearchAdapter(List<JSONObject> data) {
        super(LayoutIds.QY_SEARCH_ITEM, data);
    }

    public static String extractTitle(JSONObject item) {
        String title = "";
        // optJSONObject returns null when albumDocInfo is absent. The NullPointerException that
        // follows is caught below, and the method returns an empty title.
        JSONObject albumDocInfo = item.optJSONObject("albumDocInfo");

        try {
            JSONObject videoLibMeta = albumDocInfo.optJSONObject("video_lib_meta");
            if (videoLibMeta != null) {
                title = videoLibMeta.optString("title");
            }
            // The metadata title wins. albumTitle is used only when the metadata is absent or its
            // title is empty.
            if (TextUtils.isEmpty(title)) {
                title = albumDocInfo.optString("albumTitle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return title;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, JSONObject item) {
        TextView titleTV = baseViewHolder.getView(ViewIds.TITLE);
        TextView metaTV = baseViewHolder.getView(ViewIds.META);
        TextView directorTV = baseViewHolder.getView(ViewIds.DIRECTOR);
        TextView descTV = baseViewHolder.getView(ViewIds.DESCRIPTION);
        ImageView posterImg = baseViewHolder.getView(ViewIds.POSTER);
        JSONObject albumDocInfo = item.optJSONObject("albumDocInfo");
        // Substituting an empty object makes every later lookup on it return an empty value
        // instead of throwing.
        if (albumDocInfo == null) {
            albumDocInfo = new JSONObject();
        }

        String title = extractTitle(item);
        titleTV.setText(title);
        String poster = albumDocInfo.optString("albumVImage");
        if (!TextUtils.isEmpty(poster)) {
            Glide.with(mContext).load(poster).placeholder(IconIds.iconMenu).into(posterImg);
        }

        // The description prefers tvFocus and falls back to short_comment from video_lib_meta. The
        // view is hidden only when both are empty.
        String tvFocus = albumDocInfo.optString("tvFocus");
        if (TextUtils.isEmpty(tvFocus)) {
            JSONObject videoLibMeta = albumDocInfo.optJSONObject("video_lib_meta");
            if (videoLibMeta != null) {
                String desc = videoLibMeta.optString("short_comment");
                if (!TextUtils.isEmpty(desc)) {
                    tvFocus = desc;
                }
            }
        }
        descTV.setVisibility(TextUtils.isEmpty(tvFocus) ? View.GONE : View.VISIBLE);
        descTV.setText("" + tvFocus);

        String star = albumDocInfo.optString("star");
        if (!TextUtils.isEmpty(star)) {
            baseViewHolder.setText(ViewIds.STAR, "主演：" +star);
        } else {
            baseViewHolder.setText(ViewIds.STAR, "");
        }

        StringBuilder metaSb = new StringBuilder("类型：");
        String channel = albumDocInfo.optString("channel");
        // Only the first of several comma-separated channels is kept, so "Drama,Romance" appends
        // just "Drama".
        if (channel != null && channel.contains(",")) {
            String[] channels = channel.split(",");
            metaSb.append(channels[0]);
        } else if (!TextUtils.isEmpty(channel)) {
            metaSb.append(channel);
        }

        String date = albumDocInfo.optString("releaseDate");
        // The value must have at least four characters, and only its first four, the year part,
        // are appended after a " / " separator.
        if (!TextUtils.isEmpty(date) && date.length() > 3) {
            metaSb.append(" / ").append(date.substring(0, 4));
            // release year
        }

        String region = albumDocInfo.optString("region");
        if (!TextUtils.isEmpty(region)) {
            metaSb.append(" / ").append(region);
        }
        metaTV.setText(metaSb.toString());

        // When director is empty, the name of the first entry in the video_lib_meta director array
        // is used instead. The label is written even when both sources are empty.
        String director = albumDocInfo.optString("director");
        if (TextUtils.isEmpty(director)) {
            JSONObject videoLibMeta = albumDocInfo.optJSONObject("video_lib_meta");
            if (videoLibMeta != null) {
                JSONArray directorArray = videoLibMeta.optJSONArray("director");
                if (directorArray != null && directorArray.length() > 0) {
                    JSONObject directorInfo = directorArray.optJSONObject(0);
                    String directorName = directorInfo.optString("name");
                    if (!TextUtils.isEmpty(directorName)) {
                        director = directorName;
                    }
                }
            }
        }
        directorTV.setText("导演：" + director);

        // The container is cleared on every bind so extra views never linger on a recycled row.
        // They are rendered again only for the row whose adapter position equals
        // getTargetPosition.
        if (extraRenderer != null) {
            ViewGroup container = baseViewHolder.getView(ViewIds.CONTAINER);
            container.removeAllViews();
            if (extraRenderer.getTargetPosition() == baseViewHolder.getAdapterPosition()) {
                extraRenderer.renderExtra(container);
            }
        }
    }

    /**
     * getTargetPosition is read again on every bind, so changing what it returns and then
     * rebinding moves the extra content to another row.
     */
    public interface ExtraRenderer {
        int getTargetPosition();
        void renderExtra(ViewGroup container);
    }

}
