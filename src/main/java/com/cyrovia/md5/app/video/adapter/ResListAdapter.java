/*
 * Lists ListEntity results in two view types: normal result cells, and ad cells for entries whose
 * expressAd is set. Tapping a result's thumbnail opens DetailActivity for that entry. When
 * deletable is true, a long press asks for confirmation and then removes the entry. Both defaults
 * apply only when the caller has not set its own item click or long-click listener.
 */
package com.cyrovia.md5.app.video.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import app.StringDecoder;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.video.DetailActivity;
import com.cyrovia.md5.app.video.ListEntity;
import com.szn.xmt.R;

import java.util.List;

public class ResListAdapter extends BaseQuickAdapter<ListEntity, BaseViewHolder> {


    public ResListAdapter(List<ListEntity> data) {
        super(R.layout.item_res_list, data);

        setMultiTypeDelegate(new MultiTypeDelegate<ListEntity>(){
            @Override
            public int getItemType(ListEntity entity) {
                // Any entry with a non-null expressAd gets type 1 and the ad layout, whatever its
                // other fields hold.
                if (entity.expressAd != null) {
                    return 1; //广告类型
                }
                return 0;
            }
        });

        // The layouts registered here are the ones used per type, so each type must match the ids
        // that convert reads for it.
        MultiTypeDelegate multiTypeDelegate = getMultiTypeDelegate();
        multiTypeDelegate
                .registerItemType(0,R.layout.item_res_list)
                .registerItemType(1,R.layout.item_express_ad)
        ;
    }

    /**
     * Off by default. Even when true, the delete prompt is attached only if no item long-click
     * listener has been set.
     */
    public boolean deletable;

    @Override
    public void convert(BaseViewHolder helper, final ListEntity item) {

        switch (helper.getItemViewType()) {
            case 0:
                ImageView thumb = helper.getView(R.id.thumb);
                if (!TextUtils.isEmpty(item.getThumb())) {
                    Glide.with(mContext)
                            .load(item.getThumb())
                            .placeholder(R.drawable.gray)
                            .into(thumb);
                }
                TextView tag = helper.getView(R.id.tagTv);
                if (!TextUtils.isEmpty(item.getTag())) {
                    tag.setText(item.getTag());
                }else {
                    tag.setText("");
                }

                TextView titleTv = helper.getView(R.id.titleTv);
                titleTv.setText(item.getTitle());

                // A caller-supplied item click listener takes precedence. Otherwise only the
                // thumbnail, not the whole cell, opens the detail screen.
                if (getOnItemClickListener() == null) {//如果没有设置点击事件,走默认;
                    thumb.setOnClickListener(new ResClickListener(item));
                }

                if (deletable && getOnItemLongClickListener() == null) {//如果没有设置长按事件,走默认;
                    thumb.setOnLongClickListener(new ResLongClickListener(item));
                }

                break;
            case 1:
            {
                // Clears any views left in the frame from an earlier bind of this recycled holder.
                ViewGroup frame = helper.getView(R.id.frame);
                frame.removeAllViews();
                Object expressAd = item.expressAd;
            }
            break;
            default:
                break;
        }
    }

    public class ResLongClickListener implements View.OnLongClickListener {
        public ListEntity item;
        public ResLongClickListener(ListEntity item) {this.item = item;}
        @Override
        public boolean onLongClick(View v) {
            new AlertDialog.Builder(mContext)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // List.remove(Object) drops the first element equal to item.
                            // notifyDataSetChanged then rebinds every row.
                            getData().remove(item);
                            notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
            // Returning true consumes the long press, so the thumbnail's click does not also fire.
            return true;
        }
    }

    public class ResClickListener implements View.OnClickListener {
        public ListEntity item;

        public ResClickListener(ListEntity item) {this.item = item;}
        @Override
        public void onClick(View v){
            String link = item.getLink();
            String title = item.getTitle();
            Intent intent = new Intent(mContext, DetailActivity.class);
            // The entry itself travels as an extra, which requires ListEntity to be Serializable
            // or Parcelable. The link is sent as a separate extra.
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), item);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), link);
            // NEW_TASK is required when mContext is not an Activity, because startActivity from
            // another context needs it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
