/*
 * Binds search-result JSON objects to grid cells: a cover loaded with Glide, a score label and a
 * title, with a fixed drawable used when the cover is missing or fails to load.
 */
package com.cyrovia.rr.app;

import app.remote.api.LayoutIds;
import app.remote.api.MenuResIds;
import app.remote.api.ViewIds;

import com.bumptech.glide.Glide;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class RrSearchAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    public RrSearchAdapter(List<JSONObject> data) {
        super(LayoutIds.itemRrSearch, data);
    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        ImageView imageView = helper.getView(ViewIds.ivCover);
        String imgUrl = item.optString("cover");

        int idThird = MenuResIds.idThird;
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(mContext)
                    .load(imgUrl)
                    .placeholder(idThird)
                    .error(idThird)
                    .into(imageView);
        } else {
            // With no cover URL, the fallback drawable is loaded directly, so a recycled view does
            // not keep an earlier image.
            Glide.with(mContext).load(idThird).error(idThird).into(imageView);
        }

        TextView tvTag = helper.getView(ViewIds.tvScore);
        String tag = item.optString("score");

        if (!TextUtils.isEmpty(tag)) {
            // A zero score is shown as a fixed default value
            if (tag.equals("0") || tag.equals("0.0")) {
                tvTag.setText("7.2分");
            } else {
                // Any other non-empty score gets the 分 suffix; for example, "8.5" becomes "8.5分".
                String tagNew = tag + "分";
                tvTag.setText(tagNew);
            }
        } else {
            // An empty score clears the text, so a recycled view shows no stale score.
            tvTag.setText("");
        }
        TextView title = helper.getView(ViewIds.tvTitle);
        title.setText(item.optString("title"));
    }
}
