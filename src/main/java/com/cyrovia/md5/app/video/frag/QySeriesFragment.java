/*
 * Shows a three-column grid of video entries for one channel, loading them through RxJava
 * observables. initView reads the channel from the arguments and wires the adapter. initData emits
 * any list stored in SPUtil for that channel and then a freshly loaded first page, and the
 * load-more listener increments page and appends the next one. loadByChannel chooses, by channel,
 * either loadSeriesList with a filter picked from a stored setting or loadFilmList. Both read the
 * disk cache or fetch over HTTP, map the JSON into BajieBean objects, and write the response and
 * mapped list back to both caches; the shared page field must be set before they run.
 */
package com.cyrovia.md5.app.video.frag;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util.DiskCache;
import app.util.DisplayUtils;
import app.StringDecoder;
import app.util2.AppConstants;
import app.util2.HttpUtils;
import app.lifecycle.RxLifecycleUtils;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.GridItemDecoration;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.video.adapter.VideoHomeAdapter;
import com.cyrovia.rr.BajieBean;
import com.cyrovia.video.model.entity.IqiyiFilmListEntity;
import com.cyrovia.video.model.entity.IqiyiSeriesListEntity;
import com.szn.xmt.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment with no presenter and no event bus; loading is driven by the initView, initListener and
 * initData overrides.
 */
public class QySeriesFragment extends BaseFragment {

