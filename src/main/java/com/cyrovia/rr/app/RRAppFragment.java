/*
 * Searches by keyword and shows the resulting JSON objects in a three-column grid, with a subclass
 * supplying the first keyword. A search can start from initData, from a StringHolder event
 * received on the main thread, or from pull-to-refresh. The request maps a signed search URL to a
 * list taken from the "data" array when "code" is all zeros, replaces items with it and turns
 * load-more off. The refresh spinner shows on subscribe and hides when the chain ends. Tapping an
 * item opens RrAppDetailActivity with that item as a JSON string.
 */
package com.cyrovia.rr.app;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util.DisplayUtils;
import app.util2.UiUtils;
import com.cyrovia.core.LayoutIds;
import app.remote.api.RrUrls;
import com.cyrovia.core.WidgetIds;
import app.model.StringHolder;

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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RRAppFragment extends BaseFragment {
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RrSearchAdapter searchAdapter;

    public String keyword;
    public int page = 1;
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled rather than
     * replaced.
     */
    public List<JSONObject> items = new LinkedList<>();
    @Override
    public int getLayoutId() {
        return LayoutIds.fragmentRrApp;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // An initial search runs only for a non-empty keyword, and it goes through search(), so
        // the duplicate check applies.
        String initialKeyword = getKeyword();
        if (!TextUtils.isEmpty(initialKeyword)) {
            search(new StringHolder(initialKeyword));
        }
    }

    public abstract String getKeyword();

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this::resetAndLoad);
        searchAdapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Pull-to-refresh clears and reloads the same keyword directly, skipping the duplicate check
     * in search().
     */
    private void resetAndLoad() {
        page = 1;
        items.clear();
        searchAdapter.notifyDataSetChanged();
        loadSearchResults(keyword);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        JSONObject webItem = searchAdapter.getItem(i);
        Intent intent = new Intent(getActivity(), RrAppDetailActivity.class);
        // The detail screen receives the whole item as a string under the "json" extra.
        intent.putExtra("json", webItem.toString());
        startActivity(intent);
    }

    @Override
    public void initView() {
        // Returns once the views are already found, so a repeat call adds no second decoration or
        // adapter.
        if (refreshLayout != null) {
            return;
        }
        refreshLayout = mRootView.findViewById(WidgetIds.swipeRefresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_green_light);
        recyclerView = mRootView.findViewById(WidgetIds.recyclerView);
        int padding = DisplayUtils.dpToPx(getActivity(), 8.0F);
        recyclerView.setPadding(0, padding, 0, 0);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        setupDecoration(recyclerView);
        searchAdapter = new RrSearchAdapter(items);
        recyclerView.setAdapter(searchAdapter);
        // Binds the adapter to this RecyclerView, which the later setEmptyView and load-more calls
        // work against.
        searchAdapter.bindToRecyclerView(recyclerView);
    }

    public void setupDecoration(RecyclerView recyclerView) {
        int spacing = DisplayUtils.dpToPx(getActivity(), 4.0F);
        GridItemDecoration itemDecoration = new GridItemDecoration.GridBuilder(getActivity())
                .color(android.R.color.transparent)
                .setSpacing(spacing, spacing)
                .setDividerHeight(spacing)
                .setSkipFirstRow(false)
                .setIncludeEdge(true)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
    }

    public final void loadSearchResults(String keyword) {
        try {
            Observable.just(keyword)
                    .map(kw -> {
                        String url = RrUrls.signUrl(RrUrls.searchUrl(kw));
                        List<JSONObject> results = new ArrayList<>();
                        JSONObject webResult = new JSONObject(url);
                        // Any run of zeros, such as "0" or "000", counts as success; a missing
                        // code gives an empty string, which fails the match and yields an empty
                        // list.
                        if (webResult.optString("code").matches("0+")) {
                            JSONArray array = webResult.optJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                results.add(array.getJSONObject(i));
                            }
                        }
                        return results;
                    })
                    .compose(RxLifecycleUtils.lifecycleTransformer(this))
                    .doOnSubscribe(this::showRefresh)
                    .doFinally(this::hideRefresh)
                    .subscribe(new BaseObserver<List<JSONObject>>(null) {
                        @Override
                        public void showError(String typeCode, String msg, boolean showMsg) {
                            UiUtils.showShortToast(msg);
                        }

                        @Override
                        public void onSuccess(List<JSONObject> jsonObjects) {
                            // Only a non-empty result replaces items; otherwise the empty view is
                            // shown over whatever items holds, which the callers have already
                            // cleared.
                            if (jsonObjects != null && jsonObjects.size() > 0) {
                                items.clear();
                                items.addAll(jsonObjects);
                                searchAdapter.setNewData(items);
                            } else {
                                searchAdapter.setEmptyView(LayoutIds.emptyView, recyclerView);
                            }
                            // Results are not paginated, so load-more is disabled and ended after
                            // every success.
                            searchAdapter.setEnableLoadMore(false);
                            searchAdapter.loadMoreEnd();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    private void showRefresh(Disposable disposable) throws Exception {
        refreshLayout.setRefreshing(true);
    }

    private void hideRefresh() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(StringHolder holder) {
        // The same keyword is ignored only while results are shown, so repeating it after an empty
        // result searches again.
        if (keyword != null) {
            if (keyword.equals(holder.getValue()) && items.size() > 0) {
                return;
            }
        }
        keyword = holder.getValue();
        page = 1;
        items.clear();
        searchAdapter.notifyDataSetChanged();
        loadSearchResults(keyword);
    }
}
