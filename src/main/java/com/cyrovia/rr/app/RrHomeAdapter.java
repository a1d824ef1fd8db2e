/*
 * Binds a sectioned home list in which each FilmSection header shows its title and a "more" view
 * registered for the adapter's child-click callback. Each content row builds a horizontal
 * RecyclerView over a shuffled copy of its section's JSON films. Film taps are forwarded to the
 * single OnItemClickListener set through setItemClickListener, with the film's JSON, title and
 * dramaId.
 */
package com.cyrovia.rr.app;

import com.bumptech.glide.Glide;
import java.util.Collections;
import app.remote.api.MenuResIds;
import app.remote.api.ResId;
import app.remote.api.ResLayout;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.rr.entity.FilmSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrHomeAdapter extends BaseSectionQuickAdapter<FilmSection, BaseViewHolder> {
    public OnItemClickListener itemClickListener;

    public RrHomeAdapter(List<FilmSection> data) {
        // The first layout is used for content rows and the second for header rows.
        super(ResLayout.itemHomeSection, ResLayout.itemHomeSectionHeader, data);
    }

    @Override
    public void convert(BaseViewHolder helper, FilmSection item) {
        // The section's films arrive as a raw JSONArray and are copied into a list so they can be
        // shuffled.
        final JSONArray section = item.t;
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < section.length(); i++) {
            result.add(section.optJSONObject(i));
        }
        // The order is reshuffled on every bind, so a row that is rebound after scrolling shows
        // its films in a new order.
        Collections.shuffle(result);
        BaseQuickAdapter adapter;
        RecyclerView categoryView = helper.getView(ResId.filmList);
        categoryView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // A new inner adapter and layout manager are created each time the row is bound.
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(ResLayout.itemHomeFilm, result) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                ImageView coverView = helper.getView(ResId.cover);
                String coverUrl = item.optString("coverUrl");
                // "7" is used only when the key is absent; a present but empty score reaches the
                // else branch and clears any text left in a recycled view.
                String score = item.optString("score", "7");
                String title = item.optString("title");
                String dramaId = item.optString("dramaId");
                if (!TextUtils.isEmpty(coverUrl)) {
                    Glide.with(mContext)
                            .load(coverUrl)
                            .placeholder(MenuResIds.idThird)
                            .into(coverView);
                }
                TextView scoreView = helper.getView(ResId.score);
                if (!TextUtils.isEmpty(score)) {
                    scoreView.setText(score);
                } else {
                    scoreView.setText("");
                }
                ((TextView) helper.getView(ResId.title)).setText(title);
                helper.itemView.setOnClickListener(v -> handleClick(item, title, dramaId, v));
            }

            private void handleClick(JSONObject item, String title, String dramaId, View v) {
                // The listener is looked up at tap time, so it can be set after the rows are
                // bound; while it is null, taps do nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, title, dramaId);
                }
            }
        };
        categoryView.setAdapter(adapter);
    }

    @Override
    public void convertHead(BaseViewHolder helper, FilmSection item) {
        helper.setText(ResId.header, item.header);
        helper.setVisible(ResId.more, true);
        // Registers the "more" view so its clicks reach the base adapter's child-click listener
        // rather than a handler here.
        helper.addOnClickListener(ResId.more);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject json, String dramaName, String dramaId);
    }
}
