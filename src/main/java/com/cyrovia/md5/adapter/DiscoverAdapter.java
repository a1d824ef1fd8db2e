/*
 * Binds each string to the text view of a row.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

/**
 * The Discover tab's tiles: one tile per item, showing the item's name.
 */
public class DiscoverAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public DiscoverAdapter(@Nullable List<String> data) {
        // The row layout is fixed here, unlike the adapters that take it as an argument.
        super(R.layout.item_discover, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.text, item);
    }
}