    public static final String ARG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});

    public RecyclerView recyclerView;
    public VideoHomeAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; later data reaches the adapter through
     * setNewData and addData rather than through this field.
     */
    public List<BajieBean> items = new LinkedList<>();
    /**
     * Read from the arguments in initView, defaulting to 1. It selects the loader branch, prefixes
     * the SPUtil cache key and is written into each bean's cid.
     */
    public int channel;
    /**
     * One-based page number. loadMore increments it before fetching, loadSeriesList embeds it in
     * the URL, and loadFilmList returns nothing for any page above 1.
     */
    public int page = 1;

    // Emits the cached list first (if any), then the freshly loaded one.
    private void loadCache(ObservableEmitter<List<BajieBean>> emitter) throws Exception {
        try {
            // The key is the channel number joined to a decoded suffix, the same key both loaders
            // write to, so this holds the last non-empty list mapped for this channel.
            String json = (String) SPUtil.get(channel + StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            if (!TextUtils.isEmpty(json)){
                // A TypeToken is needed because Gson cannot recover the generic element type of a
                // List from the class alone.
                List<BajieBean> list = new Gson().fromJson(json, new TypeToken<List<BajieBean>>(){}.getType());
                emitter.onNext(list);
            }
            // The fresh load follows the cached one, so the subscriber can receive two lists, and
            // each one replaces what is shown.
            List<BajieBean> result = loadByChannel();
            emitter.onNext(result);
            emitter.onComplete();
        }catch (Exception exception){
            exception.printStackTrace();
            emitter.onError(exception);
        }
    }

    /**
     * Used only for load-more: it skips the SPUtil cache and emits exactly one list, so an empty
     * page can signal the end.
     */
    private void loadRemote(ObservableEmitter<List<BajieBean>> emitter) throws Exception{
        try {
            List<BajieBean> list = loadByChannel();
            emitter.onNext(list);
            emitter.onComplete();
        }catch (Exception e){
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    private void loadMore() {
        // Incremented before the fetch so loadByChannel asks for the next page, for example page 1
        // becomes 2 on the first scroll to the bottom.
        page ++;
        Observable.<List<BajieBean>>create(emitter -> loadRemote(emitter))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<List<BajieBean>>(null) {
                    @Override
                    public void onSuccess(List<BajieBean> bajieBeans) {
                        // A non-empty page is appended and loading is re-armed. A null or empty
                        // page ends paging, which is how film channels stop after page 1, since
                        // loadFilmList returns an empty list for page 2.
                        if (bajieBeans != null && bajieBeans.size() > 0){
                            adapter.addData(bajieBeans);
                            adapter.loadMoreComplete();
                        }else {
                            adapter.loadMoreEnd();
                        }
                    }
                });
    }

    public static QySeriesFragment newInstance(int channel) {
        Bundle bundle = new Bundle();
        // initView reads the channel back with a key decoded the same way, so both decode calls
        // must stay identical.
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), channel);
        QySeriesFragment fragment = new QySeriesFragment();
        fragment.setArguments(bundle);
        return fragment;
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
    public int getLayoutId() {
        return R.layout.fragment_home_rec;
    }

    @Override
    public void initView() {
        // Assumes the fragment was built by newInstance; getArguments() would be null otherwise.
        channel = getArguments().getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the items list and inflates item_res_list_home for each entry.
        adapter = new VideoHomeAdapter(R.layout.item_res_list_home, items);
        recyclerView.setAdapter(adapter);

        // Passes whether header rows exist, so the decoration can skip the first row when a header
        // occupies it.
        setupDecoration(recyclerView, adapter.getHeaderLayoutCount() > 0);
    }

    public void setupDecoration(RecyclerView recyclerView, boolean includeHead) {
        // Returns early when any decoration is already attached, so a second call does not stack
        // extra spacing.
        if (recyclerView.getItemDecorationCount() > 0) return;
        // 4 dp converted to pixels is used for both the inner gaps and the outer edges.
        int space = DisplayUtils.dpToPx(APP.context, 4.0F);
        GridItemDecoration decoration = new GridItemDecoration.GridBuilder(APP.context)
                .color(android.R.color.transparent)
                .setSpacing(space, space)
                .setEdgeSpacing(space)
                .setSkipFirstRow(includeHead)
                .setShowLastLine(true).build();
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void initListener() {
        // The adapter calls back when the grid is scrolled near its end; recyclerView is passed so
        // it can observe scrolling.
        adapter.setOnLoadMoreListener(() -> {
            loadMore();
        }, recyclerView);
    }

    @Override
    public void initData() {
        Observable.<List<BajieBean>>create(emitter -> loadCache(emitter))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<List<BajieBean>>(null) {
                    @Override
                    public void onSuccess(List<BajieBean> s) {
                        // setNewData replaces rather than appends, so the fresh first page
                        // overwrites the cached list emitted before it.
                        adapter.setNewData(s);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    @Override
    public void showMsg(String msg, String code) {

    }

    public final List<BajieBean> loadByChannel() throws JSONException {
        // The stored setting is compared with decoded constants below to choose the filter
        // appended to the series URL.
        String category = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The list filter depends on the stored source setting; one setting leaves it empty.
        String filter = "";
        // Channels levelTwo, levelFour and 6 use the paged series list; any other channel falls
        // through to the single film list.
        if (channel == AppConstants.levelTwo) {
            String defaultFilter = StringDecoder.decode(new byte[]{}, new byte[]{});
            // A matching setting picks a channel-specific filter; any other value falls back to
            // that branch's default filter.
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(category)) {
                filter = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(category)) {
                filter = defaultFilter;
            }
            // The channel doubles as the category number placed into the series URL.
            return loadSeriesList(channel, filter);
        } else if (channel == AppConstants.levelFour) {
            String defaultFilter = StringDecoder.decode(new byte[]{}, new byte[]{});
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(category)) {
                filter = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(category)) {
                filter = defaultFilter;
            }
            return loadSeriesList(channel, filter);
        } else if (channel == 6) {
            String defaultFilter = StringDecoder.decode(new byte[]{}, new byte[]{});
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(category)) {
                filter = StringDecoder.decode(new byte[]{}, new byte[]{});
            } else if (!StringDecoder.decode(new byte[]{}, new byte[]{}).equals(category)) {
                filter = defaultFilter;
            }
            return loadSeriesList(channel, filter);
        } else {
            return loadFilmList();
        }
    }

    public final List<BajieBean> loadFilmList() throws JSONException  {
        List<BajieBean> items= new ArrayList<>();
        // The film list comes whole from one address, so a later page has nothing more.
        if (page > 1) {
            return items;
        }

        // The film URL contains no page, which is why pages after the first return empty.
        String fetchUrl = StringDecoder.decode(new byte[]{}, new byte[]{});
        // Prefer the disk cache; fall back to the network when it is missing or too short.
        String content = DiskCache.getDiskCache(APP.context).getString(fetchUrl);
        if (TextUtils.isEmpty(content) || content.length() < 10) {
            content = HttpUtils.fetchString(fetchUrl, false);
        }
        String section = StringDecoder.decode(new byte[]{}, new byte[]{});
        String item = StringDecoder.decode(new byte[]{}, new byte[]{});

        // The decoded section name selects an object and the item name selects the array inside
        // it; both use opt lookups, which yield null when the key is absent.
        JSONArray jsonArray = new JSONObject(content)
                .optJSONObject(section)
                .optJSONArray(item);
        Gson gson = new Gson();
        Type type = new TypeToken<List<IqiyiFilmListEntity>>() {
        }.getType();
        // Gson re-parses the array's JSON text so the org.json tree can be mapped onto typed
        // entities.
        List<IqiyiFilmListEntity> filmLists = gson.fromJson(jsonArray.toString(), type);
        if (filmLists != null && filmLists.size() > 0) {
            for (int i = 0; i < filmLists.size(); i++) {
                IqiyiFilmListEntity filmList = filmLists.get(i);
                BajieBean bean = new BajieBean();

                // The cid is the channel as text, for example channel 1 gives "1".
                bean.setVod_cid(channel + "");
                bean.setVod_name(filmList.getName());
                bean.setVod_title(filmList.getFocus());
                bean.setVod_url(filmList.getPlayUrl());
                // The numeric score is stored as text in vod_continu.
                bean.setVod_continu(filmList.getScore() + "");
                bean.setVod_content(filmList.getDescription());
                IqiyiFilmListEntity.PeopleBean peopleBean = filmList.getPeople();
                if (peopleBean != null) {
                    List<IqiyiFilmListEntity.PeopleBean.MainCharactorBean> main_charactor = peopleBean.getMain_charactor();
                    if (main_charactor != null) {
                        // Names are joined with a decoded separator that is added only before the
                        // second and later names, so ["A","B","C"] gives A, separator, B,
                        // separator, C.
                        StringBuilder sb = new StringBuilder();
                        for (IqiyiFilmListEntity.PeopleBean.MainCharactorBean mainCharactorBean : main_charactor) {
                            if (!sb.toString().isEmpty()) {
                                sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            }
                            sb.append(mainCharactorBean.getName());
                        }
                        bean.setVod_actor(sb.toString());
                    }
                }
                // vod_hits receives whatever text the categories object's toString produces.
                bean.setVod_hits(filmList.getCategories().toString());

                List<String> imageSize = filmList.getImageSize();
                String imageUrl = filmList.getImageUrl();
                // With four or more sizes, the third from last is spliced in: for five sizes,
                // index 2 replaces the decoded token in the image URL, wrapped by a decoded prefix
                // and suffix.
                if (imageSize != null && imageSize.size() > 3) {
                    imageUrl = imageUrl.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + imageSize.get(imageSize.size() - 3) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                bean.setVod_pic(imageUrl);

                items.add(bean);
            }
            // Both caches are written only when the list is non-empty, so an empty response never
            // overwrites earlier data. The raw response is stored under its URL with an expiry
            // value of 3600.
            DiskCache.getDiskCache(APP.context).putStringWithExpiry(fetchUrl, content, 3600);
            // Uses the same SPUtil key that loadCache reads on the next launch.
            SPUtil.put(channel + StringDecoder.decode(new byte[]{}, new byte[]{}), new Gson().toJson(items));
        }
        return items;
    }

    public final List<BajieBean> loadSeriesList(final int category, String filter) throws JSONException {
        List<BajieBean> items = new ArrayList<>();

        // The category and page numbers are placed between decoded URL parts, so each page has its
        // own URL and disk-cache entry.
        String fetchUrl = StringDecoder.decode(new byte[]{}, new byte[]{}) + category + StringDecoder.decode(new byte[]{}, new byte[]{}) + page + StringDecoder.decode(new byte[]{}, new byte[]{});

        // The filter is added only when non-empty; when present, it also becomes part of the cache
        // key.
        if (!TextUtils.isEmpty(filter)) {
            fetchUrl += StringDecoder.decode(new byte[]{}, new byte[]{});
            fetchUrl += filter;
        }

        String content = DiskCache.getDiskCache(APP.context).getString(fetchUrl);
        if (TextUtils.isEmpty(content) || content.length() < 10) {
            content = HttpUtils.fetchString(fetchUrl, false);
        }

        String section = StringDecoder.decode(new byte[]{}, new byte[]{});
        String item = StringDecoder.decode(new byte[]{}, new byte[]{});
        JSONArray jsonArray = new JSONObject(content)
                .optJSONObject(section)
                .optJSONArray(item);
        Gson gson = new Gson();
        Type type = new TypeToken<List<IqiyiSeriesListEntity>>() {
        }.getType();
        List<IqiyiSeriesListEntity> filmLists = gson.fromJson(jsonArray.toString(), type);
        if (filmLists != null && filmLists.size() > 0) {
            for (int i = 0; i < filmLists.size(); i++) {
                IqiyiSeriesListEntity seriesLists = filmLists.get(i);
                BajieBean bean = new BajieBean();

                // The cid comes from the channel field, which loadByChannel also passes in as the
                // category.
                bean.setVod_cid(channel + "");
                bean.setVod_id(seriesLists.getAlbumId() + "");
                bean.setVod_name(seriesLists.getTitle());
                bean.setVod_title(seriesLists.getFocus());
                bean.setVod_stars(seriesLists.getScore() + "");
                bean.setVod_url(seriesLists.getPlayUrl());

                // Channels 4 and 2 get an episode label: when videoCount equals latestOrder and is
                // positive, the count form is used, so 40 and 40 gives the count with a suffix,
                // while 40 and 12 gives 12 wrapped by a prefix and suffix.
                if (channel == 4 || channel == 2) {
                    int latestOrder = seriesLists.getLatestOrder();
                    int videoCount = seriesLists.getVideoCount();
                    if (videoCount == latestOrder && latestOrder > 0) {
                        bean.setVod_continu(videoCount + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    } else {
                        bean.setVod_continu(StringDecoder.decode(new byte[]{}, new byte[]{}) + latestOrder + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                } else if (channel == 6) {
                    String period = seriesLists.getPeriod();
                    // Channel 6 needs a period containing the decoded marker. The text after the
                    // first marker becomes the label, and the first four characters become the
                    // year, so the period must be at least four characters long.
                    if (!TextUtils.isEmpty(period) && period.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        bean.setVod_continu(period.substring(period.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                        bean.setVod_year(period.substring(0, 4));
                    }
                    // Replaces the albumId set above with the sourceId, for channel 6 only.
                    bean.setVod_id(seriesLists.getSourceId() + "");
                } else {
                    // Other series channels reuse the focus text as their label.
                    bean.setVod_continu(seriesLists.getFocus());
                }
                bean.setVod_content(seriesLists.getDescription());
                IqiyiSeriesListEntity.PeopleBean peopleBean = seriesLists.getPeople();
                if (peopleBean != null) {
                    List<IqiyiSeriesListEntity.PeopleBean.MainCharactorBean> main_charactor = peopleBean.getMain_charactor();
                    if (main_charactor != null) {
                        StringBuilder sb = new StringBuilder();
                        for (IqiyiSeriesListEntity.PeopleBean.MainCharactorBean mainCharactorBean : main_charactor) {
                            if (!sb.toString().isEmpty()) {
                                sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            }
                            sb.append(mainCharactorBean.getName());
                        }
                        bean.setVod_actor(sb.toString());
                    }
                }
                bean.setVod_hits(seriesLists.getCategories().toString());

                List<String> imageSize = seriesLists.getImageSize();
                String imageUrl = seriesLists.getImageUrl();
                if (imageSize != null && imageSize.size() > 3) {
                    imageUrl = imageUrl.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + imageSize.get(imageSize.size() - 3) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                bean.setVod_pic(imageUrl);
                items.add(bean);
            }
            // As in loadFilmList, the raw response and the mapped list are cached only when the
            // page produced entries.
            DiskCache.getDiskCache(APP.context).putStringWithExpiry(fetchUrl, content, 3600);
            SPUtil.put(channel + StringDecoder.decode(new byte[]{}, new byte[]{}), new Gson().toJson(items));
        }
        return items;
    }
}
