/*
 * Shows filter labels as checkable text cells with one highlighted choice. The row whose adapter
 * position equals selectedPosition is checked and gets the second background, and every other row
 * is unchecked and gets the first.
 */
package com.cyrovia.rr;

import android.widget.CheckedTextView;

import app.remote.api.LayoutResIds;
import app.remote.api.MenuResIds;
import app.remote.api.ViewIds;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public int selectedPosition;

    public FilterAdapter(List<String> data) {
        super(LayoutResIds.itemFilter, data);
        selectedPosition = 0;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(ViewIds.filterText, item);
        CheckedTextView checked = helper.getView(ViewIds.filterText);
        if (selectedPosition == helper.getAdapterPosition()) {
            checked.setChecked(true);
            checked.setBackgroundResource(MenuResIds.idSecond);
        } else {
            checked.setBackgroundResource(MenuResIds.idFirst);
            checked.setChecked(false);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index. Rows restyle when they are next bound, so callers refresh the adapter
     * after changing it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
