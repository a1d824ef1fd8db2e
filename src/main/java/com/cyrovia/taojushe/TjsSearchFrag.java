/*
 * Runs a keyword video search and lists the matches in a pull-to-refresh RecyclerView. An EventBus
 * StringHolder event sets the keyword, empties the list and calls loadData. loadData fetches and
 * filters results through parseVideoList, appends them to the shared items list and shows the
 * spinner while doing so. Tapping a row opens TjsDetailActivity with that row's JSON.
 */
package com.cyrovia.taojushe;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util.DisplayUtils;
import app.util.SensitiveWordFilter;
import app.util2.UiUtils;
import app.api.VideoApi;
import app.video.module.R;
import app.model.StringHolder;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.LinearItemDecoration;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TjsSearchFrag  extends BaseFragment {

    public int pageIndex = 1;
    public String keyword;
    /**
     * Shared by reference with the adapter built in initView, so every in-place change here must
     * be followed by notifyDataSetChanged.
     */
    public List<JSONObject> items = new LinkedList<>();
    public RecyclerView recyclerView;
    public TjsAdapter adapter;
    public SwipeRefreshLayout refreshLayout;


    @Override
    public int getLayoutId() {
        return R.layout.frag_comic_search;
    }

    @Override
    public void initListener() {
        //刷新
        refreshLayout.setOnRefreshListener(this::reload);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Clears the list before fetching so pull-to-refresh replaces rows instead of appending,
     * reusing the current keyword, which is null until the first search event.
     */
    private void reload(){
        pageIndex = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * The adapter parameter shadows the field, so the row is read through this.adapter; the whole
     * object travels to the detail screen as the "json" string extra.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        JSONObject obj = this.adapter.getItem(position);
        Intent intent  = new Intent(getActivity(),TjsDetailActivity.class);
        intent.putExtra("json",obj.toString());
        startActivity(intent);
    }

    private LinkedList<JSONObject> fetchPage(String keyword) throws Exception {
        return parseVideoList(keyword);
    }

    private void showRefreshing(Disposable disposable) throws Exception {
        // reload and search both reset pageIndex to 1 first, so both of them show the spinner.
        if(pageIndex==1){
            refreshLayout.setRefreshing(true);
        }
    }

    private void hideRefreshing() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // A bound refreshLayout means the views already exist; returning early avoids creating a
        // second adapter over the same list and stacking another divider decoration.
        if (refreshLayout != null) {
            return;
        }

        refreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        recyclerView = mRootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TjsAdapter(this.items);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_load_more,recyclerView);

        // Converts 8dp to pixels; at a density of 2.0 this gives 16, truncated to int for the
        // padding.
        float padding = DisplayUtils.dpToPx(getActivity(), 8.0F);

        LinearItemDecoration decoration = new LinearItemDecoration.LinearBuilder(getActivity())
                .setPadding((int) padding)
                .setDividerSize(1.0F)
                .setColor(Color.LTGRAY)
                .setIncludeLastDivider(false)
                .build();
        recyclerView.addItemDecoration(decoration);
    }

    public final void loadData() {
        try {
            // doFinally hides the spinner whether the fetch succeeds, fails or is disposed, and
            // the lifecycle transformer ties the subscription to this fragment.
            Observable.just(keyword).map(s -> fetchPage(s)).compose(RxLifecycleUtils.lifecycleTransformer(this)).doOnSubscribe(disposable -> showRefreshing(disposable)).doFinally(() -> hideRefreshing()).subscribe(new BaseObserver<LinkedList<JSONObject>>(null) {
                        @Override
                        public void showError(String code, String msg, boolean show) {
                            UiUtils.showShortToast(msg);
                        }

                        @Override
                        public void onSuccess(LinkedList<JSONObject> feed) {

                            //添加到容器
                            if (feed != null && feed.size() > 0) {
                                items.addAll(feed);
                                adapter.notifyDataSetChanged();
                            }
                            if (items.size() != 0 || adapter.getEmptyViewCount() != 0) {
                                onDataLoaded(adapter);
                            }
                            refreshLayout.requestFocus();
                        }

                    });

        } catch (Exception e) {
            // Catches only failures thrown while building or subscribing the chain, so the spinner
            // is cleared here as well.
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Empty hook for subclasses, called after a load when rows or an empty view are present.
     */
    public void onDataLoaded(TjsAdapter adapter){

    }

    /**
     * Delivered on the main thread because it mutates the list and the adapter; each keyword
     * restarts from page one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(StringHolder event){
        keyword = event.getValue();
        pageIndex = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * Never throws: any exception, including a missing "data" object, is logged and the entries
     * gathered before it are returned.
     */
    public final LinkedList<JSONObject> parseVideoList(String kw){
        // This local list shadows the items field, so parsing never touches the displayed rows
        // directly.
        LinkedList<JSONObject> items = new LinkedList();
        try {
            VideoApi videoApi = new VideoApi();
            JSONObject jsonObject = videoApi.search(kw);
            if (jsonObject != null) {
                JSONArray list = jsonObject.optJSONObject("data").optJSONArray("list");
                if (list != null) {
                    for (int i = 0;i<list.length();i++){
                        JSONObject obj = list.optJSONObject(i);
                        String title = obj.optString("video_name");
                        // Drops any entry whose video_name holds a sensitive word.
                        if (!SensitiveWordFilter.getInstance().containsSensitiveWord(title)) {
                            items.add(obj);
                        }

                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return items;
    }


    @Override
    public BasePresenter createPresenter() {
        // No presenter; the fragment calls VideoApi itself.
        return null;
    }

    @Override
    public void showMsg(String title, String msg) {

    }

    @Override
    public boolean useEventBus() {
        // Opts into EventBus so search receives StringHolder events.
        return true;
    }
}
