/*
 * Binds ListEntity items to film rows. Each row gets a rounded, centre-cropped thumbnail loaded
 * with Glide and a placeholder, along with the entity's tag and title text.
 */
package com.cyrovia.rr.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.util.DisplayUtils;
import com.cyrovia.core.LayoutIds;
import app.remote.api.MenuResIds;
import com.cyrovia.core.WidgetIds;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.video.ListEntity;

import java.util.List;

public class MoreFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public MoreFilmAdapter(List<ListEntity> data) {
        super(LayoutIds.itemMoreFilm, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ListEntity item) {
        ImageView imageView = helper.getView(WidgetIds.image);
        String img = item.getThumb();
        // Glide runs only when thumb is non-empty; otherwise the ImageView is left untouched.
        if (!TextUtils.isEmpty(img)) {
            // The 4dp corner radius is converted to pixels; CenterCrop comes before
            // RoundedCorners, so the corners are cut from the cropped image.
            int radius = DisplayUtils.dpToPx(mContext, 4.0F);

            Glide.with(mContext).load(img).placeholder(MenuResIds.idThird)
                    .transform(new CenterCrop(), new RoundedCorners(radius))
                    .into(imageView);
        }
        TextView tag = helper.getView(WidgetIds.tag);
        // The tag is set to an empty string when missing, because recycled rows would otherwise
        // keep an earlier item's tag.
        if (!TextUtils.isEmpty(item.getTag())) {
            tag.setText(item.getTag());
        } else {
            tag.setText("");
        }
        TextView title = helper.getView(WidgetIds.title);
        title.setText(item.getTitle());
    }
}
