/*
 * Shows film categories in a three-column grid, loaded from a JSON endpoint that depends on a
 * stored preference. initData wraps loadFilmSections in an Observable that emits one list and then
 * completes; the adapter then takes the list, and the refresh spinner stops on completion.
 * Pull-to-refresh runs the same load again. loadFilmSections stores each category as a header row
 * directly followed by its content row, and onSectionClick relies on that pairing. Tapping a
 * header opens either the hot-film screen or a more-films screen with that category's films.
 * Tapping a film starts playback through an intent that carries a BajieBean.
 */
package com.cyrovia.md5.app.video.frag;

import app.network.BaseObserver;
import app.StringDecoder;
import app.util2.HttpUtils;
import app.source.model.ApiConstants;
import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.video.MoreFilmActivity;
import com.cyrovia.md5.app.video.adapter.FilmAdapter;
import com.cyrovia.md5.app.video.entity.FilmSection;
import com.cyrovia.md5.app.video.paihang.HotFilmActivity;
import com.cyrovia.rr.BajieBean;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmFragment extends BaseFragment {

    public RecyclerView recyclerView;
    /**
     * Empty list the adapter starts with; each finished load passes a new list to setNewData
     * rather than filling this one.
     */
    public List<FilmSection> sections = new LinkedList<>();

    public FilmAdapter adapter;
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public SwipeRefreshLayout refreshLayout;

    public static FilmFragment newInstance() {
        Bundle args = new Bundle();
        FilmFragment fragment = new FilmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_film;
    }

    @Override
    public void initView() {
        refreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The spinner shows from the start because initData begins loading straight away; its
        // onComplete turns the spinner off.
        refreshLayout.setRefreshing(true);
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);


        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new FilmAdapter(sections);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        // Passes a film tap's four values on to playFilm in the same order.
        adapter.setListener((uuid, type, url, img) -> {
            playFilm(uuid, type, url, img);
        });
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            onSectionClick(adapter1, view, position);
        });

        // A pull gesture reruns the whole load through initData.
        refreshLayout.setOnRefreshListener(() -> {
            reloadData();
        });
    }

    @Override
    public void initData() {
        // Each call builds and subscribes a new Observable, so every refresh fetches and parses
        // the data again.
        Observable.<List<FilmSection>>create(sectionEmitter -> {
            emitSections(sectionEmitter);

        }).compose(RxLifecycleUtils.lifecycleTransformer(FilmFragment.this))
                .subscribe(new BaseObserver<List<FilmSection>>(this, false) {
                    @Override
                    public void onSuccess(List<FilmSection> sections) {
                        FilmFragment.this.adapter.setNewData(sections);
                    }

                    @Override
                    public void onComplete() {
                        // loadFilmSections catches its own exceptions, so a failed fetch still
                        // emits a list (possibly empty or partial) and reaches this point, and the
                        // spinner still stops.
                        super.onComplete();
                        FilmFragment.this.refreshLayout.setRefreshing(false);
                        FilmFragment.this.onRefreshDone();
                    }
                });

    }

    /**
     * Emits exactly one list, then completes.
     */
    private void emitSections(ObservableEmitter sectionEmitter) throws Exception {
        sectionEmitter.onNext(loadFilmSections());
        sectionEmitter.onComplete();
    }

    /**
     * Has an empty body; initData's onComplete calls it after each load.
     */
    public final void onRefreshDone() {

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void showMsg(String msg, String status) {

    }

    /**
     * Builds a BajieBean from the film's name, url and picture, plus a fixed server value and a
     * cid taken from ApiConstants.MODE_ONE as a string. The intent carries it as an extra.
     */
    private void playFilm(JSONObject jo, String name, String url, String pic) {
        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Limits intent resolution to components in this app's own package.
        intent.setPackage(getActivity().getPackageName());
        BajieBean model = new BajieBean();
        model.setVod_server(StringDecoder.decode(new byte[]{}, new byte[]{}));
        model.setVod_cid(ApiConstants.MODE_ONE + "");
        model.setVod_name(name);

        model.setVod_url(url);
        model.setVod_pic(pic);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), model);
        startActivity(intent);
    }

    /**
     * Reads the channel preference and fetches one of two URLs based on it, then parses the reply
     * as a JSON array. Each element adds two rows: a header (name, with the type as its link)
     * followed by a content row holding its film array. For example, a two-element array gives
     * four rows: header0, films0, header1, films1. Any exception stops the loop, and the rows
     * built so far are still returned.
     */
    public final List<FilmSection> loadFilmSections() {

        List<FilmSection> list = new ArrayList<>();
        try {
            String channel = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            String json;
            // The constant is the receiver of equals, so a null channel falls through to the else
            // branch without throwing.
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(channel)) {
                json = HttpUtils.fetchString(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
            } else {
                json = HttpUtils.fetchString(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
            }
            JSONArray ja = new JSONArray(json);
            // each entry becomes a header row followed by a row holding its film list
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                // optString returns an empty string when a key is missing, so header titles are
                // never null.
                String name = jo.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String type = jo.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                list.add(new FilmSection(true, name, type));
                // optJSONArray returns null when the key is absent or is not an array, and the
                // content row then holds null.
                JSONArray videos = jo.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                FilmSection section = new FilmSection(videos);
                list.add(section);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only header rows react to a tap. The hot-film label opens HotFilmActivity. Any other header
     * opens MoreFilmActivity with its title and the film array from position + 1, which is that
     * header's own content row because of the pairing made in loadFilmSections.
     */
    private void onSectionClick(BaseQuickAdapter adapter, View view, int position) {
        FilmSection section = (FilmSection) this.adapter.getItem(position);
        if (section.isHeader) {
            if (section.header.equals(getString(R.string.lable_hot_film))) {
                startActivity(HotFilmActivity.class);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), section.header);
                FilmSection filmSection = (FilmSection) this.adapter.getItem(position + 1);

                JSONArray jsonArray = filmSection.t;
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), jsonArray.toString());
                startActivity(MoreFilmActivity.class, bundle);
            }
        }
    }

    private void reloadData(){
        initData();
    }

}
