/*
 * Binds cache records to rows showing a name, a time text and a thumbnail. While binding it also
 * notes the ids of records whose file is absent. Those ids build up across binds and are not
 * cleared in this class, so the caller reads getMissingIds after the rows have been shown.
 */
package com.cyrovia.md5.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import app.cache.store.model.CacheRecord;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file hider's list: one row per hidden file, as EncryptActivity records it (mimeType = the file's original
 * name, title = its 160 px thumbnail, path = the hidden file; RecordDao.queryByType puts the record's time into
 * thumbPath and its row id into type). Rows whose hidden file is gone are collected so the screen can drop their
 * records ({@link #getMissingIds()}).
 */
public class EncryptAdapter extends BaseQuickAdapter<CacheRecord, BaseViewHolder> {

    /**
     * Ids taken from getType, kept unique. Only rows that have actually been bound are checked, so
     * rows never scrolled into view are not included.
     */
    private final List<Integer> missingIds = new ArrayList<>();

    public EncryptAdapter(int layoutResId, List<CacheRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CacheRecord item) {
        helper.setText(R.id.nameTv, item.getMimeType())
                .setText(R.id.timeTv, item.getThumbPath());
        ImageView thumbIv = helper.getView(R.id.thumbIv);
        if (!TextUtils.isEmpty(item.getTitle())) {
            Glide.with(mContext).load(new File(item.getTitle())).centerCrop().into(thumbIv);
        }
        if (item.getPath() == null || !new File(item.getPath()).exists()) {
            // A null path counts as missing. The contains check keeps an id from being added twice
            // when its row is bound again on scroll.
            if (!missingIds.contains(item.getType())) missingIds.add(item.getType());
        }
    }

    public List<Integer> getMissingIds() {
        // Returns the adapter's own list, so later binds keep adding to what the caller holds.
        return missingIds;
    }
}
