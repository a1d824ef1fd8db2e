/*
 * Section-list adapter for HxGameSection items that fills only header rows, writing each section's
 * header text into typeNameTv. The header layout is passed for both row kinds, and convert leaves
 * non-header rows untouched.
 */
package com.cyrovia.md5.app.hxad;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

public class GameGridAdapter extends BaseSectionQuickAdapter<HxGameSection, BaseViewHolder> {
    public GameGridAdapter(List<HxGameSection> data) {
        super(R.layout.item_hxgame_header, R.layout.item_hxgame_header, data);
    }

    @Override
    public void convert(BaseViewHolder helper, HxGameSection item) {

    }

    @Override
    public void convertHead(BaseViewHolder helper, HxGameSection item) {
        helper.setText(R.id.typeNameTv, item.header);
    }
}
