/*
 * Binds each DemoInfo to a row by resolving two string resource ids against the adapter's context.
 */
package com.cyrovia.md5.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.videoeditor.DemoInfo;
import com.szn.xmt.R;

import java.util.List;

/** The editor's tool list: each row shows a tool's name and its description. */
public class EditorMainAdapter extends BaseQuickAdapter<DemoInfo, BaseViewHolder> {

    public EditorMainAdapter(int layoutResId, @Nullable List<DemoInfo> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, DemoInfo item) {
        // mHintId fills the title view and mTextId fills the hint view. Both must be valid string
        // ids, or getString throws.
        helper.setText(R.id.titleTv, mContext.getString(item.mHintId))
                .setText(R.id.hintTv, mContext.getString(item.mTextId));
    }
}
