/*
 * Binds video entries given as JSON objects into list rows showing a cover, name, flag badge,
 * intro and a type, year and area line. A caller can set an ExtraViewBinder to inject extra views
 * into the single row whose position it reports as expanded.
 */
package com.cyrovia.taojushe;

import app.modules.common.CommonLayoutIds;
import app.res.IconIds;
import app.res.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class TjsAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public ExtraViewBinder extraBinder;

    /**
     * Hook for expandable rows: convert asks for the expanded position and calls bindExtra only on
     * the row at that position.
     */
    public interface ExtraViewBinder {
        int getExpandedPosition();

        void bindExtra(ViewGroup root);
    }

    public TjsAdapter(List<JSONObject> items) {
        super(CommonLayoutIds.itemLayout, items);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, JSONObject itemData) {

        TextView nameView = viewHolder.getView(ViewIds.nameId);
        TextView infoView = viewHolder.getView(ViewIds.infoId);
        TextView hiddenView = viewHolder.getView(ViewIds.hiddenId);
        TextView introView = viewHolder.getView(ViewIds.introId);
        TextView flagView = viewHolder.getView(ViewIds.flagId);
        // This view is hidden on every bind, so recycled rows never show it.
        hiddenView.setVisibility(View.GONE);

        ImageView coverView = viewHolder.getView(ViewIds.coverId);
        String videoName = itemData.optString("video_name");
        nameView.setText(videoName);

        String cover = itemData.optString("cover");

        Context context = mContext;
        // The placeholder icon shows while the cover loads, and also when the cover URL is
        // missing, which optString gives as an empty string.
        RequestBuilder<Drawable> is = Glide.with(context)
                .load(cover)
                .placeholder(IconIds.iconMenu);

        is.into(coverView);

        String flagValue = itemData.optString("flag");
        // An empty flag hides the badge. Its text is still set, so a recycled row never keeps the
        // previous item's flag.
        flagView.setVisibility(TextUtils.isEmpty(flagValue) ? View.GONE : View.VISIBLE);
        flagView.setText(flagValue);

        String intro = itemData.optString("intro");
        introView.setSingleLine(false);
        introView.setMaxLines(3);

        // An empty intro is set to "" so a recycled row does not keep the old intro text.
        if (!TextUtils.isEmpty(intro)) {
            introView.setText("介绍：" + intro);
        } else {
            introView.setText("");
        }

        // Builds the info line: category A, year Y and area R give "类型：A / Y / R", and with no
        // year it becomes "类型：A / R".
        StringBuilder bottomText = new StringBuilder("类型：");

        String category = itemData.optString("category");
        if (category != null) {
            bottomText.append(category);
        }
        String year = itemData.optString("year");
        if (!TextUtils.isEmpty(year)) {
            bottomText.append(" / ").append(year);
        }
        String area = itemData.optString("area");
        if (!TextUtils.isEmpty(area)) {
            bottomText.append(" / ").append(area);
        }

        infoView.setText(bottomText.toString());

        if (extraBinder != null) {
            ViewGroup extra = viewHolder.getView(ViewIds.extraId);
            // Cleared on every bind because row views are reused, so extra views from one position
            // must not stay attached to another.
            extra.removeAllViews();

            int pos = viewHolder.getAdapterPosition();
            if (extraBinder.getExpandedPosition() == pos) {
                extraBinder.bindExtra(extra);
            }

        }
    }

}
