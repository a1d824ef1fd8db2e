/*
 * Shows the detail page of one video. handleIntent fills the text fields from the JSON extra.
 * initData fetches episodes and sources, and the first time the adapter is still null it calls
 * updateViews to bind everything. Choosing a source in BottomFromSheetDialog calls changeFrom,
 * which stores that source and runs initData again. Tapping an episode or the play button resolves
 * a play URL through fetchPlayUrl and then offers three actions in a dialog. episodeTitles and
 * episodeIds are cleared and refilled in place, index by index in step, and later reloads only
 * call notifyDataSetChanged.
 */
package com.cyrovia.taojushe;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util2.UiUtils;
import app.modules.api.ApiViewIds;
import app.modules.api.LayoutIds;
import app.api.VideoApi;
import app.api.param.ActivityRequest;
import app.api.param.KeyValue;
import app.util2.CommonUtils;
import app.files.PlayerLauncher;

import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TjsDetailActivity extends BaseMvpActivity {

    public DetailRecyclerViewAdapter adapter;

    public JSONObject detailJson;
    public String videoId;
    /**
     * Null until a source is picked through changeFrom; it is passed as is to both fetchVideoInfo
     * and parseVideo.
     */
    public String sourceId;
    public String chapterId;
    public String videoName;
    public String sourceName;
    public String score;
    public String cover = "";
    public ImageView coverImage;
    /**
     * True when the response's channel_id is 1. updateViews then shows a play button for the first
     * episode instead of the episode list.
     */
    public boolean isSingleChannel;
    /**
     * The "source" array from the last detail response. While it is null, showSourceDialog only
     * shows a toast.
     */
    public JSONArray sourceArray;

    public TextView sourceView;
    public TextView categoryView;
    public TextView yearView;
    public TextView areaView;
    public TextView actorView;
    public TextView statusView;

    public Toolbar toolbar;
    /**
     * These placeholders only last when the extra is empty or fails to parse, because optString in
     * handleIntent overwrites them with "" for missing keys.
     */
    public String introText = "暂无";
    public String statusText = "未知";
    public String actor = "未知";
    public String area = "";
    public String category = "";
    public String year = "";
    public String flag = "";
    /**
     * Divisor applied to the cover size before blurring: 8 turns an 800x1200 cover into 100x150.
     */
    public int scaleFactor = 8;

    public View backgroundView;
    /**
     * Kept in step: index i of episodeTitles is the label for chapter id i of episodeIds.
     */
    public ArrayList<String> episodeTitles = new ArrayList<>();
    public ArrayList<String> episodeIds = new ArrayList<>();

    @Override
    public void handleIntent(Intent intent) {
        // Reads the extra from getIntent() rather than the intent parameter. A parse failure is
        // only logged and leaves the defaults in place.
        Intent parent = getIntent();
        String json = parent.getStringExtra("json");
        try {
            if (!TextUtils.isEmpty(json)) {
                detailJson = new JSONObject(json);
                if (detailJson != null) {

                    videoId = detailJson.optString("video_id");

                    videoName = detailJson.optString("video_name");
                    cover = detailJson.optString("cover");
                    area = detailJson.optString("area");
                    year = detailJson.optString("year");
                    // The same flag value is used as the status text and is also kept in flag.
                    statusText = detailJson.optString("flag");
                    flag = statusText;
                    score = detailJson.optString("score");
                    category = detailJson.optString("category");
                    introText = detailJson.optString("intro");
                    actor = detailJson.optString("actor");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutVideo;
    }

    public void changeFrom(String sourceId, String sourceName, String chapterId) {
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.chapterId = chapterId;
        // Only the label and fields change here. The new source takes effect when initData fetches
        // again with the stored sourceId.
        sourceView.setText(sourceName + "");
        initData();
    }

    @Override
    public void initData() {

        // fetchDetail emits a single result per call, and a failed request arrives as code -1,
        // which takes the failure branch below.
        Observable<JSONObject> observable = Observable.create(this::fetchDetail);
        observable.compose(RxLifecycleUtils.lifecycleTransformer(this)).
                subscribe(new BaseObserver<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if (jsonObject != null && jsonObject.optInt("code") == 0) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // A code 0 response with no data object throws on the next line.
                                // The outer catch logs it, so updateViews does not run.
                                JSONObject info = data.optJSONObject("info");
                                // A missing info or videos array changes no state, but the views
                                // are still built below.
                                if (info == null || info.optJSONArray("videos") == null) {
                                } else {
                                    int channelId = info.optInt("channel_id");
                                    isSingleChannel = channelId == 1;
                                    sourceArray = info.optJSONArray("source");
                                    // Runs before the episodes are parsed, so the source label
                                    // updates even when the episode list turns out empty.
                                    updateSourceName();
                                    JSONArray videos = info.optJSONArray("videos");
                                    if (videos != null && videos.length() > 0) {
                                        //剧集
                                        episodeTitles.clear();
                                        episodeIds.clear();
                                        for (int i = 0; i < videos.length(); i++) {
                                            JSONObject object = videos.optJSONObject(i);
                                            String title = object.optString("title");
                                            // Shortens numbered titles: "第12集" matches, and
                                            // substring keeps only the digits, "12", which play
                                            // later turns back into a full label.
                                            if (title.matches("第\\d+\\S")) {
                                                title = title.substring(1, title.length() - 1);
                                            }
                                            episodeTitles.add(title);
                                            episodeIds.add(object.optString("chapter_id"));
                                        }
                                    } else {
                                        // When videos is empty the lists are not cleared, so the
                                        // previous source's episodes remain.
                                        UiUtils.showShortToast("请使用其他来源观看");
                                    }
                                }
                            } else {
                                UiUtils.showShortToast("加载失败");
                            }
                            // On the first load updateViews builds everything. After that only the
                            // list is refreshed. With a single channel the adapter stays null, so
                            // updateViews runs again on each reload.
                            if (adapter == null) {
                                updateViews();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void initView() {
        initToolbar();
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();

        actorView = findViewById(ApiViewIds.actorId);
        statusView = findViewById(ApiViewIds.statusId);
        yearView = findViewById(ApiViewIds.yearId);
        categoryView = findViewById(ApiViewIds.categoryId);
        areaView = findViewById(ApiViewIds.areaId);

        coverImage = findViewById(ApiViewIds.coverId);
        backgroundView = findViewById(ApiViewIds.backgroundId);
        sourceView = findViewById(ApiViewIds.sourceId);

    }

    @Override
    public void initListener() {
        // Tapping the source label opens the source picker.
        findViewById(ApiViewIds.sourceId).setOnClickListener(this::showSourceDialog);
    }

    public void play(String videoName, String videoTitle, String url) {
        StringBuilder builder = new StringBuilder(videoName);
        // A digits-only title such as "12" becomes "Name 第12集"; any other title leaves just the
        // video name.
        if (videoTitle != null && TextUtils.isDigitsOnly(videoTitle)) {
            builder.append(" ").append("第" + videoTitle + "集");
        }
        new AlertDialog.Builder(this)
                .setItems(new String[]{"播放", "下载", "投屏"},
                        (d, which) -> onPlayOption(url, builder, d, which)).show();
    }

    private void onPlayOption(String url, StringBuilder builder, DialogInterface dialog, int which) {
        // which is the index into the three labels in play's item array. An empty URL makes the
        // first option do nothing, while the other two still post their event with the URL.
        if (which == 0) {
            if (!TextUtils.isEmpty(url)) {
                PlayerLauncher.playUrl(this, builder.toString(), url);
            }
        } else if (which == 1) {
            EventBus.getDefault().post(new ActivityRequest(this, url, builder.toString()));
        } else if (which == 2) {
            EventBus.getDefault().post(new KeyValue(url, builder.toString()));
        }
    }

    /**
     * The first source with a non-zero checked value sets the label. If none is checked, the label
     * keeps its current text.
     */
    public final void updateSourceName() {
        if (sourceArray == null) {
            return;
        }
        for (int i = 0; i < sourceArray.length(); i++) {
            JSONObject object = sourceArray.optJSONObject(i);
            int check = object.optInt("checked");
            if (check != 0) {
                sourceName = object.optString("name");
                sourceView.setText(sourceName + "");
                break;
            }
        }
    }

    /**
     * A failed request is logged and emitted as a result with code -1, so the views are still built.
     */
    private void fetchDetail(ObservableEmitter<JSONObject> emitter) throws Exception {
        try {
            emitter.onNext(new VideoApi().fetchVideoInfo(videoId, sourceId));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onNext(new JSONObject().put("code", -1));
        }
        emitter.onComplete();

    }

    private void initToolbar() {
        toolbar = findViewById(ApiViewIds.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener((v) -> onBack(v));
        CollapsingToolbarLayout ctl = findViewById(ApiViewIds.collapsingToolbar);
        // A single space is used as the title so the collapsing header shows no visible title
        // text.
        ctl.setTitle(" ");
    }

    public final void initRecyclerView() {
        RecyclerView rv = findViewById(ApiViewIds.episodeListId);
        rv.setVisibility(View.VISIBLE);
        // One horizontal row of episode chips.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        adapter = new DetailRecyclerViewAdapter(episodeTitles);
        adapter.setOnItemClickListener(this::onEpisodeClick);
        rv.setAdapter(adapter);
    }

    private void onBack(View view) {
        finish();
    }

    private void showSourceDialog(View view) {
        if (sourceArray == null) {
            UiUtils.showShortToast("只有一个来源");
            return;
        }
        BottomFromSheetDialog dialog = new BottomFromSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putString("json", sourceArray.toString());
        bundle.putString("srcName", sourceName);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "from");
    }

    private void onEpisodeClick(BaseQuickAdapter adapter, View view, int position) {
        String chapterId = episodeIds.get(position);
        String chapterTitle = episodeTitles.get(position);

        // The selection highlight moves at once, before the play URL has been resolved.
        playEpisode(position, chapterId);
        this.adapter.setSelectedPosition(position);
        this.adapter.notifyDataSetChanged();
    }

    public final void playEpisode(int position, String chapterId) {
        // fetchPlayUrl emits one string, and an empty string means resolving failed, which shows
        // the "解析失败" toast.
        Observable<String> observable = Observable.create(emitter -> fetchPlayUrl(chapterId, emitter));
        observable.compose(RxLifecycleUtils.lifecycleTransformer(this)).
                subscribe(new BaseObserver<String>(this) {
                    @Override
                    public void onSuccess(String url) {
                        if (!TextUtils.isEmpty(url)) {
                            String episodeTitle = episodeTitles.get(position);
                            play(videoName, episodeTitle, url);
                        } else {
                            UiUtils.showShortToast("解析失败");
                        }
                    }
                });
    }

    private void fetchPlayUrl(String chapterId, ObservableEmitter<String> emitter) throws Exception {
        try {
            JSONObject playInfo = new VideoApi().parseVideo(chapterId, videoId, sourceId);

            // The code is compared as text: "0" or "00" counts as success, and a missing code
            // gives "" and fails.
            if (playInfo.optString("code").matches("0+")) {
                JSONObject data = playInfo.optJSONObject("data");
                emitter.onNext(data.optString("url"));
            } else {
                emitter.onNext("");
            }

        } catch (Exception e) {
            e.printStackTrace();
            emitter.onNext("");
        }
        emitter.onComplete();

    }

    private void playFirstEpisode(View view) {
        // Used by the single-channel play button. It does nothing until at least one episode is
        // loaded.
        if (episodeIds != null && episodeIds.size() > 0) {
            playEpisode(0, episodeIds.get(0));
        }
    }

    /**
     * Each empty field hides its view instead of showing an empty label.
     */
    public void updateViews() {
        TextView titleView = findViewById(ApiViewIds.titleId);
        titleView.setText(videoName);

        if (!TextUtils.isEmpty(score)) {
            // When a score is present, it is added after the title in color and also shown in the
            // score tag.
            Spanned spanned = Html.fromHtml("<font color=\"#FF4081\">" + score + "</font>");
            TextView ratingView = findViewById(ApiViewIds.titleId);
            ratingView.append("  ");
            ratingView.append(spanned);
            TextView scoreTagView = findViewById(ApiViewIds.scoreId);
            scoreTagView.setText(" " + score);
        }

        if (TextUtils.isEmpty(actor)) {
            actorView.setVisibility(View.GONE);
        } else {
            actorView.setText("主演：" + actor);
        }

        if (TextUtils.isEmpty(statusText)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setText(statusText);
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
            areaView.setVisibility(View.GONE);
        } else {
            areaView.setText("国家：" + area);
        }

        // The intro is rendered as HTML, so markup in the response is formatted rather than shown
        // as raw text.
        if (!TextUtils.isEmpty(introText)) {
            TextView introView = findViewById(ApiViewIds.introId);
            introView.setText(Html.fromHtml(introText));
        }

        // A single-channel video gets the play button and no episode list. Otherwise
        // initRecyclerView creates the adapter, which later reloads only refresh.
        if (isSingleChannel) {
            if (episodeIds != null && episodeIds.size() > 0) {
                findViewById(ApiViewIds.playButtonId).setVisibility(View.VISIBLE);
                findViewById(ApiViewIds.playButtonId).setOnClickListener(this::playFirstEpisode);
            }
            findViewById(ApiViewIds.episodeListId).setVisibility(View.GONE);

        } else {
            initRecyclerView();
        }

        // Cover image plus a blurred, downscaled copy as the header background
        Context context = this;
        // Loaded with the application context into a bitmap target. The callback reaches the
        // activity fields through the static accessors below.
        Glide
                .with(context.getApplicationContext())
                .asBitmap()
                .load(cover)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            ImageView iv = getCoverImage(TjsDetailActivity.this);
                            iv.setImageBitmap(resource);
                            // The cover is downscaled by scaleFactor before blurring, so the blur
                            // works on a small bitmap that is then stretched as the header
                            // background.
                            Bitmap scaleImage = Bitmap.createScaledBitmap(resource,
                                    resource.getWidth() / getScaleFactor(TjsDetailActivity.this),
                                    resource.getHeight() / getScaleFactor(TjsDetailActivity.this),
                                    false);

                            // The blur is applied with 25 as its strength argument; any failure in
                            // this callback is logged and leaves the header without a background.
                            Bitmap blurImage = CommonUtils.blurBitmap(scaleImage, 25);
                            View bv = getBackgroundView(TjsDetailActivity.this);
                            Drawable drawable = new BitmapDrawable(blurImage);
                            bv.setBackgroundDrawable(drawable);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * Static accessors for the fields and methods used from inner callbacks such as the Glide
     * target.
     */
    public static ImageView getCoverImage(TjsDetailActivity activity) {
        return activity.coverImage;
    }

    public static int getScaleFactor(TjsDetailActivity activity) {
        return activity.scaleFactor;
    }

    public static View getBackgroundView(TjsDetailActivity activity) {
        return activity.backgroundView;
    }

    public static ArrayList getEpisodeTitles(TjsDetailActivity activity) {
        return activity.episodeTitles;
    }

    public static String getVideoName(TjsDetailActivity activity) {
        return activity.videoName;
    }

    public static boolean setSingleChannel(TjsDetailActivity activity, boolean value) {
        activity.isSingleChannel = value;
        return value;
    }

    public static JSONArray setSourceArray(TjsDetailActivity activity, JSONArray value) {
        activity.sourceArray = value;
        return value;
    }

    public static void refreshSourceName(TjsDetailActivity activity) {
        activity.updateSourceName();
    }

    public static ArrayList getEpisodeIds(TjsDetailActivity activity) {
        return activity.episodeIds;
    }

    public static DetailRecyclerViewAdapter getAdapter(TjsDetailActivity activity) {
        return activity.adapter;
    }

}
