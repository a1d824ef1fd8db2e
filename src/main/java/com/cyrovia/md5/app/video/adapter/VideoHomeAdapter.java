/*
 * Binds BajieBean items to a layout chosen by the caller, showing a rounded thumbnail that
 * cross-fades in, a tag, and a title. Unless the caller sets its own listeners, tapping the
 * thumbnail opens QyDetailAdActivity with the item and the current adEnabled flag. A long press on
 * the thumbnail shows a confirmation dialog when deletable is true.
 */
package com.cyrovia.md5.app.video.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import app.StringDecoder;
import app.util.DisplayUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.video.QyDetailAdActivity;
import com.cyrovia.rr.BajieBean;
import com.szn.xmt.R;

import java.util.List;

public class VideoHomeAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    public VideoHomeAdapter(int layoutResId, List<BajieBean> data) {
        // The layout passed in must contain the thumb, tagTv and titleTv ids that convert looks
        // up.
        super(layoutResId, data);
    }

    public boolean deletable;
    /**
     * Read each time a thumbnail is clicked, so changing it affects only later clicks.
     */
    public boolean adEnabled;

    @Override
    public void convert(BaseViewHolder helper, BajieBean item) {
        ImageView thumb = helper.getView(R.id.thumb);
        if (!TextUtils.isEmpty(item.getVod_pic())) {

            // With cross-fade enabled, the placeholder fades out while the loaded image fades in,
            // so the image is not simply drawn on top of it.
            DrawableCrossFadeFactory options = new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();

            int roundingRadius = DisplayUtils.dpToPx(mContext, 4.0F);
            Glide
                    .with(mContext)
                    .load(item.getVod_pic())

                    .apply(new RequestOptions()
                            .placeholder(R.drawable.gray)
                            .error(R.drawable.gray)
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(options))
                    .transform(
                            new CenterCrop(),
                            new RoundedCorners(roundingRadius)
                    )
                    .into(thumb);
        }


        else {
            // Loading the gray drawable, rather than leaving the view untouched, replaces any
            // picture left from a recycled row.
            Glide
                    .with(mContext)
                    .load(R.drawable.gray)
                    .error(R.drawable.gray)
                    .into(thumb);
        }

        TextView tag = helper.getView(R.id.tagTv);
        // The tag comes from vod_continu and is cleared when that value is empty, so recycled
        // cells don't keep stale text.
        if (!TextUtils.isEmpty(item.getVod_continu())) {
            tag.setText(item.getVod_continu());
        }else {
            tag.setText("");
        }

        TextView titleTv = helper.getView(R.id.titleTv);
        titleTv.setText(item.getVod_name());

        if (getOnItemClickListener() == null) {//如果没有设置点击事件,走默认;
            thumb.setOnClickListener(new HomeClickListener(item));
        }

        // The long-click listener is attached whenever no adapter long-click listener exists. The
        // deletable check happens later, inside onLongClick.
        if (getOnItemLongClickListener() == null) {//如果没有设置长按事件,走默认;
            thumb.setOnLongClickListener(new HomeLongClickListener(item));
        }

    }

    public class HomeLongClickListener implements View.OnLongClickListener {
        public BajieBean item;
        public HomeLongClickListener(BajieBean item) {this.item = item;}
        @Override
        public boolean onLongClick(View v) {
            if(deletable) {
                new AlertDialog.Builder(mContext)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                        })
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                        .show();
            }
            // True is returned even when deletable is false, so the long press is consumed and no
            // click follows it.
            return true;
        }
    }

    public class HomeClickListener implements View.OnClickListener {
        public BajieBean item;
        public HomeClickListener(BajieBean item) {this.item = item;}

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, QyDetailAdActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),adEnabled);
            // Passing the item as an extra requires BajieBean to be Serializable or Parcelable.
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), item);
            // NEW_TASK lets this start from a non-Activity mContext.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
