/*
 * Shows one album's details and episode grid from a JSON object passed in the intent extra json,
 * and opens ParseXgFrag to turn a chosen episode or album page into a download. handleIntent reads
 * two JSON shapes: one without album_type, using keys such as coverList, actorList and
 * ratingScore, and one with album_type, using episode_link, video_cover_info and plain text
 * fields. initView binds the views that populateViews later fills, so it must run before initData,
 * which builds episodes from asc_link or desc_link or shows a single parse button instead. The
 * header's parse button fetches the album's full link list and replaces the episode grid.
 */
package com.cyrovia.xigua;

import app.mvp.BasePresenter;
import app.lifecycle.RxLifecycleUtils;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util2.LoadingDialog;
import app.util.SecureHttpClient;
import app.files.PlayerLauncher;
import app.res.ViewIds;
import app.video.xigua.Ids;
import app.video.xigua.Layouts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.BarHide;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.video.adapter.DetailRecyclerViewAdapter;
import com.cyrovia.video.model.entity.DetailSerieEntity;

import okhttp3.Headers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XgDetailActivity extends BaseMvpActivity {
    /**
     * Parsed intent JSON; stays null if the extra is missing or fails to parse.
     */
    public JSONObject detailJson;
    public String title;
    public String rating;
    /**
     * These defaults remain only when handleIntent assigns nothing; parsed JSON overwrites them,
     * and optString gives "" for a missing key, which populateViews treats as a row to hide.
     */
    public String summary = "暂无";
    public String director = "未知";
    public String actor = "未知";
    public String type = "";
    public String year = "";
    public String area = "";
    public String extraInfo = "";
    /**
     * Shared by every adapter initRecyclerView builds; onEpisodeClick indexes it by adapter
     * position.
     */
    public List<DetailSerieEntity> episodes = new ArrayList<>();
    public ImageView coverImage;
    public View backgroundView;
    public Toolbar toolbar;
    public TextView parseButton;
    public TextView actorText;
    public TextView directorText;
    public TextView yearText;
    public TextView typeText;
    public TextView countryText;
    /**
     * Divisor for the cover before blurring: 8 shrinks an 800×600 cover to 100×75.
     */
    public int sampleScale = 8;
    public String coverUrl = "";

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    public final void initHeader() {

    }

    private void onBackClicked(View view) {
        finish();
    }

    private void initToolbar() {
        toolbar = findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        initHeader();
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(Ids.collapsingToolbar);
        collapsingToolbarLayout.setTitle(" ");//设置title为EMPTY
    }

    private void onParseClick(View view) {
        String id;
        // The shape without album_type carries albumId directly; the other takes album_id from the
        // first ascending episode, so asc_link needs at least one entry on this path.
        if (!detailJson.has("album_type")) {
            id = detailJson.optString("albumId");
        } else {
            JSONArray array = detailJson.optJSONObject("episode_link").optJSONArray("asc_link");
            id = array.optJSONObject(0).optString("album_id");
        }
        // The id is appended to the site root to form the album page that ParseXgFrag loads.
        String url = "https://www.ixigua.com/" + id;
        ParseXgFrag frag = ParseXgFrag.newInstance(url, title);
        frag.show(getSupportFragmentManager(), "parse");
    }

    private void onEpisodeClick(DetailRecyclerViewAdapter adapter,
                                BaseQuickAdapter adapter1, View view, int position) {
        DetailSerieEntity item = episodes.get(position);
        String selectTitle = item.getTitle();
        // Builds the title for the download: a digits-only seq such as 3 on album title X gives "X
        // 第3集"; any other seq leaves just the title.
        StringBuilder url = new StringBuilder(title);
        if (TextUtils.isDigitsOnly(selectTitle)) {
            url.append(" ").append("第").append(selectTitle).append("集");
        }
        ParseXgFrag frag = ParseXgFrag.newInstance(item.getLink(), url.toString());
        frag.show(getSupportFragmentManager(), "parse");
        // Selection lives in the current adapter; a rebuild through initRecyclerView starts a new
        // adapter without it.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * A digits-only position gets the same episode suffix as in onEpisodeClick, other values are
     * appended as they are, and nothing plays when urls is empty.
     */
    public void play(String title, String position, String urls) {
        if (!TextUtils.isEmpty(urls)) {
            String url = title + " " +
                    (position != null && TextUtils.isDigitsOnly(position) ? "第" + position + "集" : position);
            PlayerLauncher.playUrl(this, url, urls);
        }
    }

    /**
     * Any failure, including a missing album_content, is printed and swallowed, and onComplete
     * always follows, so subscribers see one array then completion, or completion alone.
     */
    private void fetchAlbumLinks(ObservableEmitter<JSONArray> emitter) throws Exception {
        try {
            String albumId = detailJson.optJSONArray("album_content").optJSONObject(0)
                    .optString("album_id");
            Headers mHeaders = new Headers.Builder()
                    .set("Referer", "https://www.ixigua.com/search/")
                    .set("User-Agent", SecureHttpClient.USER_AGENT)
                    .build();
            String body = HttpUtils.getWithHeaders("https://www.ixigua.com/api/searchv2/all_album_link?album_id=" + albumId, true, mHeaders);
            JSONArray array = new JSONObject(body).optJSONArray("data");
            if (array != null) {
                emitter.onNext(array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        emitter.onComplete();
    }

    /**
     * Replaces the episode list only when entries came back, so an empty result keeps the current
     * grid; rebuilding the adapter shows the new list.
     */
    private void addEpisodes(JSONArray array) throws Exception {
        if (array != null && array.length() > 0) {
            episodes.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                DetailSerieEntity serieEntity = new DetailSerieEntity(
                        object.optString("seq"),
                        "https://www.ixigua.com/" + object.optString("id"));
                episodes.add(serieEntity);
            }
            initRecyclerView();
        }
    }

    private void onDownloadClick(View view) {
        // The loading dialog is closed in the completion callback, which fetchAlbumLinks reaches
        // both on success and after its own failures.
        LoadingDialog.showLoading(this);
        Observable.create(this::fetchAlbumLinks)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(this::addEpisodes, e -> {

                }, LoadingDialog::dismissDialog);
    }

    @Override
    public void initData() {
        // optInt returns 0 when album_type is absent; type 3 and the shape without album_type get
        // no episode grid, only a button that parses the whole album page.
        int type = detailJson.optInt("album_type");
        if (type == 3 || !detailJson.has("album_type")) {
            findViewById(ViewIds.emptyParseButton).setVisibility(View.VISIBLE);
            findViewById(ViewIds.episodeList).setVisibility(View.GONE);
            findViewById(ViewIds.emptyParseButton).setOnClickListener(this::onParseClick);
        } else {
            JSONObject episodeLink = detailJson.optJSONObject("episode_link");
            JSONArray ascJson = episodeLink.optJSONArray("asc_link");
            JSONArray descJson = episodeLink.optJSONArray("desc_link");
            // The asc entries are listed in order. The desc entries are used only when there are
            // no asc entries.
            for (int i = 0; i < ascJson.length(); i++) {
                JSONObject object = ascJson.optJSONObject(i);
                DetailSerieEntity serieEntity = new DetailSerieEntity(
                        object.optString("seq"), "https://www.ixigua.com/" + object.optString("id"));
                episodes.add(serieEntity);
            }
            for (int i = 0; ascJson.length() == 0 && i < descJson.length(); i++) {
                JSONObject object = descJson.optJSONObject(i);
                DetailSerieEntity serieEntity = new DetailSerieEntity(
                        object.optString("seq"), "https://www.ixigua.com/" + object.optString("id"));
                episodes.add(serieEntity);
            }
        }
        // Exceptions from populateViews are printed, leaving the views after the failing one
        // unfilled.
        try {
            populateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return Layouts.xgDetail;
    }

    @Override
    public void initView() {
        initToolbar();
        com.gyf.immersionbar.ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                .init();
        actorText = findViewById(Ids.actorText);
        directorText = findViewById(Ids.directorText);
        yearText = findViewById(Ids.yearText);
        typeText = findViewById(Ids.typeText);
        countryText = findViewById(Ids.areaText);
        coverImage = findViewById(Ids.coverImage);
        backgroundView = findViewById(Ids.headerBackground);
        parseButton = findViewById(ViewIds.parseButton);
    }

    @Override
    public void initListener() {
        // Needs parseButton from initView, so initView must run first.
        parseButton.setOnClickListener(this::onDownloadClick);
    }

    public void populateViews() {
        ((TextView) findViewById(Ids.titleText)).setText(title);

        // The rating is appended to the title in colour and also written to its own text view;
        // both are skipped when rating is empty or unset.
        if (!TextUtils.isEmpty(rating)) {
            Spanned spanned = Html.fromHtml("<font color=\"#FF4081\">" + rating + "</font>");
            TextView textView = findViewById(Ids.titleText);
            textView.append("  ");
            textView.append(spanned);

            ((TextView) findViewById(Ids.ratingText)).setText(" " + rating);
        }

        // Each detail row is hidden when its value is empty, so a missing key collapses the row
        // instead of showing a bare label.
        if (TextUtils.isEmpty(actor)) {
            actorText.setVisibility(View.GONE);
        } else {
            actorText.setText("主演：" + actor);
        }

        if (TextUtils.isEmpty(director)) {
            directorText.setVisibility(View.GONE);
        } else {
            directorText.setText("导演：" + director);
        }
        if (TextUtils.isEmpty(year)) {
            yearText.setVisibility(View.GONE);
        } else {
            yearText.setText("年份：" + year);
        }
        if (TextUtils.isEmpty(type)) {
            typeText.setVisibility(View.GONE);
        } else {
            typeText.setText("类型：" + type);
        }
        if (TextUtils.isEmpty(area)) {
            countryText.setVisibility(View.GONE);
        } else {
            countryText.setText("国家：" + area);
        }

        // summary may hold HTML markup, so it is rendered through Html.fromHtml.
        if (!TextUtils.isEmpty(summary)) {
            ((TextView) findViewById(Ids.summaryText)).setText(Html.fromHtml(summary));
        }

        initRecyclerView();
        // The loaded bitmap becomes the cover, then a shrunk and blurred copy with radius 25
        // becomes the header background.
        Glide.with(this.getApplicationContext())
                .asBitmap()
                .load(coverUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            coverImage.setImageBitmap(resource);

                            // Integer division: a cover under 8 pixels wide or tall gives a size
                            // of 0, which createScaledBitmap rejects; the Throwable catch then
                            // leaves the cover set and the background unchanged.
                            Bitmap bitmap = Bitmap.createScaledBitmap(resource,
                                    resource.getWidth() / sampleScale,
                                    resource.getHeight() / sampleScale, false);
                            Bitmap blurBitmap = AppUtils.blurBitmap(bitmap, 25);
                            backgroundView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each call makes a new adapter over the shared episodes list in a five-column grid;
     * populateViews and addEpisodes both call it.
     */
    public final void initRecyclerView() {
        RecyclerView recyclerView = findViewById(Ids.episodeRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        DetailRecyclerViewAdapter mAdapter = new DetailRecyclerViewAdapter(episodes, false);
        // The lambda passes the concrete adapter so onEpisodeClick can set the selection without a
        // cast.
        mAdapter.setOnItemClickListener(
                (adapter, view, position) ->
                        this.onEpisodeClick(mAdapter, adapter, view, position));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Parse errors are printed and leave the remaining fields at their defaults.
        String json = getIntent().getStringExtra("json");
        if (json != null) {
            try {
                detailJson = new JSONObject(json);
                title = detailJson.optString("title");
                detailJson.optInt("album_type");
                if (!detailJson.has("album_type")) {
                    // A missing coverList throws here; the catch below then leaves every later
                    // field of this shape at its default.
                    JSONArray coverList = detailJson.optJSONArray("coverList");
                    coverUrl = coverList.optJSONObject(0).optString("url");
                    // Strips brackets and quotes so array text like ["A","B"] shows as A,B.
                    actor = detailJson.optString("actorList").replaceAll("(\\[|\\]|\")", "");
                    director = detailJson.optString("director");
                    rating = detailJson.optString("ratingScore");
                    // An all-digit score gets a decimal point after its first digit: 85 becomes
                    // 8.5 and 100 becomes 1.00.
                    if (rating.matches("\\d+")) {
                        String firstLetter = rating.substring(0, 1);
                        rating = firstLetter + "." + rating.substring(1);
                    }
                    summary = detailJson.optString("intro");
                    area = detailJson.optString("areaList").replaceAll("(\\[|\\]|\")", "");
                    type = detailJson.optString("tagList").replaceAll("(\\[|\\]|\")", "");
                } else {
                    actor = detailJson.optString("actor");
                    director = detailJson.optString("director");
                    rating = detailJson.optString("rating");
                    summary = detailJson.optString("summary");
                    area = detailJson.optString("area");
                    type = detailJson.optString("album_type_cn");
                    // A missing video_cover_info throws on the next line, which the catch absorbs,
                    // leaving coverUrl empty.
                    JSONObject coverObj = detailJson.optJSONObject("video_cover_info");
                    coverUrl = coverObj.optString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
