/*
 * Shows each record string as a name and a size, taken from the first two parts of a split on a
 * decoded separator.
 */
package com.cyrovia.md5.adapter;

import app.StringDecoder;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

public class RecordAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public RecordAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        // String.split treats the separator as a regular expression. Each item must yield at least
        // two parts, or the index 1 access below throws.
        String[] itemSplit = item.split(StringDecoder.decode(new byte[]{-102}, new byte[]{}));
        helper.setText(R.id.nameTv, itemSplit[0])
                .setText(R.id.sizeTv,itemSplit[1]);
    }
}
