/*
 * Binds ListEntity items to item_more_film cells: a thumbnail with rounded corners, a tag, and a
 * title.
 */
package com.cyrovia.md5.app.video.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.util.DisplayUtils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.video.ListEntity;
import com.szn.xmt.R;

import java.util.List;

public class MoreFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public MoreFilmAdapter(List<ListEntity> data) {
        super(R.layout.item_more_film, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ListEntity item) {
        ImageView thumb = helper.getView(R.id.thumb);
        String thumbStr = item.getThumb();
        if (!TextUtils.isEmpty(thumbStr)) {
            // The 4 dp radius is converted to pixels so the corners look the same on any screen
            // density.
            int roundingRadius = DisplayUtils.dpToPx(mContext, 4.0F);
            Glide.with(mContext)
                    .load(thumbStr)
                    .placeholder(R.drawable.gray)
                    .transform(
                            new CenterCrop(),
                            new RoundedCorners(roundingRadius))
                    .into(thumb);
        }
        TextView tag = helper.getView(R.id.tagTv);
        // Setting an empty string when there is no tag keeps a recycled cell from showing the
        // previous item's tag.
        if (!TextUtils.isEmpty(item.getTag())) {
            tag.setText(item.getTag());
        }else {
            tag.setText("");
        }

        TextView titleTv = helper.getView(R.id.titleTv);
        titleTv.setText(item.getTitle());
    }
}
