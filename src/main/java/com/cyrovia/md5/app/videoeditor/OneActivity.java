/*
 * Lets the user pick one or more videos, switch editing options on a grid of checkable text views,
 * and then run one external media command per queued video. Picked paths arrive through
 * onActivityResult into pathQueue, and loadVideoPreview shows the first one in bgImage. A 300 ms
 * timer waits until that view has a real width before sizing its frame padding. startProcessing
 * checks VIP status, then processVideos empties the queue inside an Observable, building each
 * command with allInOne (and buildScaleFilter for dynamic zoom) and reporting progress and the
 * final result through a Bundle. Option values live in public fields that allInOne reads each time
 * it builds a command.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.StringDecoder;
import app.cache.DownloadLauncher;
import app.cache.DownloadStorage;
import app.cache.store.JsonRecordStore;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.core.base.feature.editor.split.SplitProcessor;
import app.vip.VipTrialManager;
import app.util2.CommonUtils;
import app.util2.ConfigStore;
import app.util2.FileTypes;
import app.util2.FileUtils;
import app.util2.ImageLoader;
import app.util2.LoadingDialog;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util.DigestUtils2;
import app.util2.AppSignature;
import app.ffmpeg.runner.CommandRunner;

import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.qunxun.baselib.base.BaseActivity;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.app.videoeditor.one.BrightBsDg;
import com.cyrovia.md5.app.videoeditor.one.CutBsDg;
import com.cyrovia.md5.app.videoeditor.one.DelFrameBsDg;
import com.cyrovia.md5.app.videoeditor.one.KuangBsDg;
import com.cyrovia.md5.app.videoeditor.one.NoiseBsDg;
import com.cyrovia.md5.app.videoeditor.one.OverLayBean;
import com.cyrovia.md5.app.videoeditor.one.OverlayBsDg;
import com.cyrovia.md5.app.videoeditor.one.PlayAscBsDg;
import com.cyrovia.md5.app.videoeditor.one.PlayDescBsDg;
import com.cyrovia.md5.app.videoeditor.one.ScaleBean;
import com.cyrovia.md5.app.videoeditor.one.ScaleBsDg;
import com.cyrovia.md5.fragment.DownLzFrag;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class OneActivity extends BaseMvpActivity {

    /**
     * Option switches. allInOne only reads their checked state when the command is built, so the
     * state at that moment is what counts.
     */
    public CheckedTextView kuangCheck, mohuCheck, reverseCheck, audioNotCheck, jingxiangCheck, rmMetaCheck, playDescCheck, playAscCheck,
            compressCheck, scaleCheck, ruihuaCheck, cutCheck, brightCheck, dyScaleCheck;
    public CheckedTextView delFrameCheck, noiseCheck, overlayCheck, highFrameCheck, highBitCheck;
    /**
     * Holds the selected video as its image source (loadVideoPreview) and the chosen picture as
     * its background drawable (loadBackground). Its padding draws the frame preview for the kuang
     * option.
     */
    public ImageView bgImage;
    public Button submitButton;

    /**
     * Set from the config-loaded file in initView, or by loadBackground. allInOne adds it as the
     * first input of the command, before the queued video, and compares its duration with the
     * input's.
     */
    public String videoPath;

    /**
     * Kept so onTimerTick can stop the polling interval once bgImage has been laid out.
     */
    public Disposable timerSubscription;
    /**
     * Read from the launching intent. startProcessing skips the VIP dialog when it equals a
     * decoded constant.
     */
    public String extraValue;
    /**
     * Videos waiting to be processed. onActivityResult replaces its contents, peek supplies the
     * preview and the dynamic-zoom dialog's sample, and processVideos polls it until it is empty.
     */
    public Queue<String> pathQueue = new LinkedList<>();
    /**
     * Slow-down ratio. allInOne applies 1/0.9 (about 1.111) to the video part and 0.9 to the
     * audio.
     */
    public float playDesRatio = 0.9f;
    /**
     * Speed-up ratio. allInOne applies 1/1.1 (about 0.909) to the video part and 1.1 to the audio.
     */
    public float playAscRatio = 1.1f;
    /**
     * Seconds trimmed from each end when cut is checked. With 10000 ms of input, the start is 0.5
     * and the length is 10 - 1.0 = 9.0 seconds.
     */
    public float cutDur = 0.5f;
    public float brightRatio = 0.1f;
    /**
     * Passed to SplitProcessor through the Bundle, together with blackFrame, only when delFrame is
     * checked.
     */
    public int delFrameRatio = 3;
    public boolean blackFrame = false;
    public int noiseRatio = 20;
    /**
     * Inner scale of the frame option. With a 1920x1080 input the scaled size becomes 1728x972,
     * and with a 1000 px wide view the preview padding totals 100 px.
     */
    public float kuangRatio = 0.9f;
    /**
     * Created on demand by onDynScaleClick. buildScaleFilter dereferences it, so dynamic zoom
     * needs that click to have run first.
     */
    public ScaleBean scaleBean;
    /**
     * Created on demand by onOverlayClick. allInOne dereferences it whenever overlay is checked.
     */
    public OverLayBean overlayBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_one;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Stores the extra under a decoded key. The value is null when the intent does not carry
        // it.
        extraValue = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Looks up a config-selected file and emits its path only when ImageLoader returns a file,
        // so videoPath is left unchanged on a miss.
        Observable.<String>create(emitter -> {
            File loadFile = ImageLoader.loadFile(ConfigStore.getConfigValueOrDefault(
                    StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{})));
            if (loadFile != null) {
                emitter.onNext(loadFile.getPath());
            }
            emitter.onComplete();
        }).compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<String>(this, false) {
                    @Override
                    public void onSuccess(String loadFile) {
                        setCurrentVideoPath(OneActivity.this, loadFile);
                    }
                });
        // Opens the single-video picker at once. A cancelled result (request 102) finishes the
        // activity.
        SelectMediaActivity.selectVideo(this, 102);
    }

    @Override
    public void initData() {
        // initListener dereferences every one of these views, so it depends on this binding having
        // already run.
        kuangCheck = findViewById(R.id.kuangCt);
        mohuCheck = findViewById(R.id.mohuCt);
        reverseCheck = findViewById(R.id.reverseCt);
        jingxiangCheck = findViewById(R.id.jingxiangCt);
        rmMetaCheck = findViewById(R.id.rmMetaCt);
        audioNotCheck = findViewById(R.id.audioNotCt);
        playDescCheck = findViewById(R.id.playDescCt);
        playAscCheck = findViewById(R.id.playAscCt);
        compressCheck = findViewById(R.id.compressCt);
        scaleCheck = findViewById(R.id.scaleCt);
        ruihuaCheck = findViewById(R.id.ruihuaCt);
        cutCheck = findViewById(R.id.cutCt);
        brightCheck = findViewById(R.id.brightCt);
        overlayCheck = findViewById(R.id.overlayCt);
        highFrameCheck = findViewById(R.id.highFrameCt);
        highBitCheck = findViewById(R.id.highBitCt);
        dyScaleCheck = findViewById(R.id.dyScaleCt);
        delFrameCheck = findViewById(R.id.delFrameCt);
        noiseCheck = findViewById(R.id.noiseCt);
        bgImage = findViewById(R.id.bgIv);
        submitButton = findViewById(R.id.submitBtn);
        AdManager adManager = new AdManager(this);
        // Fills the banner container with an ad.
        adManager.showBannerAd((ViewGroup) findViewById(R.id.bannerLl));
    }

    @Override
    public void initListener() {
        kuangCheck.setOnClickListener(this::onKuangClick);
        mohuCheck.setOnClickListener(this::onMohuClick);
        reverseCheck.setOnClickListener(this::onReverseClick);
        audioNotCheck.setOnClickListener(this::onAudioNotClick);
        jingxiangCheck.setOnClickListener(this::onJingxiangClick);
        rmMetaCheck.setOnClickListener(this::onRmMetaClick);
        compressCheck.setOnClickListener(this::onCompressClick);
        scaleCheck.setOnClickListener(this::onScaleClick);
        ruihuaCheck.setOnClickListener(this::onRuihuaClick);
        highFrameCheck.setOnClickListener(this::onHighFrameClick);
        highBitCheck.setOnClickListener(this::onHighBitClick);
        dyScaleCheck.setOnClickListener(this::onDynScaleClick);
        overlayCheck.setOnClickListener(this::onOverlayClick);
        cutCheck.setOnClickListener(this::onCutClick);
        noiseCheck.setOnClickListener(this::onNoiseClick);
        playDescCheck.setOnClickListener(this::onPlayDescClick);
        playAscCheck.setOnClickListener(this::onPlayAscClick);
        brightCheck.setOnClickListener(this::onBrightClick);
        delFrameCheck.setOnClickListener(this::onDelFrameClick);
        submitButton.setOnClickListener(this::onSubmitClick);
        // Tapping the top area opens the picture picker. Its result (request 301) goes through
        // selectMediaIfNeed.
        findViewById(R.id.topRl).setOnClickListener(this::pickPicture);
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    /**
     * When checked, applies the frame padding and offers the ratio dialog. When unchecked, it
     * removes the padding and subtracts paddingDelta, so undoing depends on paddingDelta still
     * holding the amount that was added.
     */
    private void onKuangClick(View view) {
        toggleCheck(view);
        if (kuangCheck.isChecked()) {
            setKuangRatio(kuangRatio);
            Snackbar.make(view, StringDecoder.decode(new byte[]{}, new byte[]{}) + kuangRatio, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.setting, this::showKuangDialog).show();
        } else {
            ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
            bgImage.setPadding(0, 0, 0, 0);
            layoutParams.width -= paddingDelta;
            bgImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * Derives the padding from the current rendered width. With width 1000 and ratio 0.9,
     * paddingDelta is 100, each side gets 50 px, and the layout width grows by 100.
     */
    public void setKuangRatio(float kuangRatio) {
        this.kuangRatio = kuangRatio;
        paddingDelta = (int) (bgImage.getWidth() * (1 - kuangRatio));
        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
        bgImage.setPadding(paddingDelta / 2, paddingDelta / 2, paddingDelta / 2, paddingDelta / 2);
        layoutParams.width += paddingDelta;
        bgImage.setLayoutParams(layoutParams);
    }

    /**
     * Opens the frame-ratio sheet, which receives this activity.
     */
    private void showKuangDialog(View view) {
        KuangBsDg instance = new KuangBsDg(this);
        instance.show();
    }

    private void onMohuClick(View view) {
        toggleCheck(view);
    }

    private void onJingxiangClick(View view) {
        toggleCheck(view);
    }

    private void onRuihuaClick(View view) {
        toggleCheck(view);
    }

    private void onScaleClick(View view) {
        toggleCheck(view);
    }

    private void onCompressClick(View view) {
        toggleCheck(view);
    }

    private void onRmMetaClick(View view) {
        toggleCheck(view);
    }

    private void onAudioNotClick(View view) {
        toggleCheck(view);
    }

    private void onReverseClick(View view) {
        toggleCheck(view);
    }

    /**
     * After toggling, playAsc is always left unchecked, so the two speed options never end up
     * checked together.
     */
    private void onPlayDescClick(View view) {
        toggleCheck(view);
        if (playDescCheck.isChecked()) {
            Snackbar.make(view, StringDecoder.decode(new byte[]{}, new byte[]{}) + playDesRatio, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.setting, this::showPlayDescDialog).show();
        }
        if (playAscCheck.isChecked()) {
            playAscCheck.setChecked(false);
        }
    }

    private void showPlayDescDialog(View view) {
        PlayDescBsDg instance = new PlayDescBsDg(this);
        instance.show();
    }

    /**
     * Dynamic zoom needs a queued video to preview. With an empty queue it shows a toast and
     * returns, leaving the box checked with no dialog. The same scaleBean is reused each time the
     * dialog opens.
     */
    private void onDynScaleClick(View view) {
        toggleCheck(view);
        if (dyScaleCheck.isChecked()) {
            if (scaleBean == null)
                scaleBean = new ScaleBean();
            String peek = pathQueue.peek();
            if (TextUtils.isEmpty(peek)) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            ScaleBsDg instance = ScaleBsDg.newInstance(scaleBean, peek);
            instance.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Mirror of onPlayDescClick: after toggling, playDesc is always left unchecked.
     */
    private void onPlayAscClick(View view) {
        toggleCheck(view);
        if (playAscCheck.isChecked()) {
            Snackbar.make(view, StringDecoder.decode(new byte[]{}, new byte[]{}) + playAscRatio, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.setting, this::showPlayAscDialog).show();
        }
        if (playDescCheck.isChecked()) {
            playDescCheck.setChecked(false);
        }
    }

    private void showPlayAscDialog(View view) {
        PlayAscBsDg instance = new PlayAscBsDg(this);
        instance.show();
    }

    private void onBrightClick(View view) {
        toggleCheck(view);
        if (brightCheck.isChecked()) {
            Snackbar.make(view, StringDecoder.decode(new byte[]{}, new byte[]{}) + brightRatio, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.setting, this::showBrightDialog).show();
        }
    }

    private void showBrightDialog(View view) {
        BrightBsDg instance = new BrightBsDg(this);
        instance.show();
    }

    /**
     * Shows a toast and then a snackbar with the current ratio and a setting action.
     */
    private void onDelFrameClick(View view) {
        toggleCheck(view);
        if (delFrameCheck.isChecked()) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Snackbar.make(view, StringDecoder.decode(new byte[]{}, new byte[]{}) + delFrameRatio,
                    Snackbar.LENGTH_SHORT)
                    .setAction(R.string.setting, this::showDelFrameDialog).show();
        }
    }

    private void showDelFrameDialog(View view) {
        DelFrameBsDg instance = new DelFrameBsDg(this);
        instance.show();
    }

    /**
     * Overlay needs at least two downloaded files with the decoded suffix. Otherwise the toggle is
     * undone and a download sheet for the directory opens instead.
     */
    private void onOverlayClick(View view) {
        toggleCheck(view);
        if (overlayCheck.isChecked()) {
            File downloadDir = new DownloadStorage().getDownloadDir();
            File[] files = downloadDir.listFiles(
                    (dir, name) -> name.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})));
            if (files == null || files.length < 2) {
                // Undoes the toggle made above, leaving the box unchecked.
                overlayCheck.setChecked(!overlayCheck.isChecked());
                DownLzFrag.newInstance(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        downloadDir.getPath())
                        .show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // A flag in the activity's private preferences makes the copy below run only until it
            // has finished once.
            boolean hasCopy = getPreferences(MODE_PRIVATE)
                    .getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
            if (!hasCopy) {
                // Copies on a plain thread, scanning each copy so media apps can see it. The flag
                // is written with commit only after the loop, and the dialog below opens without
                // waiting for the copy.
                new Thread(() -> {
                    String externalPath = PathUtils.getRootDir();
                    for (File file : files) {
                        File desFile = new File(externalPath, file.getName());
                        FileUtils.copyFile(file, desFile);
                        MediaScannerConnection
                                .scanFile(MeFragment.appContext, new String[]{desFile.getPath()},
                                        new String[]{}, null);
                    }
                    getPreferences(MODE_PRIVATE).edit()
                            .putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true).commit();
                }).start();
            }
            // Keeps earlier overlay choices between openings of the dialog.
            if (overlayBean == null)
                overlayBean = new OverLayBean();
            new OverlayBsDg(this, overlayBean).show();
        }
    }

    private void onHighFrameClick(View view) {
        toggleCheck(view);
    }

    private void onHighBitClick(View view) {
        toggleCheck(view);
    }

    private void onCutClick(View view) {
        toggleCheck(view);
        if (cutCheck.isChecked()) {
            Snackbar.make(view, StringDecoder.decode(new byte[]{}, new byte[]{}) + cutDur, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.setting, v -> showCutDialog(v)).show();
        }
    }

    private void showCutDialog(View view) {
        CutBsDg instance = new CutBsDg(this);
        instance.show();
    }

    private void onNoiseClick(View view) {
        toggleCheck(view);
        if (noiseCheck.isChecked()) {
            Snackbar.make(view, StringDecoder.decode(new byte[]{}, new byte[]{}) + noiseRatio, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.setting, v -> showNoiseDialog(v)).show();
        }
    }

    private void showNoiseDialog(View view) {
        NoiseBsDg instance = new NoiseBsDg(this);
        instance.show();
    }

    /**
     * Total frame padding in pixels last applied to bgImage. Set by setKuangRatio and onTimerTick,
     * and subtracted when kuang is unchecked.
     */
    public int paddingDelta;

    /**
     * Runs every 300 ms until bgImage is wider than 10 px, which means it has been laid out. It
     * then stops the timer, widens the view and pads it using kuangRatio whether or not kuang is
     * checked, and loads videoPath as the background.
     */
    private void onTimerTick(Long aLong) throws Exception {
        if (bgImage.getWidth() > 10) {
            Disposable subscription = timerSubscription;
            if (subscription != null)
                subscription.dispose();
            ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
            paddingDelta = (int) (bgImage.getWidth() * (1 - kuangRatio));
            layoutParams.width = bgImage.getWidth() + paddingDelta;
            bgImage
                    .setPadding(paddingDelta / 2, paddingDelta / 2, paddingDelta / 2,
                            paddingDelta / 2);
            loadBackground(videoPath);
        }
    }

    /**
     * Called by doOnSubscribe, so the disposable is stored before the first tick can read it.
     */
    private void setTimerSubscription(Disposable subscription) throws Exception {
        timerSubscription = subscription;
    }

    /**
     * Shows the video in bgImage through Glide, then starts the layout-wait interval that
     * onTimerTick ends. The interval is also bound to the activity lifecycle.
     */
    public final void loadVideoPreview(String peek) {
        Glide.with(APP.context)
                .load(peek).into(bgImage);
        Observable.interval(300L, 300L, TimeUnit.MILLISECONDS)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnSubscribe(this::setTimerSubscription)
                .subscribe(this::onTimerTick, e -> e.printStackTrace());
    }

    /**
     * Paths with a decoded prefix are resolved by ImageLoader on an io thread. A failed load
     * yields an empty string, which loadVideoIfNotEmpty ignores. Other paths load directly. A null
     * path throws inside the try and ends in the toast.
     */
    private void selectMediaIfNeed(String loadFile) {
        try {
            String path = loadFile;
            if (path.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                Observable.<String>create(r -> {
                    File file = ImageLoader.loadFile(path);
                    if (file != null)
                        r.onNext(file.getPath());
                    else
                        r.onNext("");
                    r.onComplete();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::loadVideoIfNotEmpty);
            } else {
                loadBackground(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    private void loadVideoIfNotEmpty(String loadFile) throws Exception {
        if (!TextUtils.isEmpty(loadFile)) {
            loadBackground(loadFile);
        }
    }

    private void onSubmitClick(View view) {
        startProcessing();
    }

    /**
     * Null or empty paths are ignored. videoPath is updated before the image arrives, and the
     * drawable is set as bgImage's background, behind the video frame set as its image.
     */
    public final void loadBackground(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        videoPath = path;
        Glide.with(APP.context)
                .load(path).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull final Drawable res,
                    @Nullable Transition<? super Drawable> glideAnimation) {
                getBgImage(OneActivity.this).setBackground(res);
            }
        });
    }

    /**
     * Non-VIP users get a purchase dialog unless extraValue matches the decoded constant.
     * Otherwise the screen is kept on, cleared in onDestroy, and the queue is processed, with the
     * loading dialog dismissed in doFinally.
     */
    public final void startProcessing() {
        if (!new VipTrialManager().isVip()
                && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(extraValue)) {
            new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            (dialog, which) -> openBuyVip(dialog, which))
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Observable.<Bundle>create(r -> processVideos(r)).compose(RxLifecycleUtils
                .activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(d -> onProcessStart(d))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle t) {
                        // An int of -1 (also the value when the key is missing) marks a progress
                        // or step event: the dialog shows the remaining queue size and the current
                        // path. Any other value is the final result, shown before the activity
                        // finishes.
                        if (t.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1) == -1) {
                            ProgressDialog dialog = LoadingDialog.getProgressDialog();
                            String path = t.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            if (dialog != null)
                                dialog.setMessage(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                        OneActivity.getPathQueue(OneActivity.this).size(),
                                        path + StringDecoder.decode(new byte[]{}, new byte[]{})));
                        } else {
                            ProgressHandler.showResult(t);
                            finish();
                        }
                    }
                });
    }

    private void onProcessStart(Disposable d) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * If the home navigation view exists and its last item is not the notifications item, this
     * returns without emitting anything or completing.
     */
    private void processVideos(ObservableEmitter<Bundle> r) throws Exception {
        NavigationBarView navView = HomeActivity.navView;
        if (navView != null) {
            Menu menu = navView.getMenu();
            if (menu.getItem(menu.size() - 1).getItemId() != R.id.navigation_notifications) {
                return;
            }
        }
        Bundle bundle = new Bundle();
        // The same Bundle is reused for every video, so keys written for one video stay set unless
        // a later one overwrites them.
        while (true) {
            String path = pollPendingPath();
            if (TextUtils.isEmpty(path)) {
                break;
            }
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), path);
            // The duration in milliseconds is handed to ProgressHandler so it can report progress
            // for this run.
            long duration = MediaCommandBuilder.getDurationMillisFloat(path);
            ProgressHandler.observeProgress(r, bundle, duration);
            String out = PathUtils.newOutputPath();
            int code = CommandRunner.execute(allInOne(path, out, duration));
            boolean vip = JsonRecordStore.isLoggedIn();
            // The output path, delFrame post-processing and media scan only happen when the
            // command returned 0 and JsonRecordStore.isLoggedIn() is true.
            if (code == 0 && vip) {
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), out);
                saveDelFrameOptions(bundle);
                MediaScannerConnection.scanFile(APP.context,
                        new String[]{bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "")},
                        null, null);
            }
            // Marks this Bundle as a step event for onSuccess after each video.
            bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
        }
        // A value other than -1 tells onSuccess that the whole queue is finished.
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        r.onNext(bundle);
        r.onComplete();
    }

    /**
     * Only when delFrame is checked, stores its ratio and black-frame flag in the Bundle and runs
     * SplitProcessor on it, on the same thread that runs the media commands.
     */
    public final void saveDelFrameOptions(Bundle bundle) {
        if (delFrameCheck.isChecked()) {
            bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), delFrameRatio);
            bundle.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), blackFrame);
            SplitProcessor splitProcessor = new SplitProcessor();
            splitProcessor.splitAndMerge(bundle);
        }
    }

    /**
     * Builds the argument array for one input: fixed tokens, videoPath as the first input, the
     * input itself, optional overlay and trim inputs, one filter string assembled from the checked
     * options, stream mapping and output flags, and the output path last.
     */
    public String[] allInOne(String in, String out, long duration) {
        int[] ints = MediaCommandBuilder.getVideoSize(in);
        int videoWidth = ints[0];
        int videoHeight = ints[1];
        boolean rotateReverse = false;
        // rotateReverse is only considered for a landscape input. The second size comes from the
        // input again or from videoPath as an image, depending on videoPath's decoded suffix, and
        // portrait dimensions there turn rotateReverse on.
        if (videoWidth > videoHeight) {
            int[] resolution =
                    videoPath.toLowerCase().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ?
                            MediaCommandBuilder.getVideoSize(in) : CommonUtils.getImageSize(videoPath);
            if (resolution != null && resolution.length > 1
                    && resolution[0] < resolution[1]) {
                rotateReverse = true;
            }
        }
        // True only when videoPath has the decoded suffix and runs longer than the input. It adds
        // tokens to the filter template and to the command.
        boolean delLastVideo = videoPath.toLowerCase().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                && MediaCommandBuilder.getDurationMillisFloat(in) <
                MediaCommandBuilder.getDurationMillisFloat(videoPath);
        ArrayList<String> commands = new ArrayList<>();
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(videoPath);
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(in);
        // Adds a third input, either a random downloaded file or the chosen one, plus the cache
        // path. A failure here is only logged and building continues, possibly with some of these
        // tokens already added.
        if (overlayCheck.isChecked()) {
            try {
                File randomDir = new DownloadStorage().pickRandomFile();
                File targetFile = overlayBean.isRandom() ? randomDir : new File(
                        overlayBean.getVideoPath());
                File cacheDir = new DownloadStorage().getCacheFile();
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(targetFile.getPath());
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(cacheDir.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Start and length in seconds. With a 1000 ms input and cutDur 0.5 the length is 0.0, and
        // shorter inputs give a negative length.
        if (cutCheck.isChecked()) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add("" + cutDur);
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add("" + (duration / 1000f - cutDur * 2));
        }
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The filter template comes from AliNative for this input and output, and is formatted
        // with four ints: source width and height, then scaled width and height.
        String ff = new AliNative().one(in, out);
        if (delLastVideo) {
            ff = ff + StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        String tr = String
                .format(ff, videoWidth, videoHeight, (int) (videoWidth * kuangRatio),
                        (int) (videoHeight * kuangRatio));
        // Without the frame option the scaled size equals the source, for example 1920, 1080,
        // 1920, 1080.
        if (!kuangCheck.isChecked()) {
            tr = String.format(ff, videoWidth, videoHeight, videoWidth, videoHeight);
        }
        // The overlay filter is appended only when the digest of the app signature also contains a
        // decoded constant.
        if (overlayCheck.isChecked() && DigestUtils2.digestHex(
                AppSignature.getSignature(getApplicationContext(),
                        getPackageName()).toByteArray())
                .contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // Maps a 0 to 100 slider to a -2 to 2 value: 0 gives -2, 50 gives 0, 100 gives 2. The
            // picture value is forced to 0 when no picture is wanted.
            float picProgress = (overlayBean.getPicProgress() - 50) / 25f;
            float videoProgress = (overlayBean.getVideoProgress() - 50) / 25f;
            if (!overlayBean.isNeedPic()) {
                picProgress = 0;
            }
            String location = overlayBean.getLocation();
            String[] strings = new DownloadStorage().buildPair(location, overlayBean.getPadding());
            String location1 = strings[0];
            String location2 = strings[1];
            String overlay = String
                    .format(StringDecoder.decode(new byte[]{}, new byte[]{}), picProgress,
                            videoProgress, location1, location2);
            if (!overlayBean.isRandom()) {
                int fileType = FileTypes.getFileType(overlayBean.getVideoPath());
                // A chosen (non-random) file of type 2 gets a different overlay template, with the
                // same arguments.
                if (fileType == 2) {
                    overlay = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), picProgress,
                            videoProgress, location1, location2);
                }
            }
            tr += overlay;
        }
        // Swaps a decoded fragment of the filter when the input and the background differ in
        // orientation.
        if (rotateReverse) {
            tr = tr.replace(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (brightCheck.isChecked()) {
            tr = tr + StringDecoder.decode(new byte[]{}, new byte[]{}) + brightRatio;
        }
        if (noiseCheck.isChecked()) {
            tr = tr + StringDecoder.decode(new byte[]{}, new byte[]{}) + noiseRatio
                    + StringDecoder.decode(new byte[]{}, new byte[]{});
        }
        // Blur and scale change the filter by replacing the first match of a decoded pattern
        // rather than appending to it.
        if (mohuCheck.isChecked()) {
            tr = tr.replaceFirst(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (scaleCheck.isChecked()) {
            tr = tr.replaceFirst(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        StringBuilder builder = new StringBuilder(tr);
        if (reverseCheck.isChecked()) {
            builder.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (jingxiangCheck.isChecked()) {
            builder.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (ruihuaCheck.isChecked()) {
            builder.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Dynamic zoom appends the expression built by buildScaleFilter, which needs scaleBean to
        // be non-null.
        if (dyScaleCheck.isChecked()) {
            builder.append(buildScaleFilter(in, ints, duration));
        }
        Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + builder.toString());
        // Slowing down: the video part gets 1/playDesRatio and, unless audio is removed, the audio
        // part gets playDesRatio itself. For 0.9 that is about 1.111 and 0.9.
        if (playDescCheck.isChecked()) {
            builder.append(StringDecoder.decode(new byte[]{}, new byte[]{}) + (1 / playDesRatio)
                    + StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!audioNotCheck.isChecked())
                builder.append(StringDecoder.decode(new byte[]{}, new byte[]{}) + playDesRatio
                        + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // Speeding up works the same way. For 1.1 the video part gets about 0.909 and the audio
        // part 1.1.
        if (playAscCheck.isChecked()) {
            builder.append(StringDecoder.decode(new byte[]{}, new byte[]{}) + (1 / playAscRatio)
                    + StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!audioNotCheck.isChecked())
                builder.append(StringDecoder.decode(new byte[]{}, new byte[]{}) + playAscRatio
                        + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        commands.add(builder.toString());
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Extra mapping tokens are added when speed changes, and the audio pair only when audio is
        // kept, matching the speed filters above.
        if (playDescCheck.isChecked() || playAscCheck.isChecked()) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!audioNotCheck.isChecked()) {
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
                commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        if (audioNotCheck.isChecked()) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (rmMetaCheck.isChecked()) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (highFrameCheck.isChecked()) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        if (highBitCheck.isChecked()) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Uses twice the input duration in milliseconds as the value. A 15000 ms input gives
            // "30000".
            commands.add("" + MediaCommandBuilder.getDurationMillis(in) * 2L);
        }
        if (delLastVideo) {
            commands.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // The output path must be the last argument.
        commands.add(out);
        Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + commands);
        return commands.toArray(new String[commands.size()]);
    }

    /**
     * Builds a timed zoom expression. The frame rate falls back to 30 outside 1 to 100. With scale
     * ratio 1.5, scale time 2 and 30 fps, framePt is 60 frames and pq is 0.5/60, about 0.00833 per
     * frame. With 1 s of interval, frameT is 60+60+30 = 150 frames.
     */
    public final String buildScaleFilter(String in, int[] ints, long duration) {
        int srcWidth = ints[0];
        int srcHeight = ints[1];
        int frameR = MediaCommandBuilder.getFrameRate(in);
        if (frameR < 1 || frameR > 100)
            frameR = 30;
        String scaleMax = scaleBean.getScaleRatio() + "";
        int framePt = scaleBean.getScaleTime() * frameR;
        float pq = (Float.valueOf(scaleMax) - 1) / framePt;
        int frameT = framePt + framePt + (scaleBean.getIntervalTime() * frameR); //时间总帧数
        String scaleFilter;
        int isLoop = scaleBean.getStartWith();
        int locationT = scaleBean.getLocationType(); //位置
        int rX = 0, rY = 0;
        // Location type 1 picks random offsets from 0 to 9, type 3 takes the stored point and its
        // own template, and any other type uses 0, 0.
        if (locationT == 1) {
            Random random = new Random();
            rX = random.nextInt(10);
            rY = random.nextInt(10);
        } else if (locationT == 3) {
            rX = scaleBean.getPoint().x;
            rY = scaleBean.getPoint().y;
        }
        boolean isOrig = scaleBean.isLoop();
        String loc = String
                .format(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        rX, rY);
        if (locationT == 3) {
            loc = String
                    .format(StringDecoder.decode(new byte[]{}, new byte[]{}), rX, rY);
        }
        // isOrig (from isLoop()) picks the templates that use the full cycle frameT, and isLoop
        // (from getStartWith()) equal to 1 picks one start. Any other value picks a template that
        // also receives scaleMax. Every template starts with four times the source size, for
        // example 7680x4320 for 1920x1080.
        if (isOrig) {
            if (isLoop == 1)
                scaleFilter = String
                        .format(
                                StringDecoder.decode(new byte[]{}, new byte[]{})
                                        + loc
                                        + StringDecoder.decode(new byte[]{}, new byte[]{}),
                                srcWidth * 4, srcHeight * 4, frameT, framePt,
                                pq,
                                pq, frameR, srcWidth, srcHeight);
            else
                scaleFilter = String
                        .format(
                                StringDecoder.decode(new byte[]{}, new byte[]{})
                                        + loc
                                        + StringDecoder.decode(new byte[]{}, new byte[]{}),
                                srcWidth * 4, srcHeight * 4, frameT - framePt, framePt,
                                scaleMax, pq, pq, frameR, srcWidth, srcHeight);
        } else {
            if (isLoop == 1)
                scaleFilter = String.format(
                        StringDecoder.decode(new byte[]{}, new byte[]{})
                                + loc
                                + StringDecoder.decode(new byte[]{}, new byte[]{}),
                        srcWidth * 4, srcHeight * 4, framePt, pq, frameR,
                        srcWidth, srcHeight);
            else
                scaleFilter = String.format(
                        StringDecoder.decode(new byte[]{}, new byte[]{})
                                + loc
                                + StringDecoder.decode(new byte[]{}, new byte[]{}),
                        srcWidth * 4, srcHeight * 4, framePt, scaleMax, pq, frameR,
                        srcWidth, srcHeight);
        }
        return scaleFilter;
    }

    /**
     * Batch modes need the long-term VIP status. Otherwise the VIP dialog is shown. Choice 0 opens
     * the multi-video picker (request 142) and choice 1 opens the folder chooser (request 161).
     */
    private void onBatchChoice(DialogInterface dialog, int which) {
        VipTrialManager vipTrialManager = new VipTrialManager();
        if (!vipTrialManager.isLongVip()) {
            DownloadLauncher accessor = new DownloadLauncher(this);
            accessor.showVipDialog(this, true);
            return;
        }
        if (which == 0) {
            SelectMediaActivity.selectMultiVideo(this, 142, 199);
        } else if (which == 1) {
            openFolderChooser();
        }
    }

    private void openBuyVip(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, BuyVipActivity.class);
        startActivity(intent);
    }

    /**
     * The result returns as request 301.
     */
    private void pickPicture(View view) {
        Intent intent = new Intent(this, SelectPicActivity.class);
        startActivityForResult(intent, 301);
    }

    /**
     * Returns null once the queue is empty, which processVideos treats as the end of the batch.
     */
    public final String pollPendingPath() {
        return pathQueue.poll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Single pick: the queue is replaced by the one path. Cancelling finishes the activity,
        // since there is nothing to edit.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                String path = SelectMediaActivity.obtainRs(data);
                pathQueue.clear();
                pathQueue.add(path);
                loadVideoPreview(path);
            } else {
                finish();
            }
        } else if (requestCode == 301 && resultCode == RESULT_OK) {
            String path = data.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            selectMediaIfNeed(path);
        } else if (requestCode == 161 && resultCode == RESULT_OK) {
            String folderLocation = FolderChooserActivity.obtainResult(data).folderPath;
            File file = new File(folderLocation);
            File[] files = file
                    .listFiles(pathname -> pathname.isFile() && pathname.getName()
                            .matches(StringDecoder.decode(new byte[]{}, new byte[]{})) && pathname.length() > 100
                            && !pathname.getName().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})));
            if (files == null || files.length == 0) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            pathQueue.clear();
            for (File file1 : files) {
                pathQueue.add(file1.getPath());
            }
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + files.length
                    + StringDecoder.decode(new byte[]{}, new byte[]{}));
            String peek = pathQueue.peek();
            loadVideoPreview(peek);
        } else if (requestCode == 142 && resultCode == RESULT_OK) {
            List<String> strings = SelectMediaActivity.obtainList(data);
            if (strings == null || strings.size() == 0) {
                finish();
                return;
            }
            if (strings.size() > 1) {
                pathQueue.clear();
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + strings.size()
                        + StringDecoder.decode(new byte[]{}, new byte[]{}));
                pathQueue.addAll(strings);
                String peek = pathQueue.peek();
                loadVideoPreview(peek);
            }
        } else if (requestCode == 323) {
            if (resultCode == RESULT_OK) {
                String path = SelectMediaActivity.obtainRs(data);
                OverLayBean overLayBean = overlayBean;
                if (overLayBean != null)
                    overLayBean.setVideoPath(path);
            } else {
                OverLayBean overLayBean = overlayBean;
                if (overLayBean != null)
                    overLayBean.setRandom(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_one, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first item opens the older one-key screen, and the second offers the batch choices
        // handled by onBatchChoice.
        if (item.getItemId() == R.id.action_old_one) {
            startActivity(OneKeyDoneActivity.class);
        } else if (item.getItemId() == R.id.action_batch) {
            new AlertDialog.Builder(this).setItems(new String[]{},
                    (dialog, which) -> onBatchChoice(dialog, which)).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Configures the chooser to list folders only, starting at a decoded path. The result arrives
     * as request 161.
     */
    public final void openFolderChooser() {
        FolderChooserConfig folderChooserConfig = new FolderChooserConfig();
        folderChooserConfig.extensions
                = Arrays.asList(CommonUtils.emptyStringArray());
        folderChooserConfig.showFiles = false;
        folderChooserConfig.folderPath = StringDecoder.decode(new byte[]{}, new byte[]{});
        folderChooserConfig.title = "";
        Intent intent = FolderChooserActivity
                .createIntent(getApplicationContext(), folderChooserConfig);
        startActivityForResult(intent, 161);
    }

    /**
     * Static accessors let the anonymous observers reach instance state. The raw Queue type is
     * only used for size().
     */
    public static Queue getPathQueue(OneActivity activity) {
        return activity.pathQueue;
    }

    public static ImageView getBgImage(OneActivity activity) {
        return activity.bgImage;
    }

    /**
     * Also returns the path it stored.
     */
    public static String setCurrentVideoPath(OneActivity activity, String currentVideoPath) {
        activity.videoPath = currentVideoPath;
        return currentVideoPath;
    }

    /**
     * allInOne reads the bean set here whenever overlay is checked.
     */
    public void setOverlayBean(OverLayBean overlayBean) {
        this.overlayBean = overlayBean;
    }

    public float getBrightRatio() {
        return brightRatio;
    }

    public void setBrightRatio(float brightRatio) {
        this.brightRatio = brightRatio;
    }

    public int getDelFrameRatio() {
        return delFrameRatio;
    }

    public void setDelFrameRatio(int delFrameRatio) {
        this.delFrameRatio = delFrameRatio;
    }

    public boolean isBlackFrame() {
        return blackFrame;
    }

    public void setBlackFrame(boolean blackFrame) {
        this.blackFrame = blackFrame;
    }

    public float getKuangRatio() {
        return kuangRatio;
    }

    public int getNoiseRatio() {
        return noiseRatio;
    }

    public void setNoiseRatio(int noiseRatio) {
        this.noiseRatio = noiseRatio;
    }

    public ScaleBean getScaleBean() {
        return scaleBean;
    }

    public void setScaleBean(ScaleBean scaleBean) {
        this.scaleBean = scaleBean;
    }

    public float getCutDur() {
        return cutDur;
    }

    public void setCutDur(float cutDur) {
        this.cutDur = cutDur;
    }

    public float getPlayDesRatio() {
        return playDesRatio;
    }

    public void setPlayDesRatio(float playDesRatio) {
        this.playDesRatio = playDesRatio;
    }

    public float getPlayAscRatio() {
        return playAscRatio;
    }

    public void setPlayAscRatio(float playAscRatio) {
        this.playAscRatio = playAscRatio;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag added by startProcessing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Every click handler calls this first, so isChecked afterwards gives the new state. The view
     * must be a CheckedTextView or the cast throws.
     */
    public final void toggleCheck(View view) {
        CheckedTextView checkedTextView = (CheckedTextView) view;
        checkedTextView.setChecked(!checkedTextView.isChecked());
    }
}
