/*
 * Shows each string as two text columns, split on a decoded separator.
 */
package com.cyrovia.md5.adapter;

import app.StringDecoder;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

public class SimpleTwoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public SimpleTwoAdapter(@Nullable List<String> data) {
        super(R.layout.item_simple_two, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        // split uses a regular expression. When no separator is found, the second column gets
        // empty text, and any parts after the second are dropped.
        String[] split = item.split(StringDecoder.decode(new byte[]{-119}, new byte[]{-78, 98}));
        helper.setText(R.id.text1,split[0])
                .setText(R.id.text2,split.length>1?split[1]:"");
    }
}
