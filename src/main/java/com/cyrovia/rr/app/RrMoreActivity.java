/*
 * Shows every entry of one section in a three-column grid and opens the detail screen for a tapped
 * entry. handleIntent stores the "json" array text and the "title" from the intent, and initView
 * sets up the grid with an empty adapter. initData then parses json into ListEntity items for that
 * adapter, so json must be set before initData runs, and initListener routes item clicks to
 * onItemClick.
 */
package com.cyrovia.rr.app;

import app.mvp.BasePresenter;
import app.remote.api.LayoutIds;
import app.remote.api.ViewIds;
import app.util.DisplayUtils;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.qunxun.baselib.utils.GridItemDecoration;
import com.cyrovia.rr.adapter.MoreFilmAdapter;
import com.cyrovia.md5.app.video.ListEntity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * des: more activity
 */
public class RrMoreActivity extends BaseMvpActivity {
    /**
     * Array text of section entries passed by RrHomeFragment's header click; each element is read
     * for coverUrl, title, score and dramaId.
     */
    public String json;
    /**
     * Set from the intent, then overwritten with the clicked entry's title in onItemClick.
     */
    public String title;
    public RecyclerView recyclerView;
    public MoreFilmAdapter adapter;

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activityRrMore;
    }

    @Override
    public void handleIntent(Intent intent) {
        json = intent.getStringExtra("json");
        title = intent.getStringExtra("title");
    }

    @Override
    public void initView() {
        recyclerView = findViewById(ViewIds.recyclerView);
        recyclerView.setBackgroundColor(0xffffffff);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Six dp converted to pixels and used for the horizontal, vertical and outer edge gaps, so
        // outermost cells get the same spacing as inner ones.
        int spacing = DisplayUtils.dpToPx(this, 6.0F);
        GridItemDecoration.GridBuilder builder = new GridItemDecoration.GridBuilder(this)
                .color(android.R.color.transparent)
                .setSpacing(spacing, spacing)
                .setEdgeSpacing(spacing)
                .setShowLastLine(false)
                .setIncludeEdge(true);
        recyclerView.addItemDecoration(builder.build());

        // Starts empty; initData fills it through setNewData.
        adapter = new MoreFilmAdapter(new LinkedList<>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        try {
            JSONArray jsonArray = new JSONArray(json);
            List<ListEntity> list = new LinkedList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ListEntity listEntity = new ListEntity();
                // coverUrl maps to thumb, score to tag and dramaId to link; optString gives an
                // empty string for a missing key.
                listEntity.setThumb(object.optString("coverUrl"));
                listEntity.setTitle(object.optString("title"));
                listEntity.setTag(object.optString("score"));
                listEntity.setLink(object.optString("dramaId"));
                list.add(listEntity);
            }
            adapter.setNewData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ListEntity listEntity = this.adapter.getItem(position);
        title = listEntity.getTitle();
        try {
            JSONObject jsonObject = new JSONObject();
            // Rebuilds the id/title/cover JSON that RrHomeFragment.openDetail also sends, taking
            // the values from the entity's link, title and thumb.
            jsonObject.put("id", listEntity.getLink());
            jsonObject.put("title", title);
            jsonObject.put("cover", listEntity.getThumb());
            Intent intent = new Intent(this, RrAppDetailActivity.class);
            intent.putExtra("json", jsonObject.toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
