/*
 * Loads a JSON site configuration from the URL in its arguments, then runs keyword searches
 * against that site and shows the results in a three-column grid. initData fetches the page,
 * extracts the configuration with an Xsoup expression, and stores it in config. A keyword from the
 * hosting SearchActivity or from an EventBus StringHolder then goes through search and
 * requestSearch into fetchPage and parseEntities, and the parsed list replaces the adapter data.
 * Every search call dereferences config, so a search that arrives before the configuration has
 * loaded ends in a caught exception and shows nothing.
 */
package com.cyrovia.md5.fragment;

import app.mvp.BasePresenter;
import app.util.DisplayUtils;
import app.util.SensitiveWordFilter;
import app.util2.UiUtils;
import app.StringDecoder;
import app.util2.HttpUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.GridItemDecoration;
import com.cyrovia.md5.app.video.CommonDetailActivity;
import com.cyrovia.md5.app.video.ListEntity;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.md5.app.video.adapter.ResListAdapter;
import com.szn.xmt.R;

import app.lifecycle.RxLifecycleUtils;
import app.model.StringHolder;
import app.network.BaseObserver;

import org.greenrobot.eventbus.Subscribe;
import org.jsoup.Jsoup;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.codecraft.xsoup.Xsoup;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class SearchFrag2 extends BaseFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Parsed site configuration. It is null until initData's request succeeds, and it is also
     * handed whole to the detail screen on each tap.
     */
    public JSONObject config;
    public ResListAdapter resAdapter;
    public String searchKey;
    public int page = 1;
    /**
     * List given to the adapter when it is created. search clears it before each new query so the
     * old results disappear at once.
     */
    public List<ListEntity> entities = new LinkedList<>();

    /**
     * Pull-to-refresh handler. It repeats the last query, and with no searchKey yet, URLEncoder
     * throws and requestSearch swallows the error.
     */
    private void reload() {
        page = 1;
        requestSearch(searchKey);
    }

    /**
     * Passes the entity, its link, its title and the full configuration JSON, so the detail screen
     * can parse the linked page with the same site rules.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ListEntity item = resAdapter.getItem(position);
        final String url = item.getLink();
        final String title = item.getTitle();
        Intent intent = new Intent(getActivity(), CommonDetailActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), item);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), config.toString());
        startActivity(intent);
    }

    /**
     * Called inside the Rx map. A configuration flag that defaults to false when absent chooses
     * between POST and GET.
     */
    private List<ListEntity> fetchPage(String url) throws Exception {
        boolean isPost = config.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        return parseEntities(url, isPost);
    }

    /**
     * The parameter lists match RxJava's Consumer and Action, so these methods can be passed as
     * method references to doOnSubscribe and doFinally.
     */
    private void showRefreshing(Disposable disposable) throws Exception {
        refreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() throws Exception {
        refreshLayout.setRefreshing(false);
    }

    /**
     * The configuration URL is stored under the same key that initData reads back.
     */
    public static SearchFrag2 newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        SearchFrag2 fragment = new SearchFrag2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 网格间隔
     */
    public void addGridDecoration(RecyclerView recyclerView) {
        // 4 dp converted to pixels serves as horizontal spacing, vertical spacing and divider
        // height, and includeEdge pads the outer border as well.
        int spance = DisplayUtils.dpToPx(getActivity(), 4.0F);
        GridItemDecoration mGhostItemdecoration = new GridItemDecoration.GridBuilder(getActivity())
                .color(android.R.color.transparent)
                .setSpacing(spance, spance)
                .setDividerHeight(spance)
                .setSkipFirstRow(false)
                .setIncludeEdge(true)
                .build();


        recyclerView.addItemDecoration(mGhostItemdecoration);
    }

    /**
     * The three Xsoup selections give parallel lists that are paired by index, and the loop runs
     * over the links list. For example, with 5 links where title 2 is flagged as sensitive, 4
     * entities come back. Any exception, including an index past the end of the titles or images
     * list, stops the loop and returns whatever was collected so far, so the result is never null.
     */
    public final List<ListEntity> parseEntities(String url, boolean isPost) {
        List<ListEntity> entities = new LinkedList<>();
        try {
            String html = isPost ? HttpUtils.postUrlWithQuery(url) : HttpUtils.fetchString(url, true);

            // The second argument of Jsoup.parse is the base URI, which is used to resolve
            // relative links in the page.
            Document document = Jsoup.parse(html, config.getString(StringDecoder.decode(new byte[]{-11, -94, -24, -71}, new byte[]{})));

            JSONObject search = config.getJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            List<String> titles = Xsoup.select(document, search.getString(StringDecoder.decode(new byte[]{}, new byte[]{}))).list();
            List<String> links = Xsoup.select(document, search.getString(StringDecoder.decode(new byte[]{}, new byte[]{}))).list();
            List<String> images = Xsoup.select(document, search.getString(StringDecoder.decode(new byte[]{}, new byte[]{}))).list();


            for (int i = 0; i < links.size(); i++) {
                ListEntity entity = new ListEntity();
                String title = titles.get(i);
                if (SensitiveWordFilter.getInstance().containsSensitiveWord(title)) {
                    continue;
                }
                entity.setTitle(title);
                entity.setLink(links.get(i));
                entity.setThumb(images.get(i));
                entities.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * Returns "" when the host is not a SearchActivity, when its key is empty, or when an
     * exception is thrown.
     */
    public final String resolveKeyword() {
        try {
            FragmentActivity parentAct = getActivity();
            if (parentAct instanceof SearchActivity) {
                SearchActivity searchAct = (SearchActivity) parentAct;
                String keyword = searchAct.getSearchKey();
                if (!TextUtils.isEmpty(keyword)) {
                    return keyword;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_q;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initData() {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            Bundle argument = getArguments();
            String url = argument.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The fetch runs inside map, so network errors reach BaseObserver instead of escaping
            // here. A page of 10 characters or fewer counts as no configuration.
            Observable.just(url).map(one -> {
                String html = HttpUtils.fetchString(url, true);
                String content = "";
                if (!TextUtils.isEmpty(html) && html.length() > 10) {
                    content = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                }
                if (TextUtils.isEmpty(content)) {
                    return "";
                }
                return content;
            }).compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<String>(null) {
                @Override
                public void onSuccess(String config) {
                    Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + config + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // An empty result leaves config unset, and no search is attempted.
                    if (!TextUtils.isEmpty(config)) {
                        try {
                            // A qualified this is needed because the parameter config shadows the
                            // field.
                            SearchFrag2.this.config = new JSONObject(config);
                            String keyword = resolveKeyword();
                            if (!TextUtils.isEmpty(keyword)) {
                                // Starts the first search once the configuration exists, for the
                                // case where the keyword was entered before this fragment loaded.
                                search(new StringHolder(keyword));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(() -> reload());
        resAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

    }

    @Override
    public void initView() {
        // The guard stops a second initView call from building another adapter and adding the grid
        // decoration a second time.
        if (refreshLayout != null) {
            return;
        }
        refreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        recyclerView = mRootView.findViewById(R.id.listView);
        resAdapter = new ResListAdapter(entities);
        recyclerView.setAdapter(resAdapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // GridLayoutManager中可以设置SpanSizeLookup来控制每个item的占用列数
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows, and positions with no data item such as adapter header or footer views,
                // span all three columns. Ordinary results take one column.
                if (resAdapter.getItem(position) != null) {
                    if (resAdapter.getItem(position).expressAd != null) {
                        return layoutManager.getSpanCount( );
                    }
                    return 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        addGridDecoration(recyclerView);
        // Binds the adapter to this RecyclerView, which the empty view in requestSearch is given
        // as its parent.
        resAdapter.bindToRecyclerView(recyclerView);
    }

    /**
     * EventBus delivers the event on the main thread, which the adapter and view calls here
     * require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void search(StringHolder keyword) {
        searchKey = keyword.getValue();
        page = 1;
        this.entities.clear();
        resAdapter.notifyDataSetChanged();
        requestSearch(searchKey);
    }

    /**
     * The configuration's search template receives the URL-encoded keyword through String.format.
     * For example, the keyword "a b" is inserted as "a+b". A template that lacks the configured
     * prefix is prefixed with another configuration string.
     */
    public final void requestSearch(String keyword) {
        try {
            String search = config.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // An empty template ends silently, and a missing key throws JSONException, which is
            // caught below.
            if (TextUtils.isEmpty(search)) {
                return;
            }
            final String url = String.format(search, URLEncoder.encode(keyword, StringDecoder.decode(new byte[]{}, new byte[]{})));
            Observable.just(search.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ? url : config.getString(StringDecoder.decode(new byte[]{}, new byte[]{})) + url)
                    .map(this::fetchPage)
                    .compose(RxLifecycleUtils.lifecycleTransformer(this))
                    .doOnSubscribe(this::showRefreshing)
                    .doFinally(this::hideRefreshing)
                    .subscribe(new BaseObserver<List<ListEntity>>(null) {
                        @Override
                        public void showError(String errCode, String errMsg, boolean netError) {
                            UiUtils.showShortToast(errMsg);
                        }

                        @Override
                        public void onSuccess(List<ListEntity> entities) {
                            // Results replace the adapter data rather than being appended. An
                            // empty result clears the grid and shows the empty layout.
                            if (null != entities && entities.size() > 0) {
                                resAdapter.setNewData(entities);
                            } else {
                                // 在需要的地方设置自定义视图
                                resAdapter.setNewData(new ArrayList<>());
                                resAdapter.setEmptyView(R.layout.layout_empty, recyclerView);
                            }
                            // Load-more is turned off, so only the first page of results is ever
                            // shown.
                            resAdapter.setEnableLoadMore(false);
                            resAdapter.loadMoreComplete();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
