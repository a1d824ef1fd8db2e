/*
 * Shows a three-column grid of film sections for one channel, with the channel picked from a row
 * of tabs placed in the list header. initView builds the tabs and the adapter. initData fetches
 * and parses one page of sections inside an Observable and feeds the shared sections list.
 * initListener wires tab changes, pull-to-refresh and load-more so that each one resets or
 * advances page and then calls initData again. The page, channel and isEnd fields carry state
 * between these calls.
 */
package com.cyrovia.rr.app;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.remote.api.LayoutIds;
import app.remote.api.RrUrls;
import app.remote.api.ViewIds;
import app.lifecycle.RxLifecycleUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.rr.entity.FilmSection;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RrHomeFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public TabLayout tabLayout;
    public RrHomeAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public View headerView;

    /**
     * tabNames and channelCodes are paired by index, so both arrays must keep the same length and
     * order; each tab stores its code as its tag.
     */
    public String[] tabNames = {"美剧", "韩剧", "热门", "英剧", "日剧", "泰剧", "电影"};
    public String[] channelCodes = {"CHANNEL_USK", "CHANNEL_KR", "CHANNEL_INDEX",
            "CHANNEL_UK", "CHANNEL_JP", "CHANNEL_TH", "CHANNEL_MOVIE"};

    public String channel;
    /**
     * Backing list handed to the adapter in initView; page 1 results replace its contents in
     * place, so this field and the adapter must keep referring to the same list.
     */
    public List<FilmSection> sections = new LinkedList<>();
    /**
     * One-based page number sent with the channel; refresh and tab changes reset it to 1, and
     * load-more increments it.
     */
    public int page = 1;
    /**
     * Taken from the response's data.isEnd flag after each fetch and read in onSuccess to tell the
     * adapter whether more pages exist.
     */
    public boolean isEnd = false;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragmentRrHome;
    }

    @Override
    public void initView() {
        refreshLayout = mRootView.findViewById(ViewIds.refreshLayout);
        refreshLayout.setBackgroundColor(0xffffffff);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Shows the spinner right away; the observer's onComplete clears it once the first load
        // ends.
        refreshLayout.setRefreshing(true);

        // Inflated without a parent because the adapter attaches it as its header, so the tabs
        // scroll with the grid.
        headerView = getLayoutInflater().inflate(LayoutIds.headerRrHomeTabs, null);
        tabLayout = headerView.findViewById(ViewIds.tabLayout);

        for (int i = 0; i < tabNames.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabNames[i]).setTag(channelCodes[i]));
        }

        channel = channelCodes[0];
        // The stored "videoModle" preference picks the starting tab: "hanju" selects index 1, and
        // any other value, including the "meiju" default, keeps index 0.
        String videoModel = (String) SPUtil.get("videoModle","meiju");
        if("hanju".equals(videoModel)){
            channel = channelCodes[1];
            // channel is also set directly here, so the first load uses the matching code without
            // relying on a tab listener.
            tabLayout.selectTab(tabLayout.getTabAt(1));
        }

        recyclerView = mRootView.findViewById(ViewIds.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new RrHomeAdapter(sections);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        adapter.bindToRecyclerView(recyclerView);

    }

    @Override
    public void initData() {
        Observable.<List<FilmSection>>create(emitter -> {
            // channelUrl returns the response text for this page and channel, which is parsed
            // below as JSON; empty text yields an empty list.
            String data = RrUrls.channelUrl(page, channel);
            List<FilmSection> list = new LinkedList<>();
            try {
                if (!TextUtils.isEmpty(data)) {

                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject data2 = jsonObject.optJSONObject("data");
                    // Stored on the fragment rather than in the emitted list, so onSuccess reads
                    // it to choose between loadMoreEnd and loadMoreComplete.
                    isEnd = data2.optBoolean("isEnd", false);
                    JSONArray jsonArray = data2.optJSONArray("sections");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            //section id
                            String id = object.optString("id");
                            //section name
                            String name = object.optString("name");
                            //section type
                            String sectionType = object.optString("sectionType");
                            //drama content
                            JSONArray sectionContents = object.optJSONArray("sectionContents");

                            // Together the length checks keep only VIDEO sections with at least
                            // two entries: a section with 1 entry is skipped, and one with 3 is
                            // kept.
                            if (sectionContents != null
                                    && sectionContents.length() != 1
                                    && "VIDEO".equalsIgnoreCase(sectionType)
                                    && sectionContents.length() > 0) {

                                JSONObject jsonObject2 = sectionContents.getJSONObject(0);
                                // Entries that carry their own series each become a separate section
                                if (jsonObject2 != null && jsonObject2.has("series")) {
                                    // Each entry adds a header item with its own title and id,
                                    // followed by one content item holding its series array, so 3
                                    // such entries add 6 items.
                                    for (int j = 0; j < sectionContents.length(); j++) {
                                        JSONObject object2 = sectionContents.getJSONObject(j);

                                        String itemId = object2.optString("id");
                                        String itemTitle = object2.optString("title");
                                        list.add(new FilmSection(true, itemTitle, itemId));
                                        list.add(new FilmSection(object2.optJSONArray("series")));
                                    }

                                } else {
                                    // Otherwise the whole section becomes one header/content pair;
                                    // onItemClick relies on this pairing to find a header's
                                    // content at the next position.
                                    list.add(new FilmSection(true, name, id));
                                    list.add(new FilmSection(sectionContents));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any parse failure is caught above, and the sections collected before it are still
            // emitted, so a partial page can be shown.
            emitter.onNext(list);
            emitter.onComplete();

        }).compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<List<FilmSection>>(this, false) {
                    @Override
                    public void onSuccess(List<FilmSection> list) {
                        if (list != null) {
                            // Page 1 (first load, refresh or tab change) replaces the whole list;
                            // later pages append through addData so earlier rows stay.
                            if (page == 1) {
                                sections.clear();
                                sections.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.addData(list);
                            }
                        }

                        // loadMoreEnd marks that no more data exists, while loadMoreComplete lets
                        // the next scroll to the bottom call loadMore again.
                        if (isEnd) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Stops the spinner started in initView or by pull-to-refresh, after the
                        // base observer's own completion handling.
                        refreshLayout.setRefreshing(false);
                        onLoadFinished();
                    }
                });
    }

    /**
     * Runs after each completed load; its body is empty.
     */
    public final void onLoadFinished() {
    }

    @Override
    public void initListener() {
        // Content items report the clicked JSON object, and openDetail reads only that object.
        adapter.setItemClickListener((object, link, imageUrl) -> openDetail(object, link, imageUrl));
        // Child clicks go to onItemClick, which acts only on header items.
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        // Reaching the end of the grid calls loadMore, which advances page before fetching.
        adapter.setOnLoadMoreListener(() -> loadMore(), recyclerView);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new tab restarts from page 1, so onSuccess replaces the previous channel's
                // items instead of appending to them.
                page = 1;
                // initView sets a tag on every tab; the null check leaves channel unchanged for a
                // tab without one.
                if (tab.getTag() != null) {
                    channel = (String) tab.getTag();
                }

                initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void showMsg(String msg, String state) {
    }

    /**
     * Passes the detail screen a JSON string under "json", built from the clicked object: dramaId
     * becomes id, coverUrl becomes cover, and title is kept; RrMoreActivity.onItemClick sends the
     * same keys.
     */
    private void openDetail(JSONObject object, String detailLink, String imgUrl) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", object.optString("dramaId"));
            jsonObject.put("title", object.optString("title"));
            jsonObject.put("cover", object.optString("coverUrl"));
            Intent intent = new Intent(getActivity(), RrAppDetailActivity.class);
            intent.putExtra("json",jsonObject.toString());
            startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FilmSection filmSection = (FilmSection) this.adapter.getItem(position);
        // Only header items open the more screen. For a header, the next item is its content as
        // built in initData, and that array's text is passed as "json" with the header text as
        // title.
        if (filmSection.isHeader) {
            Bundle bundle = new Bundle();
            bundle.putString("title", filmSection.header);
            bundle.putString("json", ((FilmSection) this.adapter.getItem(position + 1)).t.toString());
            startActivity(RrMoreActivity.class, bundle);
        }
    }

    private void onRefresh() {
        page = 1;
        initData();
    }

    private void loadMore() {
        // Incremented before the fetch, because initData reads page when the Observable runs.
        page++;
        initData();
    }
}
