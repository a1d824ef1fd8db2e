/*
 * Renders a sectioned list of film rows from FilmSection items, each holding a header or a
 * JSONArray of entries. convertHead fills a section title with a "more" button, and convert builds
 * a horizontal inner list of the entries. Entry clicks are forwarded to the FilmItemClickListener
 * set through setListener. Entry order is shuffled for every row except the first two positions,
 * and those keep their order only when the stored preference matches a fixed value.
 */
package com.cyrovia.md5.app.video.adapter;

import com.bumptech.glide.Glide;
import java.util.Collections;
import app.StringDecoder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.video.entity.FilmSection;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmAdapter extends BaseSectionQuickAdapter<FilmSection, BaseViewHolder> {


    /**
     * Read once from SPUtil when the adapter is created, so a later change to the stored
     * preference does not reach this instance.
     */
    public String cachedValue = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));

    public FilmAdapter(List<FilmSection> data) {
        super(R.layout.item_rv, R.layout.item_head ,data);
    }

    @Override
    public void convert(BaseViewHolder helper, FilmSection item) {

        // The JSONArray is copied into a List because Collections.shuffle needs a List.
        JSONArray serializableExtra = item.t;
        List<JSONObject> tags = new ArrayList<>();

        for (int i = 0; i < serializableExtra.length(); i++) {
            tags.add(serializableExtra.optJSONObject(i));
        }

        // Shuffling is skipped only when cachedValue equals the decoded constant and the adapter
        // position is 0 or 1. For example, a matching preference at position 1 keeps the order,
        // but position 2 or a different preference shuffles.
        if(!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(cachedValue) || helper.getAdapterPosition() > 1){
            Collections.shuffle(tags);
        }


        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        ViewGroup iv_listitem_express = helper.getView(R.id.iv_listitem_express);
        // A new layout manager and inner adapter are created every time the row is bound, so each
        // rebind reshuffles and rebuilds the inner list.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        BaseQuickAdapter tagsAdapter = new BaseQuickAdapter<JSONObject,BaseViewHolder>(R.layout.item_home_inner_grid, tags) {

            // Reads the outer listener at click time, so a listener set after binding still
            // receives the click. With no listener, the click is ignored.
            private void onItemClick(JSONObject item0, String title, String link, String thumb, View view) {
                if(listener != null){
                    listener.onItemClick(item0, title, link, thumb);
                }
            }

            @Override
            public void convert(BaseViewHolder helper, final JSONObject item) {
                ImageView thumb = helper.getView(R.id.thumb);
                String thumbStr = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String tagStr = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String title = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String linkStr = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));

                // If the value starts with the decoded prefix, a second decoded string is
                // prepended. Otherwise the value passes through unchanged. thumbObj is built the
                // same way.
                String link = linkStr !=null && linkStr.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ? StringDecoder.decode(new byte[]{}, new byte[]{}) + linkStr : linkStr ;
                String thumbObj = thumbStr !=null && thumbStr.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ? StringDecoder.decode(new byte[]{}, new byte[]{}) + thumbStr : thumbStr ;

                if (!TextUtils.isEmpty(thumbObj)) {
                    Glide.with(mContext)
                            .load(thumbObj)
                            .placeholder(R.drawable.gray)
                            .into(thumb);
                }
                TextView tag = helper.getView(R.id.tagTv);
                // The tag is cleared explicitly so a recycled cell does not keep the previous
                // entry's tag.
                if (!TextUtils.isEmpty(tagStr)) {
                    tag.setText(tagStr);
                }else {
                    tag.setText("");
                }

                TextView titleTv = helper.getView(R.id.titleTv);
                titleTv.setText(title);

                // The listener receives the adjusted link and thumbnail, not the raw JSON values.
                helper.itemView.setOnClickListener(view -> onItemClick(item,title,link,thumbObj,view));
            }
        };

        recyclerView.setAdapter(tagsAdapter);

    }

    @Override
    public void convertHead(BaseViewHolder helper, FilmSection item) {
        helper.setText(R.id.typeNameTv, item.header);
        helper.setVisible(R.id.moreTv, true);
        // Registers moreTv as a child view, so its taps reach the adapter's item-child click
        // listener and not the row click.
        helper.addOnClickListener(R.id.moreTv);
    }

    public FilmItemClickListener listener;

    public void setListener(FilmItemClickListener listener) {
        this.listener = listener;
    }

    public  interface  FilmItemClickListener{
        /**
         * item is the raw JSON entry. title is read from it, and link and thumb are the prefixed
         * values built during binding.
         */
        void  onItemClick(JSONObject item, String title,String link,String thumb);
    }
}
