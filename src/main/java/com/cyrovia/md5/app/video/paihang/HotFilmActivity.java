/*
 * Shows a three-column grid of ranked films scraped from a web page, keeping a JSON copy in SPUtil
 * that is reused on later loads. initView builds the grid, its spacing and the adapter, and
 * initListener routes taps to onItemClick. initData runs loadFilms inside an RxJava Observable
 * tied to the activity lifecycle. loadFilms emits either the parsed cached list or a freshly
 * scraped one, and onSuccess stores a non-empty result before handing it to the adapter. Both
 * initListener and initData use the adapter field created in initView, so that field has to exist
 * before either runs.
 */
package com.cyrovia.md5.app.video.paihang;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util.DisplayUtils;
import app.util.HttpUtils;
import app.StringDecoder;
import app.util2.AppConstants;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.qunxun.baselib.utils.GridItemDecoration;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.video.ListEntity;
import com.cyrovia.video.fragment.MainSiteParseFrag;
import com.szn.xmt.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import us.codecraft.xsoup.Xsoup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HotFilmActivity extends BaseMvpActivity {
    public RecyclerView recyclerView;
    public HotFilmAdapter adapter;
    /**
     * Set from the tapped entry in onItemClick and passed to the dialog as its title argument.
     */
    public String selectedTitle;

    @Override
    public int getLayoutId() {
        return R.layout.layout_list;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(Color.WHITE);
        // One 6 dp value, converted to pixels once, serves as the top padding, the gap between
        // cells and the outer edge spacing, so every gap has the same width.
        int dp = DisplayUtils.dpToPx(this, 6);
        recyclerView.setPadding(0, dp, 0, 0);
        GridItemDecoration decoration = new GridItemDecoration.GridBuilder(this)
                .color(android.R.color.transparent).setSpacing(dp, dp)
                .setEdgeSpacing(dp).setShowLastLine(false).setIncludeEdge(true).build();
        recyclerView.addItemDecoration(decoration);
        // Starts empty; initData replaces the contents later through setNewData.
        adapter = new HotFilmAdapter(new LinkedList<>());
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // An entry carrying an expressAd takes all three spans, so it fills a row on its own,
        // while a film takes one span, so three films share a row. A position for which getItem
        // returns null also gets the full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItem(position) != null) {
                    return adapter.getItem(position).expressAd != null ? layoutManager.getSpanCount() : 1;
                }
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void initListener() {
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClick(quickAdapter, view, position));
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
    public void initData() {
        // loadFilms runs when this Observable is subscribed, and bindToLifecycle ties the
        // subscription to this activity.
        Observable.create(new ObservableOnSubscribe<List<ListEntity>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ListEntity>> e) throws Exception {
                        loadFilms(e);
                    }
                }).compose(RxLifecycleUtils.bindToLifecycle(HotFilmActivity.this))
                .subscribe(new BaseObserver<List<ListEntity>>(this) {
                    @Override
                    public void onSuccess(List<ListEntity> list) {
                        // An empty list would serialize to "[]", which is a non-empty string, so
                        // skipping it stops an empty result from being written.
                        if (list != null && list.size() > 0) {
                            Gson gson = new Gson();
                            String s = gson.toJson(list);
                            SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), s);
                        }
                        // The adapter receives the list whether or not it was stored.
                        adapter.setNewData(list);
                    }
                });
    }

    /**
     * Emits exactly one list and then completes: the cached copy if one exists, otherwise entities
     * built from the page. Exceptions from fetching or parsing propagate out of subscribe to the
     * observer.
     */
    private void loadFilms(ObservableEmitter<List<ListEntity>> emitter) throws Exception {
        List<ListEntity> entities = new LinkedList<>();
        // The "" default makes a missing entry look empty, so TextUtils.isEmpty treats it as a
        // cache miss.
        String cache = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        if (!TextUtils.isEmpty(cache)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ListEntity>>() {
            }.getType();
            // The TypeToken keeps the generic element type, so Gson builds ListEntity objects
            // rather than generic maps.
            entities = gson.fromJson(cache, listType);
            emitter.onNext(entities);
            emitter.onComplete();
            // Returning here means a cache hit makes no network request, and the stored list is
            // not refetched while the entry is non-empty.
            return;
        }
        String link = StringDecoder.decode(new byte[]{}, new byte[]{});
        String html = HttpUtils.getCached(link, false);
        ArrayList elements = Xsoup.select(Jsoup.parse(html, StringDecoder.decode(new byte[]{}, new byte[]{})),
                StringDecoder.decode(new byte[]{}, new byte[]{})).getElements();
        // Only the first matched element is used; all five field lists are selected inside it.
        if (elements != null && elements.size() > 0) {
            Element element = (Element) elements.get(0);
            List<String> links = Xsoup.select(element, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
            List<String> titles = Xsoup.select(element, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
            List<String> thumbs = Xsoup.select(element, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
            List<String> tags = Xsoup.select(element, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
            List<String> scores = Xsoup.select(element, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
            if (links != null && links.size() > 0) {
                // The links list drives the loop, with one entity per link. Each other list fills
                // its field by index only while it is long enough. For example, with 10 links and
                // 8 scores, entities 8 and 9 get no setScore call.
                for (int i = 0; i < links.size(); i++) {
                    ListEntity entity = new ListEntity();
                    entity.setLink(links.get(i));
                    if (titles != null && i < titles.size()) {
                        entity.setTitle(titles.get(i));
                    }
                    if (thumbs != null && i < thumbs.size()) {
                        entity.setThumb(thumbs.get(i));
                    }
                    if (tags != null && i < tags.size()) {
                        entity.setTag(tags.get(i));
                    }
                    if (scores != null && i < scores.size()) {
                        entity.setScore(scores.get(i));
                    }
                    entities.add(entity);
                }
            }
        }
        // When nothing matched, the empty list is still emitted and completed, so the observer
        // sees an empty result rather than an error.
        emitter.onNext(entities);
        emitter.onComplete();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads through the field rather than the callback parameter; both refer to the same
        // adapter, since initListener registers the listener on it.
        ListEntity entity = this.adapter.getItem(position);
        selectedTitle = entity.getTitle();
        MainSiteParseFrag dialog = MainSiteParseFrag.newInstance(entity.getLink(), AppConstants.emptyText, selectedTitle);
        dialog.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

}
