/*
 * Binds BajieBean items to list cells: each data row shows the cover through Glide, a score or
 * status badge, and the name. When the adapter has no item click listener, tapping the cover opens
 * RRDetailActivity with the bean. ItemClickListener keeps the bean it was bound with and uses the
 * adapter's mContext to start the screen.
 */
package com.cyrovia.rr;

import com.bumptech.glide.Glide;
import app.remote.api.LayoutResIds;
import app.remote.api.MenuResIds;
import app.remote.api.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BajieListAdapter extends BaseQuickAdapter<BajieBean, BaseViewHolder> {

    public BajieListAdapter(List<BajieBean> data) {
        super(LayoutResIds.itemBajie,data);
    }

    public static Context getIntentContext(BajieListAdapter adapter) {
        return adapter.mContext;
    }

    public static Context getLaunchContext(BajieListAdapter adapter) {
        return adapter.mContext;
    }

    @Override
    public void convert(BaseViewHolder helper, BajieBean item) {
        // Only view type 0, the type of ordinary data rows, is bound; any other type gets no
        // content here.
        switch (helper.getItemViewType()) {
            case 0:
                ImageView image = helper.getView(ViewIds.coverImage);
                if (!TextUtils.isEmpty(item.getVod_pic())) {
                    Glide.with(mContext).load(item.getVod_pic())
                            .placeholder(MenuResIds.idThird).error(MenuResIds.idThird)
                            .into(image);
                } else {
                    // With no cover address the placeholder resource itself is loaded, so a
                    // recycled cell does not keep the previous item's image.
                    Glide.with(mContext).load(MenuResIds.idThird).error(MenuResIds.idThird).into(image);
                }
                TextView rateView = helper.getView(ViewIds.itemScoreText);
                String score = item.getScore();
                String status = item.getVod_continu();
                // Badge precedence is score first, then status, else blank. A score of "8.1" shows
                // "8.1分", "0" or "0.0" shows "7.2分", and an empty score with status "更新至3集" shows
                // that status.
                if (!TextUtils.isEmpty(score)) {
                    if (score.equals("0") || score.equals("0.0")) {
                        rateView.setText("7.2分");
                    } else {
                        rateView.setText(score + "分");
                    }
                } else if (!TextUtils.isEmpty(status)) {
                    rateView.setText("" + status);
                } else {
                    rateView.setText("");
                }
                TextView title = helper.getView(ViewIds.titleText);
                title.setText(item.getVod_name());
                // The per-image listener is attached only while the adapter has no item click
                // listener, so callers that set one handle the clicks themselves.
                if (getOnItemClickListener() == null) {
                    image.setOnClickListener(new ItemClickListener(item));
                }
                break;
        }
    }


    public class ItemClickListener implements View.OnClickListener {

        public BajieBean bean;

        public ItemClickListener(BajieBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, RRDetailActivity.class);
            // "entity" must match the key RRDetailActivity reads in handleIntent.
            intent.putExtra("entity", bean);
            // mContext need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
