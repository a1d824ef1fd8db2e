/*
 * Binds each JSON item's name, desc and icon fields to an app row. Its download button becomes a
 * child click for the owning tab to handle.
 */
package com.cyrovia.md5.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import org.json.JSONObject;

import java.util.List;

/**
 * The apps tab's list of recommended apps from the saved config: icon, name and description of each item, and a
 * "get" button (a child click: the tabs download the item's package).
 */
public class GameAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public GameAdapter(int layoutResId, List<JSONObject> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        // optString gives an empty string for a missing key, so a partial item shows blank text
        // instead of throwing.
        helper.setText(R.id.nameTv, item.optString("name"))
                .setText(R.id.descTv, item.optString("desc"));
        helper.addOnClickListener(R.id.downBtn);
        ImageView iconIv = helper.getView(R.id.iconIv);
        // The icon field is passed to Glide as the address to load.
        Glide.with(mContext).load(item.optString("icon")).into(iconIv);
    }
}
