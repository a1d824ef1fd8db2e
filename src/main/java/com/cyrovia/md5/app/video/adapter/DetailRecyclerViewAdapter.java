/*
 * Binds each DetailSerieEntity to an item_search_detail_grid cell, showing only its title.
 */
package com.cyrovia.md5.app.video.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.video.model.entity.DetailSerieEntity;
import com.szn.xmt.R;

import java.util.List;

public class DetailRecyclerViewAdapter extends BaseQuickAdapter<DetailSerieEntity, BaseViewHolder> {

    public DetailRecyclerViewAdapter(List<DetailSerieEntity> datas) {
        super(R.layout.item_search_detail_grid, datas);
    }

    @Override
    public void convert(BaseViewHolder helper, DetailSerieEntity item) {
        // Only the title is bound, so the layout's other views keep whatever they had.
        helper.setText(R.id.titleTv,item.getTitle());
    }
}
