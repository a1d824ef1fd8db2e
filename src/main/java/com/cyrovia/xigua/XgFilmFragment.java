/*
 * Lists albums of one fixed channel in a three-column grid, 18 per page, and opens
 * XgDetailActivity with the tapped item's JSON. page is the shared cursor: refresh sets it to 1,
 * load-more increments it before calling loadFilms, fetchFilms reads it on the IO thread,
 * onFilmsLoaded clears items only for page 1, and onFilmsFailed steps it back after a failed later
 * page. Results arrive on the main thread, where the adapter and refresh spinner are updated.
 */
package com.cyrovia.xigua;

import app.mvp.BasePresenter;
import app.util.DisplayUtils;
import app.res.ViewIds;
import app.video.xigua.Ids;
import app.api2.IxiguaApi;
import app.video.xigua.Layouts;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.GridItemDecoration;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XgFilmFragment extends BaseFragment {

    public XgListAdapter adapter;
    /**
     * Handed to the adapter in initView and cleared when a first-page result arrives.
     */
    public List<JSONObject> items = new LinkedList<>();
    /**
     * One-based page number sent with each request.
     */
    public int page = 1;
    public boolean isLoading = false;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    private void refresh() {
        page = 1;
        loadFilms();
    }

    private void loadNextPage() {
        page += 1;
        loadFilms();
    }

    /**
     * Uses the adapter field rather than the parameter and passes the whole item JSON as a string
     * extra for XgDetailActivity.handleIntent to parse.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        JSONObject json = (JSONObject) this.adapter.getItem(position);
        Intent itemIntent = new Intent(getActivity(), XgDetailActivity.class);
        itemIntent.putExtra("json", json.toString());
        startActivity(itemIntent);
    }

    /**
     * Runs on the IO scheduler. On any failure no list is emitted, only the error, so
     * onFilmsLoaded is not called.
     */
    private void fetchFilms(ObservableEmitter<List<JSONObject>> e) throws Exception {
        List<JSONObject> entities = new LinkedList<>();
        try {
            IxiguaApi api = new IxiguaApi();
            long channelId = 301L;
            int count = 18;
            // Channel 301 and 18 items per request are fixed; only page changes between calls.
            String body = api.fetchAlbums(channelId, page, count);
            JSONObject jsonObject = new JSONObject(body);
            // A missing data object or albumList throws here and is reported through onError like
            // a network failure.
            JSONArray array = jsonObject.optJSONObject("data")
                    .optJSONArray("albumList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                entities.add(item);
            }
            e.onNext(entities);
        } catch (Exception exc) {
            exc.printStackTrace();
            e.onError(exc);
            return;
        }
        e.onComplete();
    }

    private void onFilmsLoaded(List<JSONObject> objects) throws Exception {
        refreshLayout.setRefreshing(false);
        if (objects.size() > 0) {
            // A first-page result replaces the list; later pages append to it.
            if (page == 1) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
            adapter.addData(objects);
        }
        // An empty page tells the adapter there are no more pages, which ends load-more; otherwise
        // it is marked ready for the next page.
        if (objects.size() == 0) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void onFilmsFailed(Throwable t) {
        t.printStackTrace();
        refreshLayout.setRefreshing(false);
        // Stepping back makes the next load-more request the same page again; a failed first page
        // only stops the spinner.
        if (page > 1) {
            page -= 1;
            adapter.loadMoreFail();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return Layouts.xgFilmList;
    }

    @Override
    public void initView() {
        // Does nothing once refreshLayout is set, so a repeated call keeps the current adapter and
        // its data.
        if (refreshLayout != null) {
            return;
        }
        refreshLayout = mRootView.findViewById(ViewIds.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        recyclerView = mRootView.findViewById(Ids.filmRecycler);
        // 4 dp in pixels serves as both item spacing and edge spacing.
        int d4 = DisplayUtils.dpToPx(getActivity(), 4.0F);
        GridItemDecoration decoration = new GridItemDecoration.GridBuilder(getActivity())
                .color(android.R.color.transparent)
                .setSpacing(d4, d4)
                .setEdgeSpacing(d4)
                .setSkipFirstRow(false)
                .setShowLastLine(true)
                .build();
        recyclerView.addItemDecoration(decoration);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        adapter = new XgListAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(this::refresh);
        adapter.setOnLoadMoreListener(this::loadNextPage, recyclerView);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void initData() {
        loadFilms();
    }

    public final void loadFilms() {
        // Only the first page shows the pull-to-refresh spinner; later pages rely on the adapter's
        // load-more footer.
        if (page == 1) {
            refreshLayout.setRefreshing(true);
        }
        Observable.create(this::fetchFilms)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFilmsLoaded, this::onFilmsFailed, () -> {

                });
    }
}
