/*
 * Binds each JSON video entry to the shared video item layout. The first entry of the entry's
 * cover list is loaded into the cover image with a default resource as fallback. A rating of the
 * form "85" is reworded with a decimal point after its first digit, and the subtitle is used
 * instead when that rating is empty. The title is copied as is.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class XgListAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public XgListAdapter(List<JSONObject> list) {
        super(LayoutIds.ITEM_VIDEO, list);
    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        ImageView ivCover = helper.getView(ViewIds.IV_COVER);
        JSONArray coverArray = item.optJSONArray("coverList");
        // Only the first cover in the list is used; any further covers are ignored.
        JSONObject coverObject = coverArray.optJSONObject(0);
        String url = coverObject.optString("url");
        if (!TextUtils.isEmpty(url)) {
            // The default resource stands in while the image loads and again if the load fails.
            Glide.with(mContext).load(url)
                    .placeholder(ResourceIds.DEFAULT_RES_ID)
                    .error(ResourceIds.DEFAULT_RES_ID).into(ivCover);
        } else {
            // Loading the default resource into the view, rather than skipping the load, replaces
            // whatever image a recycled holder still shows from its previous item.
            Glide.with(mContext).load(ResourceIds.DEFAULT_RES_ID)
                    .error(ResourceIds.DEFAULT_RES_ID).into(ivCover);
        }

        TextView tvScore = helper.getView(ViewIds.TV_SCORE);
        // optString returns "70" only when the key is absent, so the subtitle branch is reached
        // only when ratingScore is present but empty.
        String score = item.optString("ratingScore", "70");
        String subTitle = item.optString("subTitle");
        if (!TextUtils.isEmpty(score)) {
            // a score such as "70" is shown as "7.0分"
            String firstCharacter = score.substring(0, 1);
            // For "85", the first character is "8", the result is "8.5", and the text shown is
            // "8.5分".
            String result = score.replaceFirst(firstCharacter, firstCharacter + ".");
            tvScore.setText(result + "分");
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
