/*
 * Shows filter strings as CheckedTextView rows, with the row at selectedPosition checked; it
 * starts at the first row. convert sets both the checked state and the background resource for
 * every row. setSelectedPosition only records the index, so the caller must refresh the list for
 * the highlight to move.
 */
package com.cyrovia.video.adapter;

import app.res.IconIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import android.widget.CheckedTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public int selectedPosition = 0;

    public FilterAdapter(List<String> data) {
        super(LayoutIds.FILTER_ITEM, data);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, String item) {
        baseViewHolder.setText(ViewIds.FILTER_ITEM_TEXT, item);
        CheckedTextView checkedTextView = baseViewHolder.getView(ViewIds.FILTER_ITEM_TEXT);
        // Both branches set the checked state and the background together, so a recycled view
        // never keeps the look of the row it showed before.
        if (selectedPosition == baseViewHolder.getAdapterPosition()) {
            checkedTextView.setChecked(true);
            checkedTextView.setBackgroundResource(IconIds.iconClose);
        } else {
            checkedTextView.setBackgroundResource(IconIds.iconBack);
            checkedTextView.setChecked(false);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition1) {
        selectedPosition = selectedPosition1;
    }

}
