// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds, no ad is ever delivered.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Loads ads for ad slots. There is no ad server here: every load answers on the main thread with the listener's
 * error callback ({@link #NO_AD}), as the SDK does when it has no ad to fill the slot.
 */
public class TTAdNative {

    public static final int NO_AD = -1;
    public static final String NO_AD_MESSAGE = "no ad (ad SDK stand-in)";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TTAdNative(Context context) {
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        /** Later SDK form of the cache callback, with the ad. */
        default void onRewardVideoCached(TTRewardVideoAd ad) {
        }
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    /**
     * timeoutMillis is ignored, so onTimeout is never called here, whereas the SDK calls it when a
     * splash load outlasts that time.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        handler.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        handler.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        handler.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        handler.post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }
}
