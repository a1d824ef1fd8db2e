/*
 * Binds ListEntity rows for the hot-film grid using two view types chosen per item. The
 * MultiTypeDelegate maps items with an expressAd to type 1 and all other items to type 0, and
 * convert switches on the holder's view type to fill the matching layout. A type 0 cell shows a
 * thumbnail, a score, a title, a tag and a 1-based rank.
 */
package com.cyrovia.md5.app.video.paihang;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.util.DisplayUtils;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.cyrovia.md5.app.video.ListEntity;
import com.szn.xmt.R;

import java.util.List;

public class HotFilmAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {

    public HotFilmAdapter(List<ListEntity> data) {
        super(R.layout.item_hot_film, data);
        setMultiTypeDelegate(new MultiTypeDelegate<ListEntity>() {
            @Override
            public int getItemType(ListEntity data) {
                return data.expressAd != null ? 1 : 0;
            }
        });
        // These ids must match the values getItemType returns, which are 0 for item_hot_film and 1
        // for item_express_ad.
        getMultiTypeDelegate().registerItemType(0, R.layout.item_hot_film).registerItemType(1, R.layout.item_express_ad);
    }


    @Override
    public void convert(BaseViewHolder helper, ListEntity item) {
        int type = helper.getItemViewType();
        switch ((type)) {
            case 0:
                ImageView imgThumb = helper.getView(R.id.thumb);
                if (!TextUtils.isEmpty(item.getThumb())) {
                    // CenterCrop runs before RoundedCorners, so the corners are rounded on the
                    // already-filled frame.
                    int roundRadius = DisplayUtils.dpToPx(mContext, 4);
                    Glide.with(mContext).load(item.getThumb()).placeholder(R.drawable.gray).transform(
                            new CenterCrop(), new RoundedCorners(roundRadius)).into(imgThumb);
                }
                TextView textView = helper.getView(R.id.tagTv);
                // An empty or null score sets blank text, so a recycled cell does not keep the
                // previous item's score.
                if (!TextUtils.isEmpty(item.getScore())) {
                    textView.setText(item.getScore());
                } else {
                    textView.setText("");
                }
                TextView titleTv = helper.getView(R.id.titleTv);
                titleTv.setText(item.getTitle());
                helper.setText(R.id.subTitleTv, "" + item.getTag());
                // Rank is the adapter position plus one, minus the header count. With one header,
                // the first film sits at position 1 and shows rank 1.
                int index = helper.getAdapterPosition() + 1 - getHeaderLayoutCount();
                helper.setText(R.id.indexTv, "" + index);
                // Ranks 1 to 3 keep the layout's own background; rank 4 and above get tag_bg.
                if (index > 3) {
                    helper.setBackgroundRes(R.id.indexTv, R.color.tag_bg);
                }
                break;
            case 1:
                ViewGroup parent = helper.getView(R.id.frame);
                // Clears whatever the recycled frame held before this item is bound.
                parent.removeAllViews();
                Object expressAd = item.expressAd;
                break;
        }
    }
}
