/*
 * Loads each path string into a row's image view with Glide. Glide can take a still frame from a
 * local video file, so one adapter serves picked images and videos alike.
 */
package com.cyrovia.md5.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

/** Thumbnails of the picked images or videos (file paths). */
public class GridImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GridImgAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        ImageView img = helper.getView(R.id.img);
        Glide.with(mContext).load(item).into(img);
    }
}
