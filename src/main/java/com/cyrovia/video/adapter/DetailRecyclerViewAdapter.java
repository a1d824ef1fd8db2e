/*
 * Lists DetailSerieEntity items using one of two row layouts, chosen once in the constructor by
 * showThumb. convert sets the title and tag text and loads the thumbnail only in thumbnail mode.
 * In plain mode it marks the title selected when the row's adapter position equals
 * selectedPosition. setSelectedPosition only stores the value, so the highlight moves only when
 * rows are rebound.
 */
package com.cyrovia.video.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.res.LayoutIds;
import app.res.ViewIds;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.video.model.entity.DetailSerieEntity;

import java.util.List;

public class DetailRecyclerViewAdapter extends BaseQuickAdapter<DetailSerieEntity, BaseViewHolder> {

    /**
     * The value -1 means no row is highlighted, because adapter positions start at 0.
     */
    public int selectedPosition = -1;
    public boolean showThumb;

    public DetailRecyclerViewAdapter(List<DetailSerieEntity> data, boolean _showThumb) {
        super(_showThumb ? LayoutIds.DETAIL_ITEM_THUMB : LayoutIds.DETAIL_ITEM, data);
        showThumb = _showThumb;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, DetailSerieEntity item) {
        baseViewHolder.setText(ViewIds.TITLE, item.getTitle());

        ImageView thumb_img = baseViewHolder.getView(ViewIds.THUMB);
        TextView duration_txt = baseViewHolder.getView(ViewIds.DESCRIPTION);
        TextView title_tv = baseViewHolder.getView(ViewIds.TITLE);
        String thumb = item.getThumb();
        // The view is hidden with GONE, not left empty, so the row collapses in plain mode or when
        // an entity has no thumb URL.
        if (!TextUtils.isEmpty(thumb) && showThumb) {
            thumb_img.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(thumb).transform(new CenterCrop(), new RoundedCorners(
                5)).into(thumb_img);
        } else {
            thumb_img.setVisibility(View.GONE);
        }

        // The lookup returns null when the inflated layout has no view with this id, so the tag is
        // written only where the view exists.
        if (null != duration_txt) {
            duration_txt.setText( "" + item.getTag() );
        }
        // The selected state is applied only in plain mode. In thumbnail mode selectedPosition has
        // no visible effect.
        if (!showThumb) {
            if (baseViewHolder.getAdapterPosition() == selectedPosition) {
                title_tv.setSelected(true);
            } else {
                title_tv.setSelected(false);
            }
        }
    }

    public void setSelectedPosition(int selectedPosition1) {
        selectedPosition = selectedPosition1;
    }
}
