/*
 * Decides at launch whether to show a splash ad, run first-run SDK setup, or go straight to the
 * home screen. onCreate picks one of three paths from a test-environment check, a debug flag, the
 * lifetime-VIP state and a first-run flag kept in this activity's own preferences. The ad path
 * loads a full-screen ad into adContainer with an 1800 ms timeout, and each load error, timeout,
 * skip and time-over callback ends in jumpToHome. adClicked is shared by the ad listener, onResume
 * and jumpToHome, so a click on the ad holds navigation until the user comes back to this screen.
 */
package com.cyrovia.md5.app;

import app.lifecycle.RxLifecycleUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.SecureHttpClient;
import app.AppInitializer;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.util2.AppConstants;
import app.util2.ConfigStore;
import app.util2.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.home.HomeActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends RxAppCompatActivity {
    public FrameLayout adContainer; //开屏广告加载到这个容器里
    /**
     * Set when the ad is clicked. While it is true jumpToHome does nothing, and onResume clears it
     * before navigating.
     */
    public boolean adClicked = false;
    public static final String SPLASH_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // In a test environment the activity only shows a toast and closes, skipping all
        // initialization.
        if (SecureHttpClient.isTestEnvironment()) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            return;
        }
        new AppInitializer().init();
        adContainer = findViewById(R.id.adContent);
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Defaults to true, so an install with no stored value takes the first-run path.
        boolean isFirstRun =
                prefs.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true);

        // Ad path: taken only when debugEnabled is set, the user is not a lifetime VIP and this is
        // not the first run.
        if (AppConstants.debugEnabled && !new VipTrialManager().isLifetimeVip() && !isFirstRun) {
            // SDK setup is started on a separate thread and is not awaited before the ad request
            // below.
            new Thread(this::initSdkAsync).start();
            // On Huawei builds the ad is requested only while ConfigStore's flag is enabled;
            // otherwise the user goes home at once.
            if (APP.isHuawei) {
                if (!ConfigStore.isFlagEnabled()) {
                    jumpToHome();
                    return;
                }
            }
            // If the checked permission is not granted, no ad is requested and the user goes
            // straight home.
            if (ContextCompat.checkSelfPermission(this, StringDecoder.decode(new byte[]{}, new byte[]{}))
                    == PackageManager.PERMISSION_GRANTED) {
                loadSplashAd2();
            } else {
                jumpToHome();
            }
        } else {
            if (isFirstRun) {
                startSplashFlow();
            } else {
                // Returning user with no ad: SDK setup starts in the background, and the user goes
                // home after a fixed 700 ms delay. The timer is composed with the lifecycle
                // transformer.
                new Thread(this::initSdkInBackground).start();
                Observable.timer(700, TimeUnit.MILLISECONDS)
                        .compose(RxLifecycleUtils.lifecycleTransformer(this))
                        .subscribe(result -> {
                            jumpToHome();
                        });
            }
        }
    }

    public final void startSplashFlow() {
        // With no network the first-run setup is abandoned. A toast is shown and the activity
        // closes without reaching the home screen, which leaves the first-run flag set.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            return;
        }

        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // There is no subscribeOn, so the emitter body, and with it initSdkIfNeeded, runs on the
        // subscribing thread, which here is the main thread.
        Observable.create(emitter -> {
                    initSdkIfNeeded();
                    emitter.onComplete();
                })
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(result -> {
                }, error -> {
                    // On failure the first-run flag stays true, so the next launch repeats this
                    // setup.
                    error.printStackTrace();
                    jumpToHome();
                }, () -> {
                    //完成了初始化,将标志位改为false
                    getPreferences(Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false)
                            .commit();
                    // Navigation happens only after the synchronous commit above has stored the
                    // cleared flag.
                    jumpToHome();
                });
    }


    /**
     * 加载开屏广告,超时1800毫秒
     */
    public final void loadSplashAd2() {
        int width = DisplayUtils.getScreenWidth(this);
        int height = DisplayUtils.getScreenHeight(this);
        // The image size is the screen size in pixels. The express size passes those same pixel
        // values through dpToPx.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConstants.secretText)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(DisplayUtils.dpToPx(this, width), DisplayUtils.dpToPx(this, height))
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        // The last argument, 1800, is the load timeout in milliseconds after which onTimeout is
        // called.
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int i, String s) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{})
                        + i + StringDecoder.decode(new byte[]{}, new byte[]{})
                        + s + StringDecoder.decode(new byte[]{}, new byte[]{}));
                jumpToHome();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{})
                        + ttSplashAd + StringDecoder.decode(new byte[]{}, new byte[]{}));

                // Each failure branch here and below falls back to jumpToHome, so a failed or
                // unusable load still leads to the home screen.
                if (ttSplashAd == null) {
                    jumpToHome();
                    return;
                }
                View view = ttSplashAd.getSplashView();
                // The ad view is attached only while the activity is not already finishing, for
                // example after another callback has navigated away.
                if (view != null && adContainer != null && !SplashActivity.this.isFinishing()) {
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            // Only records the click. Navigation waits for onResume, once the user
                            // returns from the ad.
                            adClicked = true;
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                        }

                        @Override
                        public void onAdSkip() {
                            jumpToHome();
                        }

                        @Override
                        public void onAdTimeOver() {
                            jumpToHome();
                        }
                    });
                } else {
                    jumpToHome();
                }
            }

            @MainThread
            @Override
            public void onTimeout() {
                jumpToHome();
            }
        }, 1800);
    }

    private void initSdkAsync() {
        initSdkIfNeeded();
    }

    private void initSdkInBackground() {
        initSdkIfNeeded();
    }

    public final void initSdkIfNeeded() {
        // A missing value counts as true, and a stored false skips SDK setup. This is reached from
        // both background threads and from startSplashFlow.
        Boolean aBoolean = (Boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        if (!aBoolean) {
            return;
        }
        new AppInitializer().initSdk();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 点击广告离开后再回到此页时才跳转主界面
        if (adClicked) {
            // Cleared first, because jumpToHome returns immediately while adClicked is true.
            adClicked = false;
            jumpToHome();
        }
    }

    /**
     * 跳到主界面
     */
    public final void jumpToHome() {
        if (adClicked) return;
        // finish removes the splash from the back stack, so pressing Back on the home screen does
        // not return here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
