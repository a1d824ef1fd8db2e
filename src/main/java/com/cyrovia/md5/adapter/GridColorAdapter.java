/*
 * Shows one swatch per colour string and marks the selected row with a dark grey background.
 */
package com.cyrovia.md5.adapter;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

/** Colour swatches (colour strings such as #RRGGBB); the selected one is framed. */
public class GridColorAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * -1 means nothing is selected, since no layout position equals it.
     */
    public int selectedPosition = -1;

    public GridColorAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row so the old selection loses its frame and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // one missing the leading #.
        helper.getView(R.id.colorView).setBackgroundColor(Color.parseColor(item));
        helper.itemView.setBackgroundColor(helper.getLayoutPosition() == selectedPosition ? Color.DKGRAY : Color.TRANSPARENT);
    }
}
