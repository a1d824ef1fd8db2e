/*
 * Shows one drama or movie in detail. handleIntent reads the first values from the "json" extra,
 * and initView and initToolbar bind the views. initData then fetches the combined detail document,
 * overwrites the season fields, fills the parallel episodeNames and episodeIds lists and calls
 * bindMovieInfo. bindMovieInfo fills or hides each label and shows either a single play button for
 * movies or a horizontal episode strip for series. It also loads the cover and sets a blurred copy
 * as the background. Both the play button and episode taps go through playEpisode, which fetches
 * the m3u8 address for one sid and passes it to play and then PlayerLauncher.
 */
package com.cyrovia.rr.app;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util2.UiUtils;
import app.remote.api.ResId;
import app.remote.api.ResLayout;
import app.remote.api.RrUrls;
import app.files.PlayerLauncher;
import app.util2.CommonUtils;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.BarHide;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.rr.adapter.DetailRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrAppDetailActivity extends BaseMvpActivity {
    /**
     * Set only from the intent extra and sent with both the detail request and every episode
     * request.
     */
    public String movieId;

    public JSONObject movieJson;
    public String movieTitle;

    /**
     * Placeholder brief that the season brief replaces; bindMovieInfo renders it as HTML.
     */
    public String brief = "暂无";
    public TextView actorView;
    public TextView directorView;
    /**
     * These defaults last only while the extra is empty or fails to parse, because handleIntent's
     * optString gives "" for missing keys, and bindMovieInfo hides any empty label.
     */
    public String director = "未知";
    public String actor = "未知";
    /**
     * Stays null until set; TextUtils.isEmpty treats null as empty, so bindMovieInfo then skips
     * the score.
     */
    public String score;
    public String category = "";
    public TextView categoryView;
    public String year = "";
    public TextView yearView;
    public String area = "";
    public TextView countryView;
    public String playDate = "";
    /**
     * Chooses the layout in bindMovieInfo: true shows the single play button, false shows the play
     * date and episode strip. It stays false unless the season object sets it.
     */
    public boolean isMovie;
    /**
     * Parallel with episodeIds: index i of both lists describes the same episode. initData appends
     * to both together, and they are read by the same position when an episode is picked or
     * played.
     */
    public ArrayList<String> episodeNames = new ArrayList<>();
    public ArrayList<String> episodeIds = new ArrayList<>();

    public View backgroundView;
    public ImageView coverView;
    public Toolbar toolbar;
    /**
     * Divisor for the cover before blurring, so an 800x1200 bitmap becomes 100x150.
     */
    public int sampleSize = 8;

    public String coverUrl = "";

    @Override
    public void handleIntent(Intent intent) {
        // Reads the activity's own intent; a missing or empty extra leaves every field at its
        // default.
        String json = getIntent().getStringExtra("json");
        try {
            if (!TextUtils.isEmpty(json)) {
                // Only this constructor can throw on malformed text, and the catch below then
                // leaves all fields at their defaults.
                movieJson = new JSONObject(json);
                if (movieJson != null) {
                    // optString gives "" for absent keys, so a missing key replaces the default
                    // with an empty value that bindMovieInfo hides.
                    movieId = movieJson.optString("id");
                    movieTitle = movieJson.optString("title");
                    coverUrl = movieJson.optString("cover");
                    actor = movieJson.optString("actor");
                    director = movieJson.optString("director");
                    score = movieJson.optString("score");
                    area = movieJson.optString("area");
                    category = movieJson.optString("cat");
                    year = movieJson.optString("year");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return ResLayout.activityRrDetail;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        initToolbar();
        com.gyf.immersionbar.ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();

        // These must be bound before bindMovieInfo runs, because it dereferences them directly.
        this.actorView = findViewById(ResId.actor);
        this.directorView = findViewById(ResId.director);
        this.yearView = findViewById(ResId.year);
        this.categoryView = findViewById(ResId.category);
        this.countryView = findViewById(ResId.area);
        this.coverView = findViewById(ResId.cover);
        this.backgroundView = findViewById(ResId.background);
    }

@Override
public boolean isOptionEnabled() {
    return false;
}

    @Override
    public void initData() {
        // fetchDetailJson emits at most one object and then completes. If the body does not parse,
        // nothing is emitted and the views are not filled from it.
        Observable.<JSONObject>create(e -> {fetchDetailJson(e);})
                  .compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<JSONObject>(this) {
            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    if (response != null) {
                        // For example, "0" and "000" pass, while "", "1" and "10" fail, so a
                        // missing code counts as failure.
                        String code = response.optString("code");
                        // a code made only of zeros means success
                        if (code.matches("0+")) {
                            JSONObject data = response.optJSONObject("data");
                            JSONObject dramaDetail = data.optJSONObject("dramaDetail");
                            if (dramaDetail != null) {
                                // Season values replace the intent's values, even with "" when a
                                // key is absent. Only the cover keeps the intent's value when that
                                // value was non-empty.
                                if (dramaDetail.optJSONObject("season") != null) {
                                    JSONObject seasonDetail = dramaDetail.optJSONObject("season");
                                    brief = seasonDetail.optString("brief");
                                    if (TextUtils.isEmpty(coverUrl)) {
                                        coverUrl = seasonDetail.optString("cover");
                                    }
                                    category = seasonDetail.optString("cat");
                                    area = seasonDetail.optString("area");
                                    year = seasonDetail.optString("year");
                                    score = seasonDetail.optString("score");
                                    // The joined names replace the intent's actor only when an
                                    // actors array is present.
                                    JSONArray actors = seasonDetail.optJSONArray("actors");
                                    if (actors != null) {
                                        StringBuilder builder = new StringBuilder();
                                        for (int i = 0; i < actors.length(); i++) {
                                            if (builder.length() > 1) {
                                                builder.append(",");
                                            }
                                            JSONObject actor = actors.optJSONObject(i);
                                            builder.append(actor.optString("name"));
                                        }
                                        // The loop's local actor is out of scope here, so this
                                        // assigns the field.
                                        actor = builder.toString();
                                    }
                                    playDate = seasonDetail.optString("playDateInfo");
                                    isMovie = seasonDetail.optBoolean("isMovie");
                                }
                            }
                            // The episode list is read even when dramaDetail is absent.
                            if (data.optJSONObject("episodeList") != null) {
                                JSONObject episodeList = data.optJSONObject("episodeList");
                                JSONArray episodes = episodeList.optJSONArray("episodeList");
                                // A missing or empty array shows a toast and leaves both lists
                                // empty. A movie then gets no play button, and a series gets an
                                // empty strip.
                                if (episodes != null && episodes.length() > 0) {
                                    for (int i = 0; i < episodes.length(); i++) {
                                        JSONObject episode = episodes.optJSONObject(i);
                                        String episodeNo = episode.optString("episodeNo");
                                        String name = episode.optString("text");
                                        // The non-empty text wins over the number. With episodeNo
                                        // "3" and an empty text the label is "3", which play later
                                        // turns into a numbered-episode title because it is all
                                        // digits.
                                        if (!TextUtils.isEmpty(name)) {
                                            episodeNo = name;
                                        }
                                        episodeNames.add(episodeNo);
                                        episodeIds.add(episode.optString("sid"));
                                    }
                                } else {
                                    UiUtils.showLongToast("请使用其他来源观看");
                                }
                            }
                        }
                    }
                    // Runs for a null response or a non-zero code too, so the views still fill
                    // from whatever the intent supplied.
                    bindMovieInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchDetailJson(ObservableEmitter<JSONObject> e) throws Exception {
        String ur = RrUrls.combinedDetailUrl(movieId);
        // The string returned by signUrl is parsed directly as the response body.
        String response = RrUrls.signUrl(ur);
        try {
            // A parse failure is only logged, so the stream completes without a value.
            e.onNext(new JSONObject(response));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        e.onComplete();
    }

    @Override
    public void initListener() {
    }

    private void initToolbar() {
        toolbar = findViewById(ResId.toolbar);
        // Sets the toolbar as the action bar before its navigation click, which closes the screen,
        // is attached.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onNavigationClick(v);
        });
        initEmpty();
        CollapsingToolbarLayout collapsingToolbarLayout =
                findViewById(ResId.collapsingToolbar);
        collapsingToolbarLayout.setTitle(" ");
    }

    private void onNavigationClick(View v) {finish();}

    public final void initEmpty() {}

    public final void showPlayDate() {
        // Skips the label for null, empty and whitespace-only values and for the literal text
        // "null".
        if (!TextUtils.isEmpty(playDate) && !playDate.trim().isEmpty() && !playDate.equalsIgnoreCase("null")) {
            TextView playDateInfoView = findViewById(ResId.playDateInfo);
            playDateInfoView.setText("(" + playDate + ")");
            playDateInfoView.setVisibility(View.VISIBLE);
        }
        setupEpisodeList();
    }

    public final void setupEpisodeList() {
        RecyclerView episodeListView = findViewById(ResId.episodeList);
        episodeListView.setVisibility(View.VISIBLE);
        // A single row that scrolls sideways.
        episodeListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        final DetailRecyclerViewAdapter episodeAdapter = new DetailRecyclerViewAdapter(episodeNames);
        episodeAdapter.setOnItemClickListener((adapter, view, position) -> {onEpisodeSelected(episodeAdapter, adapter, view, position);});
        episodeListView.setAdapter(episodeAdapter);
    }

    private void onEpisodeSelected(DetailRecyclerViewAdapter episodeAdapter, BaseQuickAdapter adapter, View view,
            int position) {
        String sid = episodeIds.get(position);
        String episodeNo = episodeNames.get(position);
        playEpisode(position, sid);
        // The highlight moves at once, before the play URL arrives, and the full refresh redraws
        // the old and new selected items.
        episodeAdapter.setSelectedPosition(position);
        episodeAdapter.notifyDataSetChanged();
    }

    public void play(String movieTitle, String sequence, final String playUrl) {
        // An empty URL does nothing. A digits-only sequence such as "5" is wrapped as an episode
        // label before being appended to the title, while text such as "Finale" is appended
        // unchanged.
        if (!TextUtils.isEmpty(playUrl)) {
            if (sequence != null && TextUtils.isDigitsOnly(sequence)) {
                sequence = "第" + sequence + "集";
            }
            movieTitle += " " + sequence;
            PlayerLauncher.playUrl(this, movieTitle, playUrl);
        }
    }

    public void bindMovieInfo() {
        ((TextView) findViewById(ResId.title)).setText(movieTitle);
        // The score is appended to the title in pink after two spaces and is also written to its
        // own label.
        if (!TextUtils.isEmpty(score)) {
            Spanned span = Html.fromHtml("<font color=\"#FF4081\">" + score + "</font>");
            TextView titleView = findViewById(ResId.title);
            titleView.append("  ");
            titleView.append(span);
            ((TextView) findViewById(ResId.scoreLabel)).setText(" " + score);
        }
        // Each label follows the same rule: hidden when empty, otherwise shown with a field
        // prefix.
        if (TextUtils.isEmpty(actor)) {
            actorView.setVisibility(View.GONE);
        } else {
            actorView.setText("主演：" + actor);
        }
        if (TextUtils.isEmpty(director)) {
            directorView.setVisibility(View.GONE);
        } else {
            directorView.setText("导演：" + director);
        }
        if (TextUtils.isEmpty(year)) {
            yearView.setVisibility(View.GONE);
        } else {
            yearView.setText("年份：" + year);
        }
        if (TextUtils.isEmpty(category)) {
            categoryView.setVisibility(View.GONE);
        } else {
            categoryView.setText("类型：" + category);
        }
        if (TextUtils.isEmpty(area)) {
            countryView.setVisibility(View.GONE);
        } else {
            countryView.setText("国家：" + area);
        }
        if (!TextUtils.isEmpty(brief)) {
            ((TextView) findViewById(ResId.brief)).setText(Html.fromHtml(brief));
        }
        // A movie gets the play button only when at least one episode id exists, and that button
        // plays index 0. The episode strip is hidden either way.
        if (isMovie) {
            if (episodeIds != null && episodeIds.size() > 0) {
                findViewById(ResId.play).setVisibility(View.VISIBLE);
                findViewById(ResId.play).setOnClickListener(v -> {onPlayClick(v);});
            }
            findViewById(ResId.episodeList).setVisibility(View.GONE);
        } else {
            showPlayDate();
        }

        // Glide loads through the application context, so the request follows the application's
        // lifecycle rather than this activity's.
        Glide.with(getApplicationContext()).asBitmap().load(coverUrl).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    coverView.setImageBitmap(resource);
                    // Integer division: a side under 8 pixels gives 0, which createScaledBitmap
                    // rejects. The catch then leaves the cover shown without a blurred background.
                    int width = resource.getWidth() / sampleSize;
                    int height = resource.getHeight() / sampleSize;
                    Bitmap small = Bitmap.createScaledBitmap(resource, width, height, false);
                    Bitmap blurBitmap = CommonUtils.blurBitmap(small, 25);
                    backgroundView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onPlayClick(View v) {
        if (episodeIds != null && episodeIds.size() > 0) {
            playEpisode(0, episodeIds.get(0));
        }
    }

    /**
     * position selects the display name for the player title, and sid selects what fetchPlayUrl
     * requests.
     */
    public final void playEpisode(int position, String sid) {
        Observable.<String>create(e -> {fetchPlayUrl(sid, e);})
                  .compose(RxLifecycleUtils.lifecycleTransformer(this))
                  .subscribe(new BaseObserver<String>(this) {
                      @Override
                      public void onSuccess(String playUrl) {
                          if (!TextUtils.isEmpty(playUrl)) {
                              String sequence = episodeNames.get(position);
                              play(movieTitle, sequence, playUrl);
                          } else {
                              UiUtils.showShortToast("解析失败");
                          }
                      }
                  });
    }

    private void fetchPlayUrl(String sid, ObservableEmitter<String> e) throws Exception {
        try {
            // The string returned by episodeDetailUrl is parsed as the response JSON.
            String json = RrUrls.episodeDetailUrl(movieId, sid);
            JSONObject response = new JSONObject(json);
            String code = response.optString("code");
            // A non-success code, or any exception such as a missing nested object, emits "".
            // onSuccess then shows the parse-failure toast instead of playing.
            if (code.matches("0+")) {
                JSONObject data = response.optJSONObject("data");
                JSONObject moviePlayInfo = data.optJSONObject("moviePlayInfo");
                JSONObject m3u8 = moviePlayInfo.optJSONObject("m3u8");
                String playUrl = m3u8.optString("url");
                e.onNext(playUrl);
            } else {
                e.onNext("");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            e.onNext("");
        }

        e.onComplete();
    }

}
