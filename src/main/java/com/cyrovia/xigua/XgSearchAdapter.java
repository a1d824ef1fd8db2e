/*
 * Binds search-result JSON entries to the same video item layout as the list adapter. The cover
 * URL is read from a single cover object rather than a list. The rating string is shown verbatim.
 * The subtitle and title are handled as in the list adapter.
 */
package com.cyrovia.xigua;

import com.bumptech.glide.Glide;
import app.shared.res.LayoutIds;
import app.api2.ResourceIds;
import app.shared.res.ViewIds;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class XgSearchAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public XgSearchAdapter(List<JSONObject> list) {
        super(LayoutIds.ITEM_VIDEO, list);
    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        ImageView ivCover = helper.getView(ViewIds.IV_COVER);
        // Search results carry one cover object under this key instead of a cover array.
        JSONObject coverObject = item.optJSONObject("video_cover_info");
        String url = coverObject.optString("url");
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mContext).load(url)
                    .placeholder(ResourceIds.DEFAULT_RES_ID)
                    .error(ResourceIds.DEFAULT_RES_ID).into(ivCover);
        } else {
            Glide.with(mContext).load(ResourceIds.DEFAULT_RES_ID)
                    .error(ResourceIds.DEFAULT_RES_ID).into(ivCover);
        }

        TextView tvScore = helper.getView(ViewIds.TV_SCORE);
        // The rating arrives already formatted, so it is not reworked. "7.0分" is used only when
        // the key is missing, which means the subtitle branch needs a present but empty rating.
        String score = item.optString("rating", "7.0分");
        String subTitle = item.optString("subTitle");
        if (!TextUtils.isEmpty(score)) {
            // Appending "" leaves the string unchanged.
            tvScore.setText(score + "");
        } else if (!TextUtils.isEmpty(subTitle)) {
            tvScore.setText(subTitle);
        } else {
            tvScore.setText("");
        }
        String title = item.optString("title");
        TextView tvTitle = helper.getView(ViewIds.TV_TITLE);
        tvTitle.setText(title);
    }
}
