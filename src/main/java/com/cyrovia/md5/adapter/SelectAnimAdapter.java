/*
 * A single-choice list of names with checkboxes, in which only the row at selectedPosition is
 * checked; the field starts at 0, so the first row is checked by default.
 */
package com.cyrovia.md5.adapter;

import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;

import java.util.List;

public class SelectAnimAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public int selectedPosition=0;
    public SelectAnimAdapter(@Nullable List<String> data) {
        super(R.layout.item_select_anim,data);
    }
    @Override
    public void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.nameTv,item);
        CheckBox checkBox=helper.getView(R.id.checkbox);
        // The adapter position counts any header views BaseQuickAdapter holds, so selectedPosition
        // must use the same numbering.
        int adapterPosition = helper.getAdapterPosition();
        if (adapterPosition == selectedPosition) {
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
    }
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition=selectedPosition;
        // The full refresh rebinds every visible row, which clears the old check and sets the new
        // one. A value outside the list leaves every box unchecked.
        notifyDataSetChanged();
    }
}
