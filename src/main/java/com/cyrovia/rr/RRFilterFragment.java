/*
 * Shows a three-column grid of BajieBean items below a header that holds three horizontal filter
 * lists for category, region and genre. Picking a filter sets page to 1 and reloads, while the
 * adapter's load-more callback raises page and loads again. loadData reads the selected position
 * of each filter list and fetches that page from RrDataSource, then either replaces the grid's
 * contents on page 1 or appends to it on later pages. initView must run before loadData, because
 * loadData reads the filter adapters that initView attaches.
 */
package com.cyrovia.rr;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util.DisplayUtils;
import com.cyrovia.core.LayoutIds;
import app.remote.api.RrDataSource;
import com.cyrovia.core.WidgetIds;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.GridItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RRFilterFragment extends BaseFragment {

    public RecyclerView mainRecycler;
    public RecyclerView categoryRecycler;
    public RecyclerView regionRecycler;
    public RecyclerView genreRecycler;

    public BajieListAdapter bajieAdapter;

    /**
     * Backing list handed to the adapter; page-1 results are copied into this same list in place,
     * so the adapter sees them after notifyDataSetChanged.
     */
    public List<BajieBean> beans = new ArrayList<>();

    /**
     * The index a user picks in each name array is what goes to fetchSeasons as category, region
     * or genre; for example, the second entry gives 1.
     */
    public String[] categoryNames = {"全部", "电影", "电视剧", "综艺", "纪录片", "动漫"};
    public static String[] typeCodes = {"all", "movie", "series", "veriety", "documentary", "cartoon"};
    public static String[] regionNames = {"全部", "美剧", "韩剧", "日剧", "英剧", "国产剧"};
    public static String[] regionCodes = {"all", "usk", "kr", "jp", "uk", "chn"};
    public static String[] genreNames = {"全部", "剧情", "喜剧", "动作", "爱情", "犯罪", "战争", "恐怖"};
    public static String[] genreCodes = {"all", "plot", "comedy", "action", "love", "crime", "war", "terror"};

    /**
     * One-based page number; it also picks the merge mode, where 1 replaces the grid and anything
     * higher appends to it.
     */
    public int page = 1;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragmentRrFilter;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {
        loadData();
    }

    @Override
    public void initListener() {
        bajieAdapter.setOnLoadMoreListener(this::loadNextPage, mainRecycler);
        bajieAdapter.setOnItemLongClickListener(this::onItemLongClick);
    }

    /**
     * Increments before loading, so after page 1 the next request asks for page 2.
     */
    private void loadNextPage() {
        page++;
        loadData();
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int i) {
        BajieBean bean = bajieAdapter.getItem(i);
        Log.e("RRFilterFragment", "onItemLongClick: " + bean.getVod_name() + "," + bean.getVod_id());
        return true;
    }

    @Override
    public void initView() {
        mainRecycler = mRootView.findViewById(WidgetIds.recyclerView);
        int spacing = DisplayUtils.dpToPx(getActivity(), 4.0F);
        // The first row holds the filter header added at the end of this method, which is why this
        // decoration skips it.
        GridItemDecoration itemDecoration = new GridItemDecoration.GridBuilder(getActivity())
                .color(android.R.color.transparent)
                .setSpacing(spacing, spacing)
                .setDividerHeight(spacing)
                .setSkipFirstRow(true)
                .setIncludeEdge(true)
                .build();
        mainRecycler.addItemDecoration(itemDecoration);
        bajieAdapter = new BajieListAdapter(beans);
        // Keeps the filter header visible while the empty view is shown, so filters can still be
        // changed after an empty result.
        bajieAdapter.setHeaderFooterEmpty(true, false);
        GridLayoutManager groupLayoutManager = new GridLayoutManager(getActivity(), 3);
        mainRecycler.setLayoutManager(groupLayoutManager);
        mainRecycler.setAdapter(bajieAdapter);

        View headerView = LayoutInflater.from(getActivity()).inflate(LayoutIds.headerRrFilter, null);


        categoryRecycler = headerView.findViewById(WidgetIds.filterCategory);
        regionRecycler = headerView.findViewById(WidgetIds.filterRegion);
        genreRecycler = headerView.findViewById(WidgetIds.filterGenre);
        // Each list gets its own FilterAdapter; loadData casts getAdapter() back to FilterAdapter,
        // so this must happen before any load.
        setupFilterRecycler(categoryRecycler, categoryNames);
        setupFilterRecycler(regionRecycler, regionNames);
        setupFilterRecycler(genreRecycler, genreNames);

        bajieAdapter.addHeaderView(headerView);
    }

    public final void setupFilterRecycler(RecyclerView recyclerView, String[] names) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        FilterAdapter filterAdapter = new FilterAdapter(Arrays.asList(names));
        recyclerView.setAdapter(filterAdapter);
        // The lambda captures filterAdapter, so a click updates the list that was tapped.
        filterAdapter.setOnItemClickListener((adapter1, view, i) -> onFilterSelected(filterAdapter, adapter1, view, i));
    }

    private void onFilterSelected(FilterAdapter filterAdapter, BaseQuickAdapter adapter1, View view, int i) {
        filterAdapter.setSelectedPosition(i);
        // Rebinds every row against the new selection, then resets page so the new results replace
        // the old ones.
        filterAdapter.notifyDataSetChanged();
        page = 1;
        loadData();
    }

    public final void loadData() {
        // Selections are read now and captured by the lambda, so the request uses the filters as
        // they were when this call ran.
        int category = ((FilterAdapter)categoryRecycler.getAdapter()).getSelectedPosition();
        int region = ((FilterAdapter)regionRecycler.getAdapter()).getSelectedPosition();
        int genre = ((FilterAdapter)genreRecycler.getAdapter()).getSelectedPosition();
        Observable.create((ObservableEmitter<List<BajieBean>> e) ->
                requestBajieData(category, region, genre, e))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<List<BajieBean>>(null) {
                    @Override
                    public void onSuccess(List<BajieBean> bajieBeans) {
                        // A null batch is dropped without calling loadMoreComplete or loadMoreEnd.
                        if (bajieBeans == null) {
                            return;
                        }
                        if (page == 1) {
                            beans.clear();
                            beans.addAll(bajieBeans);
                            bajieAdapter.notifyDataSetChanged();
                        } else {
                            bajieAdapter.addData(bajieBeans);
                        }
                        // An empty batch shows the empty view and ends load-more; a non-empty one
                        // completes it, so the next scroll to the end can trigger loadNextPage.
                        if (bajieBeans.size() == 0) {
                            bajieAdapter.setEmptyView(LayoutIds.emptyView, mainRecycler);
                            bajieAdapter.loadMoreEnd();
                        } else {
                            bajieAdapter.loadMoreComplete();
                            if (page == 1) {
                                onLoadFinished();
                            }
                        }
                    }
                });
    }

    public final void onLoadFinished() {
    }

    /**
     * Fetches synchronously and emits one list, then completes; an exception thrown here reaches
     * the observer's error path. It reads the page field when it runs, not when loadData was
     * called.
     */
    private void requestBajieData(int category, int region, int genre, ObservableEmitter<List<BajieBean>> e) throws Exception {
        List<BajieBean> datas = RrDataSource.getInstance().fetchSeasons(category, region, genre, page);
        e.onNext(datas);
        e.onComplete();
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void showMsg(String msg, String type) {

    }
}
