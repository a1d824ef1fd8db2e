/*
 * Runs a keyword search against a remote video API and shows the results in a three-column grid. A
 * keyword arrives either from the subclass at start-up or as an EventBus StringHolder event. Each
 * search clears the shared item list and runs the fetch inside an Rx chain that drives the refresh
 * spinner. The JSON response is filtered down to entries whose album is labelled free. Tapping a
 * result opens the detail screen with that entry's JSON passed as a string extra. Pull-to-refresh
 * repeats the current keyword.
 */
package com.cyrovia.xigua;

import app.mvp.BasePresenter;
import app.util.DisplayUtils;
import app.util.HttpUtils;
import app.util.SecureHttpClient;
import app.util2.UiUtils;
import app.model.StringHolder;
import app.shared.res.LayoutIds;
import app.shared.res.ViewIds;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.GridItemDecoration;

import okhttp3.Headers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply only the initial keyword. Layout, fetching and display are fixed here.
 */
public abstract class XgSearchFrag extends BaseFragment {

    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public XgSearchAdapter adapter;
    public String keyword;
    public int page = 1;
    /**
     * The adapter is built over this exact list, so clearing or filling it changes what the grid
     * shows once the adapter is notified.
     */
    public List<JSONObject> items = new LinkedList<>();

    /**
     * May return null or empty, in which case no search starts until an event arrives.
     */
    public abstract String getKeyword();

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.FRAGMENT_SEARCH;
    }
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // A non-null layout means the views were already set up, so a repeat call returns early
        // instead of looking them up again and replacing the adapter.
        if (refreshLayout != null) {
            return;
        }
        refreshLayout = mRootView.findViewById(ViewIds.REFRESH_LAYOUT);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        recyclerView = mRootView.findViewById(ViewIds.RECYCLER_VIEW);
        // The 3 is the column count of the results grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        addGridDecoration(recyclerView);
        adapter = new XgSearchAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
    }

    public void addGridDecoration(RecyclerView recyclerView) {
        // The same 4dp value is used for the spacing in both directions and for the divider
        // height, with edges included so outer cells get padding too.
        int space = DisplayUtils.dpToPx(getActivity(), 4.0F);
        GridItemDecoration gridItemDecoration = new GridItemDecoration
                .GridBuilder(getActivity())
                .color(android.R.color.transparent)
                .setSpacing(space, space)
                .setDividerHeight(space)
                .setSkipFirstRow(false)
                .setIncludeEdge(true)
                .build();
        recyclerView.addItemDecoration(gridItemDecoration);
    }

    @Override
    public void initData() {
        String keyword = getKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            search(new StringHolder(keyword));
        }
    }

    @Override
    public void initListener() {
        // initView must have run first, because both refreshLayout and adapter are created there.
        refreshLayout.setOnRefreshListener(this::refresh);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    /**
     * Delivered on the main thread because it clears the list and notifies the adapter directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void search(StringHolder keywordHolder) {
        // The request is skipped only when the same keyword already has results; a repeat keyword
        // whose last search came back empty is fetched again.
        if (keyword != null && keyword.equals(keywordHolder.getValue()) && items.size() > 0) {
            return;
        }
        keyword = keywordHolder.getValue();
        page = 1;
        items.clear();
        // Notifying the adapter right after clearing keeps it in step with the shared list before
        // the new request starts.
        adapter.notifyDataSetChanged();
        loadData(keyword);
    }

    private void refresh() {
        page = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        loadData(keyword);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from the fragment's own adapter field, because the lambda parameter of
        // the same name shadows it.
        JSONObject item = this.adapter.getItem(position);
        Intent intent = new Intent(getActivity(), XgDetailActivity.class);
        intent.putExtra("json", item.toString());
        startActivity(intent);
    }

    public final void loadData(String key) {
        try {
            // An exception thrown inside the fetch is passed to the observer's error path by
            // RxJava, not caught by this try block. doOnSubscribe shows the spinner. doFinally
            // hides it whether the stream completes, fails or is disposed.
            Observable.just(key).map(k -> fetchSearchResults(k))
                    .compose(RxLifecycleUtils.lifecycleTransformer(this))
                    .doOnSubscribe(disposable -> startRefresh(disposable))
                    .doFinally(() -> stopRefresh())
                    .subscribe(new BaseObserver<List<JSONObject>>(null) {
                        @Override
                        public void showError(String tag, String errorDesc, boolean isNetworkError) {
                            UiUtils.showShortToast(errorDesc);
                        }

                        @Override
                        public void onSuccess(List<JSONObject> response) {
                            if (response != null && response.size() > 0) {
                                // Results replace the list rather than being appended, which
                                // matches the single page the fetch returns.
                                items.clear();
                                items.addAll(response);
                                adapter.setNewData(items);
                            } else {
                                adapter.setEmptyView(LayoutIds.EMPTY_VIEW, recyclerView);
                            }
                            // The fetch takes no page number, so load-more is switched off and
                            // marked as ended after every result.
                            adapter.setEnableLoadMore(false);
                            adapter.loadMoreEnd();
                        }
                    });
        } catch (Exception e) {
            // Only failures while building or subscribing to the chain reach here, so the spinner
            // is stopped by hand.
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    private List<JSONObject> fetchSearchResults(String k) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // The UTF-8 encoded keyword is placed in both the API path and the Referer.
        String key = URLEncoder.encode(k, "utf-8");
        String apiUrl = "https://www.ixigua.com/api/searchv2/lvideo/" + key + "/0?debug_model=true";
        String referer = "https://www.ixigua.com/search/" + key + "/?logTag=594535e3690f17a88cdb&typeIndex=1&tab_name=search";
        // set replaces any existing value, so each header is sent exactly once.
        Headers.Builder headersBuilder = new Headers.Builder()
                .set("Referer", referer)
                .set("User-Agent", SecureHttpClient.clientToken);
        String response = HttpUtils.getWithHeaders(apiUrl, true, headersBuilder.build());
        JSONObject json = new JSONObject(response);
        // The result blocks are nested two levels deep, each level under a key named "data".
        JSONArray data = json.optJSONObject("data").optJSONArray("data");
        // only the first result block is read, and only when it holds long videos
        if (data.length() > 0) {
            JSONObject videoObject = data.getJSONObject(0);
            String type = videoObject.getString("type");
            if (type.equals("lvideo")) {
                // display can be either an array of entries or a single entry. Any other type adds
                // nothing, and an empty list is returned.
                Object displayObject = videoObject.optJSONObject("data").opt("display");
                if (displayObject instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) displayObject;
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        addFreeItem(list, jsonArray.getJSONObject(i));
                    }
                } else if (displayObject instanceof JSONObject) {
                    addFreeItem(list, (JSONObject) displayObject);
                }
            }
        }
        return list;
    }

    /**
     * An entry is kept only when the subscript name of its first album_content item is exactly
     * "免费" (free). Every other label drops the entry.
     */
    public final void addFreeItem(List<JSONObject> list, JSONObject videoObject) throws JSONException {
        JSONArray album = videoObject.optJSONArray("album_content");
        JSONObject albumObject = album.getJSONObject(0);
        String subscript = albumObject.optString("album_subscript_name");
        if (subscript.equals("免费")) {
            list.add(videoObject);
        }
    }

    /**
     * The throws clause matches the RxJava consumer and action signatures, so the method can be
     * passed as a method reference or lambda in the chain.
     */
    private void startRefresh(Disposable disposable) throws Exception {
        refreshLayout.setRefreshing(true);
    }

    private void stopRefresh() throws Exception {
        refreshLayout.setRefreshing(false);
    }
}
