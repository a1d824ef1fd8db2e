/*
 * Grid adapter for the source picker: each cell shows a source name and is drawn as selected when
 * that name equals selectedName.
 */
package com.cyrovia.taojushe;

import app.modules.api.ApiViewIds;
import app.modules.api.LayoutIds;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class TjsFromAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    public String selectedName;

    public void setSelectedName(String name) {
        this.selectedName = name;
    }

    public TjsFromAdapter(List<JSONObject> items) {
        super(LayoutIds.layoutSearch, items);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, JSONObject itemData) {

        TextView titleView = viewHolder.getView(ApiViewIds.titleId);

        String name = itemData.optString("name");
        titleView.setText(name);

        // optString never returns null, so this comparison holds even when selectedName is null.
        // Both branches set the state because cells are reused.
        if (name.equals(selectedName)){
            titleView.setSelected(true);
        }else {
            titleView.setSelected(false);
        }
    }

}
