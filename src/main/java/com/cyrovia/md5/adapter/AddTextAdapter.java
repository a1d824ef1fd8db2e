/*
 * Binds each StyleEntity's title to a row and registers its set and delete buttons as child
 * clicks. The owning screen receives those taps through the adapter's child-click listener, not as
 * item clicks.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.record.StyleEntity;
import com.szn.xmt.R;

import java.util.List;

/** The text lines to show, each with a style button and a delete button. */
public class AddTextAdapter extends BaseQuickAdapter<StyleEntity, BaseViewHolder> {

    public AddTextAdapter(int layoutResId, @Nullable List<StyleEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, StyleEntity item) {
        helper.setText(R.id.textTv, item.getTitle())
                .addOnClickListener(R.id.setBtn, R.id.delBtn);
    }
}
