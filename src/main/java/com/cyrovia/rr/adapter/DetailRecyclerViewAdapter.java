/*
 * Binds a list of strings to rows, writing each string into the title view and marking the text
 * view selected only in the row whose adapter position equals selectedPosition.
 */
package com.cyrovia.rr.adapter;

import com.cyrovia.core.LayoutIds;
import com.cyrovia.core.WidgetIds;
import app.res.ViewIds;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DetailRecyclerViewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * -1 matches no adapter position, so no row starts selected.
     */
    public int selectedPosition = -1;

    public DetailRecyclerViewAdapter(List<String> data) {
        super(LayoutIds.itemDetail, data);
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(ViewIds.text);
        helper.setText(WidgetIds.title, item);
        if (helper.getAdapterPosition() == selectedPosition) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    /**
     * Only stores the value; the caller must notify the adapter before rows show the change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
