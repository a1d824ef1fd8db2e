/*
 * Searches an iQiyi endpoint for a keyword that arrives over EventBus and lists the album results
 * that pass a channel filter. search and pull-to-refresh both reset to page 1, clear the shared
 * results list and call loadSearch. loadSearch fetches and filters the results in an Rx chain,
 * then appends them to the list backing the adapter. Tapping a result builds a BajieBean and an
 * episode list, then opens the detail screen through an intent action inside this app's package.
 */
package com.cyrovia.video.fragment;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util.DisplayUtils;
import app.util.HttpUtils;
import app.util2.UiUtils;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.model.StringHolder;
import app.source.model.ApiConstants;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.LinearItemDecoration;
import com.cyrovia.video.adapter.QySearchAdapter;
import com.cyrovia.rr.BajieBean;
import com.cyrovia.video.model.entity.DetailSerieEntity;

import org.greenrobot.eventbus.Subscribe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class QiYiSearchFrag extends BaseFragment {
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public String keyword;
    public int page=1;
    public QySearchAdapter adapter;
    /**
     * Backs the adapter directly; it is cleared before each new search and appended to on success.
     */
    public List<JSONObject> results = new LinkedList<>();

    @Override
    public int getLayoutId() {
        return LayoutIds.frag_qiyi_search;
    }

    @Override
    public void initListener() {
        // Pull-to-refresh reruns the current keyword from page 1.
        refreshLayout.setOnRefreshListener(() -> resetSearch());
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    private void resetSearch() {
        page = 1;
        results.clear();
        adapter.notifyDataSetChanged();
        loadSearch();
    }

    @Override
    public void initData() {

    }

    @Override
    public app.mvp.BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // Returns early on repeated calls, so views are looked up and the adapter created only
        // once, bound to the same results list.
        if (refreshLayout != null)
            return;
        refreshLayout = mRootView.findViewById(ViewIds.swipe_refresh);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        recyclerView = mRootView.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QySearchAdapter(results);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(LayoutIds.layout_empty, recyclerView);

        float padding = DisplayUtils.dpToPx(getActivity(), 8.0F);
        RecyclerView.ItemDecoration itemDecorationVertical = new LinearItemDecoration.LinearBuilder(getActivity())
                .setPadding((int) padding)
                .setDividerSize(1.0F)
                .setColor(Color.LTGRAY)
                .setIncludeLastDivider(false)
                .build();
        recyclerView.addItemDecoration(itemDecorationVertical);
    }

    @Override
    public void showMsg(String tag, String text) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(StringHolder holder) {
        keyword = holder.getValue();
        page = 1;
        results.clear();
        adapter.notifyDataSetChanged();
        loadSearch();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    public final void loadSearch() {
        try {
            // The keyword is URL-encoded as UTF-8. A null keyword throws here, the catch stops
            // the spinner, and nothing loads.
            String qiyi_search_url = String.format(ApiConstants.IQIYI_SEARCH_URL, URLEncoder.encode(keyword, "utf-8"));
            // The map step fetches and filters the results, and the lifecycle transformer ties the
            // chain to this fragment. The spinner appears on subscribe, and doFinally hides it
            // after either success or error.
            Observable.just(qiyi_search_url)
                    .map(url -> fetchResults(url))
                    .compose(RxLifecycleUtils.lifecycleTransformer(QiYiSearchFrag.this))
                    .doOnSubscribe(disposable -> showLoading2(disposable))
                    .doFinally(() -> hideLoading2())
                    .subscribe(new BaseObserver<LinkedList<JSONObject>>(null) {
                        @Override
                        public void showError(String msg, String code, boolean code2) {
                            UiUtils.showShortToast(code);
                        }

                        @Override
                        public void onSuccess(LinkedList<JSONObject> result) {
                            if (result != null && result.size() > 0) {
                                results.addAll(result);
                                adapter.notifyDataSetChanged();
                            }
                            // Calls the onResultsReady hook when there are results or an empty
                            // view is set; the hook does nothing here.
                            if (results.size() != 0 || adapter.getEmptyViewCount() != 0) {
                                onResultsReady(adapter);
                            }
                            refreshLayout.requestFocus();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }
    }

    private LinkedList<JSONObject> fetchResults(String search_url) throws Exception {
        return parseSearchResults(search_url);
    }

    /**
     * Keeps a docinfo only when its albumDocInfo channel is one of the listed categories followed
     * by a comma and more text, and videoDocType is 1. For example, "电视剧,2" passes but "电视剧"
     * fails. Any exception, such as missing docinfos or bad JSON, is printed and the items
     * collected so far are returned.
     */
    public final LinkedList<JSONObject> parseSearchResults(String search_url) {
        LinkedList<JSONObject> data = new LinkedList<>();
        try {
            String response = HttpUtils.getCached(search_url, true);
            JSONObject jsonObj = new JSONObject(response);
            JSONArray docinfos = jsonObj.optJSONArray("docinfos");
            for (int i = 0; i < docinfos.length(); i++) {
                JSONObject result = docinfos.getJSONObject(i);
                JSONObject albumInfo = result.optJSONObject("albumDocInfo");
                int videoDocType = albumInfo.optInt("videoDocType");
                String channel = albumInfo.optString("channel");
                if (channel.matches("(电影|电视剧|综艺|动漫|网络电影|少儿|儿童|纪录片),.+")
                                && videoDocType == 1)
                    data.add(result);
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void showLoading2(Disposable disposable) throws Exception {
        // page stays 1 in this code, so every load shows the spinner.
        if (page == 1) {
            refreshLayout.setRefreshing(true);
        }
    }

    private void hideLoading2() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    public void onResultsReady(QySearchAdapter adapter) {

    }

    /**
     * Uses qipu_id as the album id when it is present and differs from albumId.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        JSONObject adItem = this.adapter.getItem(position);
        JSONObject baseItem = adItem.optJSONObject("albumDocInfo");
        String albumId = baseItem.optString("albumId");
        String qipId = baseItem.optString("qipu_id");
        if (!TextUtils.isEmpty(qipId))
            if (!TextUtils.equals(albumId, qipId))
                albumId = qipId;
        String channel = baseItem.optString("channel");
        String title = QySearchAdapter.extractTitle(adItem);
        Intent intent = new Intent("com.cyrovia.video.iqiyi.detail");
        intent.setPackage(getActivity().getPackageName());
        BajieBean bajieBean = new BajieBean();
        // The filter guarantees text after a comma, so arr[1] exists; for "电视剧,2" the cid is "2".
        String[] arr = channel.split(",");
        String cid = arr[1];
        bajieBean.setVod_server(baseItem.optString("siteId"));
        bajieBean.setVod_cid(cid);
        bajieBean.setVod_id(albumId);
        bajieBean.setVod_name(title);
        bajieBean.setVod_url(baseItem.optString("albumLink"));
        bajieBean.setVod_pic(baseItem.optString("albumVImage"));
        bajieBean.setVod_actor(baseItem.optString("star"));
        bajieBean.setVod_continu(baseItem.optString("score"));
        bajieBean.setVod_type(baseItem.optString("region"));
        bajieBean.setVod_director(baseItem.optString("director"));
        bajieBean.setVod_content(baseItem.optString("description"));
        bajieBean.setVod_total(baseItem.optInt("itemTotalNumber"));

        // Episodes are attached only when videoinfos exists.
        JSONArray jsonArray = baseItem.optJSONArray("videoinfos");
        if (jsonArray != null) {
            ArrayList detailSeries = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject m = jsonArray.optJSONObject(i);
                String s = m.optString("itemTitle");
                if (s != null)
                    s = s.replaceFirst(Pattern.quote(title) + "_?", "");
                // For channels other than variety shows, the label is replaced by itemNumber.
                if (!channel.contains("综艺"))
                    s = m.optString("itemNumber");
                DetailSerieEntity item = new DetailSerieEntity(s, m.optString("itemLink"), m.optString("itemHImage"));
                item.setTag(m.optString("year"));
                detailSeries.add(item);
            }
            intent.putExtra("videoinfos", detailSeries);
        }
        intent.putExtra("entity", bajieBean);
        startActivity(intent);
    }

}
