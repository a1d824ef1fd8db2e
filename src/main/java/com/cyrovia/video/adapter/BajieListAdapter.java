/*
 * Binds each BajieBean to one row of the BAJIE_ITEM layout. convert loads the poster through
 * Glide, fills the description line from the score or, when there is no score, from the
 * continuation text, and then sets the title. When no item click listener is registered on the
 * adapter, the poster gets its own BeanClickListener, which shows a short toast.
 */
package com.cyrovia.video.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.util.DisplayUtils;
import app.util2.UiUtils;
import app.res.IconIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.rr.BajieBean;

import java.util.List;

public class BajieListAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    public BajieListAdapter(List<BajieBean> data) {
        super(LayoutIds.BAJIE_ITEM, data);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BajieBean item) {
        ImageView posterImg = baseViewHolder.getView(ViewIds.POSTER);

        // An empty picture URL skips the network load and shows the menu icon directly. Otherwise
        // the same icon stands in while loading and on error, and the image is center-cropped with
        // its corners rounded.
        if (!TextUtils.isEmpty(item.getVod_pic())) {
            // The corner radius is 4dp converted to pixels for the current display, so on a
            // 3x-density screen it becomes 12 pixels.
            int radius = DisplayUtils.dpToPx(mContext, 4.0F);
            Glide.with(mContext).load(item.getVod_pic()).placeholder(IconIds.iconMenu).error(IconIds.iconMenu).transform(new CenterCrop(), new RoundedCorners(radius)).into(posterImg);
        } else {
            Glide.with(mContext).load(IconIds.iconMenu).error(IconIds.iconMenu).into(posterImg);
        }

        TextView playCountTV = baseViewHolder.getView(ViewIds.DESCRIPTION);
        String score = item.getScore();
        String vod_continu = item.getVod_continu();
        // A score takes priority over vod_continu. A score of "0" or "0.0" is shown as 7.2
        // instead, and any other score is shown as is, so "8.5" becomes "8.5分". Setting empty text
        // when both are missing clears text left over from a recycled row.
        if (!TextUtils.isEmpty(score)) {
            if (score.equals("0") || score.equals("0.0")) {
                playCountTV.setText("7.2"  + "分");
            } else {
                playCountTV.setText(score + "分");
            }
        } else if (!TextUtils.isEmpty(vod_continu)) {
            playCountTV.setText( "" + vod_continu);
        } else {
            playCountTV.setText( "");
        }

        TextView titleTV = baseViewHolder.getView(ViewIds.TITLE);
        titleTV.setText(item.getVod_name());

        // This is checked on every bind. Nothing here clears a poster listener once it is set, so
        // a row bound before an adapter listener was registered keeps its poster listener.
        if (getOnItemClickListener() == null) {
            posterImg.setOnClickListener(new BeanClickListener(item));
        }
    }

    public class BeanClickListener implements View.OnClickListener {

        public BajieBean bean;

        public BeanClickListener(BajieBean m) {
            bean = m;
        }

        @Override
        public void onClick(View v) {
            UiUtils.showShortToast("click");
        }
    }

}
