/*
 * Shows the detail page for one BajieBean received in the Intent and lets the user play its
 * episodes. handleIntent seeds the text fields and the parallel episode lists from the bean,
 * initView binds the views, and initData fetches the detail JSON through an Observable. A status-0
 * response overwrites the text fields and appends episodes. renderDetail then fills or hides each
 * row, loads the cover and a blurred header, and through updateEpisodeCount builds the horizontal
 * episode list, whose clicks start playback with the matching key.
 */
package com.cyrovia.rr;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.remote.api.LayoutResIds;
import app.remote.api.RrUrls;
import app.remote.api.ViewIds;
import app.files.PlayerLauncher;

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

import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.BarHide;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.rr.adapter.DetailRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RRDetailActivity extends BaseMvpActivity {

    public BajieBean bean;
    //component
    public Toolbar toolbar;
    public TextView statusView;
    public TextView directorView;
    public TextView yearView;
    public TextView categoryView;
    public TextView regionView;
    public ImageView coverView;
    public View backgroundView;

    /**
     * These defaults stand only if no bean arrives. handleIntent and a status-0 response both
     * overwrite them, even with null or empty text, which renderDetail then hides or skips.
     */
    public String description = "暂无";
    public String director = "未知";
    public String status = "未知";
    public String category = "";
    public String year = "";
    public String region = "";
    public String updateInfo = "";

    /**
     * url背后隐藏的key值
     */
    public ArrayList<String> episodeNames = new ArrayList<>();
    /**
     * Parallel to episodeNames: index i in both lists is the same episode. onEpisodeClick reads
     * both at the clicked position, so the two lists must always grow together.
     */
    public ArrayList<String> episodeKeys = new ArrayList<>();
    public String score;
    public String title;
    /**
     * Divisor for the header blur: an 800x1200 cover is scaled to 100x150 before blurring.
     */
    public int sampleSize = 8;
    public String coverUrl = "";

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
        return LayoutResIds.activityDetail;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Reads from getIntent() rather than the intent argument. A missing extra leaves every
        // field at its default and both lists empty.
        bean = (BajieBean) getIntent().getSerializableExtra("entity");
        if (bean != null) {
            title = bean.getVod_name();
            updateInfo = bean.getVod_continu();
            coverUrl = bean.getVod_pic();
            status = bean.getVod_actor();
            director = bean.getVod_director();
            // score starts from the same vod_continu text as updateInfo, so that text shows beside
            // the title unless a status-0 response replaces it.
            score = bean.getVod_continu();
            description = bean.getVod_content();
            region = bean.getVod_area();
            category = bean.getList_name();

            String vod_url = bean.getVod_url();
            if (!TextUtils.isEmpty(vod_url)) {
                // For example, "1$a 2$b" splits into "1$a" and "2$b", and each of those splits on
                // $ into a name and a key. Entries lacking a $ are dropped, so the two lists stay
                // aligned.
                String[] split = vod_url.split("\\s+");
                for (String s : split) {
                    String[] ss = s.split("\\$");
                    if (ss != null && ss.length > 1) {
                        if ("hd".equalsIgnoreCase(ss[0])) {
                            ss[0] = "高清";
                        }
                        episodeNames.add(ss[0]);
                        episodeKeys.add(ss[1]);
                    }
                }
            }
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        io.reactivex.Observable.<JSONObject>create(this::loadDetail)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            if (json != null) {
                                // Any other status, or a null json, leaves the intent values in
                                // place and still renders them.
                                if (json.optInt("status") == 0) {
                                    // If "result" is absent, optJSONObject returns null and the
                                    // next line throws; the catch logs the exception and
                                    // renderDetail is not reached.
                                    JSONObject result = json.optJSONObject("result");
                                    title = result.optString("title");
                                    description = result.optString("desc");
                                    region = result.optString("area");
                                    category = result.optString("plots");
                                    year = result.optString("year");
                                    score = result.optString("score");
                                    // Keeps the first three characters of a dotted score: "7.25"
                                    // becomes "7.2", while "9" or "8.5" stay as they are.
                                    if (score.contains(".") && score.length() > 3) {
                                        score = score.substring(0, 3);
                                    }
                                    status = result.optString("playDateInfo");
                                    JSONArray episodes = result.optJSONArray("episodes");
                                    if (episodes != null) {
                                        // Response episodes are appended after any parsed from
                                        // vod_url, so both sources can appear in one list.
                                        for (int i = 0; i < episodes.length(); i++) {
                                            JSONObject item = episodes.optJSONObject(i);
                                            episodeNames.add(item.optString("episodeNo"));
                                            episodeKeys.add(item.optString("key"));
                                        }
                                    }
                                }
                            }
                            renderDetail();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches and parses the detail JSON for the bean's vod_id, so it assumes handleIntent found a
     * bean. A parse failure is logged and emits no item, only completion. An exception thrown by
     * getCached leaves this method, and Observable.create delivers it as an error.
     */
    private void loadDetail(ObservableEmitter emitter) throws Exception {
        String url = RrUrls.morpheusDetailUrl(bean.getVod_id());
        String json = HttpUtils.getCached(url, true);
        try {
            emitter.onNext(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        emitter.onComplete();
    }

    public void renderDetail() {
        TextView title = findViewById(ViewIds.titleText);
        // The title view gets the plain title and, when score is set, two spaces plus the score in
        // the #FF4081 font color; the same score is also written to the rate view.
        title.setText(this.title);
        if (!TextUtils.isEmpty(score)) {
            Spanned span = Html.fromHtml("<font color=\"#FF4081\">" + score + "</font>");
            title = findViewById(ViewIds.titleText);
            title.append("  ");
            title.append(span);
            TextView mRate = findViewById(ViewIds.rateText);
            mRate.setText(" " + score);
        }
        // Each info row is hidden when its value is empty or null, and otherwise shows its label
        // and value.
        if (TextUtils.isEmpty(status)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText("状态：" + status);
        }
        if (TextUtils.isEmpty(director)) {
            directorView.setVisibility(View.GONE);
        } else {
            directorView.setText("类型：" + director);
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
        if (TextUtils.isEmpty(region)) {
            regionView.setVisibility(View.GONE);
        } else {
            regionView.setText("国家：" + region);
        }

        if (!TextUtils.isEmpty(description)) {
            TextView descView = findViewById(ViewIds.descriptionText);
            // description is parsed as HTML, so tags in it render as markup rather than as text.
            descView.setText(Html.fromHtml(description));
        }
        updateEpisodeCount();

        // Uses the application context, so the load is not tied to this activity's lifecycle; the
        // target receives the decoded cover bitmap.
        Glide.with(getApplicationContext()).asBitmap().load(coverUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                try {
                    getCoverView(RRDetailActivity.this).setImageBitmap(bitmap);
                    // The full-size bitmap goes to the cover first, and only then is a copy shrunk
                    // by sampleSize and blurred for the header. This way the cover keeps full
                    // resolution and the blur works on fewer pixels.
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / getSampleSize(RRDetailActivity.this),
                            bitmap.getHeight() / getSampleSize(RRDetailActivity.this), false);
                    bitmap = AppUtils.blurBitmap(bitmap, 25);
                    getBackgroundView(RRDetailActivity.this).setBackgroundDrawable(
                            new BitmapDrawable(bitmap));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes an "(x/y集)" count from updateInfo and then always builds the episode list. "完结" shows
     * "(已完结)". For "12/40" the first number is remembered and the second gives "(12/40集)", while a
     * single number such as "更新至12集" writes no text.
     */
    public final void updateEpisodeCount() {
        if (!TextUtils.isEmpty(updateInfo)) {

            TextView episodesView = findViewById(ViewIds.episodeCountText);
            if (updateInfo.contains("完结")) {
                episodesView.setText("(已完结)");
                episodesView.setVisibility(View.VISIBLE);
            } else if (updateInfo.contains("更新至") || updateInfo.contains("/")) {
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(updateInfo);
                String since = "";
                // Every number after the first rewrites the text, so "1/2/3" ends as "(1/3集)".
                while (m.find()) {
                    if (TextUtils.isEmpty(since)) {
                        since = m.group(1);
                    } else {
                        episodesView.setText(String.format("(%s/%s集)", since, m.group(1)));
                        episodesView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        initEpisodeList();
    }

    /**
     * 渲染剧集数据
     */
    public final void initEpisodeList() {
        // Lays the episodes out in a one-row horizontal staggered grid and creates a new adapter
        // over episodeNames on each call.
        RecyclerView recyclerView = findViewById(ViewIds.episodeList);
        recyclerView.setVisibility(View.VISIBLE);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        DetailRecyclerViewAdapter adapter = new DetailRecyclerViewAdapter(episodeNames);
        adapter.setOnItemClickListener(this::onEpisodeClick);
        recyclerView.setAdapter(adapter);
    }

    private void onEpisodeClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes episodeKeys and episodeNames together, which relies on the two lists
        // having been filled in step.
        String vid = episodeKeys.get(position);
        String episode = episodeNames.get(position);
        play(title, episode, vid);
    }

    private void goBack(View view) {
        finish();
    }

    public final void initLayout() {

    }

    /**
     * Navigation taps close the screen, and the collapsing layout gets a single space as its title
     * so no text shows in the bar.
     */
    private void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> goBack(v));
        initLayout();
        CollapsingToolbarLayout mCollapsingToolbarLayout = findViewById(ViewIds.collapsingToolbar);
        mCollapsingToolbarLayout.setTitle(" ");
    }

    @Override
    public void initView() {
        initToolbar();
        com.gyf.immersionbar.ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();

        statusView = findViewById(ViewIds.statusText);
        directorView = findViewById(ViewIds.directorText);
        yearView = findViewById(ViewIds.yearText);
        categoryView = findViewById(ViewIds.categoryText);
        regionView = findViewById(ViewIds.regionText);
        coverView = findViewById(ViewIds.coverImage);
        backgroundView = findViewById(ViewIds.headerBackground);
    }

    /** Whether a full-screen ad plays before a parsed film; this screen has none (QyDetailAdActivity does). */
    public boolean isShowAd() {
        return false;
    }

    /** Plays the parsed addresses (after the ad, where the screen shows one). */
    public void showAd(String title, ArrayList<String> urls) {
        PlayerLauncher.playUrlList(this, title, urls);
    }

    /**
     * An empty or null playUrl plays nothing. A digits-only episode is wrapped as 第…集, so ("Show",
     * "3") gives "Show 第3集", while ("Show", "高清") gives "Show 高清".
     */
    public void play(String title, String episode, String playUrl) {
        if (!TextUtils.isEmpty(playUrl)) {
            PlayerLauncher.playUrl(this, title + " " + (episode != null && TextUtils.isDigitsOnly(episode) ? "第" + episode + "集" : episode), playUrl);
        }
    }

    /**
     * Static accessors over the public fields. The Glide target above uses getCoverView,
     * getSampleSize and getBackgroundView, and each static setter returns the value it stored.
     */
    public static ImageView getCoverView(RRDetailActivity mActivity) {
        return mActivity.coverView;
    }

    public static int getSampleSize(RRDetailActivity mActivity) {
        return mActivity.sampleSize;
    }

    public static String setStatus(RRDetailActivity mActivity, String playDateInfo) {
        return mActivity.status = playDateInfo;
    }

    public static ArrayList getEpisodeKeys(RRDetailActivity mActivity) {
        return mActivity.episodeKeys;
    }

    public static View getBackgroundView(RRDetailActivity mActivity) {
        return mActivity.backgroundView;
    }

    public static ArrayList getEpisodeNames(RRDetailActivity mActivity) {
        return mActivity.episodeNames;
    }

    public static String setTitleText(RRDetailActivity mActivity, String optString) {
        return mActivity.title = optString;
    }

    public static String setDescription(RRDetailActivity mActivity, String optString) {
        return mActivity.description = optString;
    }

    public static String setRegion(RRDetailActivity mActivity, String optString) {
        return mActivity.region = optString;
    }

    public static String setCategory(RRDetailActivity mActivity, String optString) {
        return mActivity.category = optString;
    }

    public static String setYear(RRDetailActivity mActivity, String optString) {
        return mActivity.year = optString;
    }

    public static String getScore(RRDetailActivity mActivity) {
        return mActivity.score;
    }

    public static String setScore(RRDetailActivity mActivity, String optString) {
        return mActivity.score = optString;
    }
}
