/*
 * Requests ads from the ad SDK for one activity and places them on screen. Banner and image ads go
 * into a caller's ViewGroup, a full-screen video is shown as soon as it loads, and reward-video
 * results go to a caller-supplied RewardVideoLoader. The show methods and loadRewardVideo return
 * early unless isAdEnabled agrees, while showFullScreenVideo repeats only part of that check
 * itself. For banners, the slot size comes from the screen width in dp, loadBannerAd fetches one
 * ad, and renderExpressAd puts the rendered view into the container. Static helpers keep a per-day
 * counter and a separate integer counter in SharedPreferences.
 */
package app.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import com.bumptech.glide.request.target.SimpleTarget;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.util.IntentUtils;
import app.util2.AppConstants;
import app.util.DisplayUtils;

public class AdManager {
    /**
     * Activity used to create the SDK's ad loaders, to host the dislike dialog and to open
     * image-banner links; it is public and can be reassigned after construction.
     */
    public Activity activity;
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    //今日次数加一，存储格式为 日期 + 分隔符 + 次数
    public static void increaseTodayCount() {
        // Rewrites the stored value as today's date, separator and count. When the stored date
        // equals today, the number after the separator is parsed and incremented; when the value
        // is empty or the date is stale, the count restarts at 1. Example: today's date with 3
        // becomes today's date with 4, while an earlier date with 7 becomes today's date with 1.
        // commit() blocks until the write finishes.
        SharedPreferences sharedPreferences = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        String stored = sharedPreferences.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        String today = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(new Date(System.currentTimeMillis()));
        if (TextUtils.isEmpty(stored)) {
            sharedPreferences.edit().putString(StringDecoder.decode(new byte[]{}, new byte[]{}), today + StringDecoder.decode(new byte[]{}, new byte[]{}) + "1").commit();
        } else {
            String[] parts = stored.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (parts[0].equals(today)) {
                // Integer.valueOf throws NumberFormatException if the part after the separator is
                // not a number, and nothing here catches it.
                sharedPreferences.edit().putString(StringDecoder.decode(new byte[]{}, new byte[]{}), today + StringDecoder.decode(new byte[]{}, new byte[]{}) + (Integer.valueOf(parts[1]) + 1)).commit();
            } else {
                //日期变了，重新计数
                sharedPreferences.edit().putString(StringDecoder.decode(new byte[]{}, new byte[]{}), today + StringDecoder.decode(new byte[]{}, new byte[]{}) + "1").commit();
            }
        }
    }

    /**
     * Reads an int counter that defaults to 0; decrementCount writes it.
     */
    public static int getCount() {
        return APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
    }

    //只返回今天的次数，不是今天则为0
    public static int getTodayCount() {
        // Uses the same date-plus-separator format as increaseTodayCount, so a count saved on an
        // earlier day reads as 0 but stays in storage until the next increase.
        String stored = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(stored)) {
            return 0;
        }
        String[] parts = stored.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String today = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(new Date(System.currentTimeMillis()));
        if (parts[0].equals(today)) {
            return Integer.valueOf(parts[1]);
        }
        return 0;
    }

    /**
     * Read-modify-write with no lower bound, so a count of 0 becomes -1; the read and the write
     * are separate steps, so concurrent callers can lose a decrement.
     */
    public static void decrementCount() {
        int count = getCount();
        APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), count - 1).commit();
    }


    /**
     * Registers the render callbacks before calling render(), because the rendered view arrives
     * only through onRenderSuccess. That callback replaces whatever the container held with the ad
     * view, while a render failure is only logged and leaves the container as it was.
     */
    public final void renderExpressAd(TTNativeExpressAd ttNativeExpressAd, ViewGroup bannerContainer) {
        ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {

            }

            @Override
            public void onAdShow(View view, int i) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + view + StringDecoder.decode(new byte[]{}, new byte[]{}) + i + StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {


                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + height);
                //返回view的宽高 单位 dp
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });

        ttNativeExpressAd.render();
        // Attaches the dislike handling so that choosing a reason removes the ad from the same
        // container.
        attachDislikeCallback(ttNativeExpressAd, false,bannerContainer);
    }

    public final void attachDislikeCallback(TTNativeExpressAd ttNativeExpressAd, boolean isInter,ViewGroup bannerContainer) {
        // Any selected reason clears the container, whatever its index or text; showing or
        // cancelling the dialog changes nothing.
        ttNativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean enforce) {
                bannerContainer.removeAllViews();

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The checks run in order and stop at the first failure. Ads are allowed only when
     * AppConstants.debugEnabled is true, the user is not a long-term VIP, and the stored
     * preference is true, which is the default when it was never set.
     */
    public boolean isAdEnabled(){



        if(!AppConstants.debugEnabled){
            return false;
        }

        if (new VipTrialManager().isLongVip()){
            return false;
        }
        return (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
    }

    /**
     * Makes no request when ads are disabled. Otherwise it asks for a 500 by 500 slot with
     * orientation 1, live load type and AppConstants.cookieText as the slot id; the loaded ad
     * reaches only the given RewardVideoLoader.
     */
    public void loadRewardVideo(Activity activity, RewardVideoLoader rewardVideoLoader){

        if (!isAdEnabled()){
            return;
        }


        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        AdSlot adSlot = new AdSlot.Builder()

                .setExpressViewAcceptedSize(500,500)
                .setCodeId(AppConstants.cookieText)

                .setUserID(StringDecoder.decode(new byte[]{}, new byte[]{}))//用户id
                .setMediaExtra(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setOrientation(1)
                .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求为预加载（当做缓存）还是实时加载
                .build();
        ttAdNative.loadRewardVideoAd(adSlot, rewardVideoLoader);
    }

    /**
     * Asks for exactly one banner of the given dp size for codeId. On load, the first ad gets a
     * 30000 ms (30 * 1000) slide interval and is rendered into the container; a null or empty
     * list, or a load error, leaves the container untouched.
     */
    public final void loadBannerAd(int finalExpressViewWidth, TTAdNative createAdNative, float finalExpressViewHeight,String codeId,ViewGroup bannerContainer) {
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(codeId)
                //支持DeepLink
                .setSupportDeepLink(true)
                //设置广告数量
                .setAdCount(1)
                //期望模板广告的大小,单位dp
                .setExpressViewAcceptedSize(finalExpressViewWidth, finalExpressViewHeight)
                     .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求为预加载（当做缓存）还是实时加载
                .build();
        //加载广告,并设置广告加载状态监听器
        createAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + code + StringDecoder.decode(new byte[]{}, new byte[]{}) + message + StringDecoder.decode(new byte[]{}, new byte[]{}));

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() != 0) {
                    TTNativeExpressAd ad = list.get(0);
                    ad.setSlideIntervalTime(30 * 1000);
                    renderExpressAd(ad,bannerContainer);
                }
            }
        });
    }


    public void showBannerAd(ViewGroup bannerContainer){
        if (!isAdEnabled()){
            return;
        }

        // The width is the screen width in pixels converted to dp, and the height is a quarter of
        // it (150/600): a 360 dp screen requests 360 by 90. The slot id is
        // AppConstants.sessionText.
        int screenWidth = DisplayUtils.getScreenWidth(APP.context);

        int adaptedSize = DisplayUtils.pxToDp(APP.context, screenWidth);
        int finalExpressViewWidth = adaptedSize;
        float finalExpressViewHeight = adaptedSize * (float) 150 / 600;
        loadBannerAd(finalExpressViewWidth, TTAdSdk.getAdManager().createAdNative(activity), finalExpressViewHeight,AppConstants.sessionText,bannerContainer);
    }
    /**
     * Requests a banner half as tall as it is wide, casting the height to int so the fraction is
     * dropped: a 361 dp screen gives 361 by 180.
     */
    public void showDefaultBanner(ViewGroup bannerContainer){
        if (!isAdEnabled()){
            return;
        }
        int screenWidth = DisplayUtils.getScreenWidth(APP.context);

        int adaptedSize = DisplayUtils.pxToDp(APP.context, screenWidth);
        int finalExpressViewWidth = adaptedSize;
        TTAdNative createAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        float i = adaptedSize / (float) 2;
        int finalExpressViewHeight = (int) i;

        Log.i(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + finalExpressViewWidth + StringDecoder.decode(new byte[]{}, new byte[]{}) + finalExpressViewHeight);
        loadBannerAd(finalExpressViewWidth, createAdNative, finalExpressViewHeight,AppConstants.bannerText,bannerContainer);
    }

        /**
         * Uses AppConstants.userText as the slot id; the ads-enabled check happens inside
         * showBannerWithCodeId.
         */
        public void showBanner(ViewGroup bannerContainer){
            showBannerWithCodeId(bannerContainer,AppConstants.userText);
        }

    public void showBannerWithCodeId(ViewGroup bannerContainer,String codeId){
        if (!isAdEnabled()){
            return;
        }

        int screenWidth = DisplayUtils.getScreenWidth(APP.context);

        int adaptedSize = DisplayUtils.pxToDp(APP.context, screenWidth);
        int finalExpressViewWidth = adaptedSize;
        // adaptedSize * 260 is integer math done before the float division, giving a 260/600
        // ratio: 360 dp wide yields 93600 / 600 = 156 dp high.
        float finalExpressViewHeight = adaptedSize * 260 / (float) 600;

        loadBannerAd(finalExpressViewWidth, TTAdSdk.getAdManager().createAdNative(activity), finalExpressViewHeight,codeId,bannerContainer);
    }

    /**
     * Shows an image banner described by a JSON string kept in preferences. It falls back to
     * showDefaultBanner when that string is empty or when anything in the try block throws.
     */
    public void showImageAd(ViewGroup bannerContainer,String codeId) {
        if (!isAdEnabled()){
            return;
        }
        String s = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(s)){
            showDefaultBanner(bannerContainer);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject item = null;

            // Takes the entry under codeId, or under a fixed fallback key when codeId is absent.
            // If the chosen entry is missing or is not an object, item is null, the next lines
            // throw NullPointerException, and the catch shows the default banner.
            if (!jsonObject.has(codeId)){
                item  = jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }else {
                item  = jsonObject.optJSONObject(codeId);

            }


          String imgUrl =   item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String clickUrl =   item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));



            // Glide loads the image asynchronously, so a failed download happens after this try
            // block and does not trigger the fallback. On success the drawable becomes the
            // container's background, and a click opens clickUrl through IntentUtils with the
            // manager's activity field.
            com.bumptech.glide.Glide.with(APP.context).
                    load(imgUrl).into(new SimpleTarget<Drawable>() {
                //打开 uri
                private void openUrl(String uri, View b) {
                    IntentUtils.openUri(uri, activity);
                }


                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    bannerContainer.setBackground(resource);
                    bannerContainer.setOnClickListener(v->{
                        openUrl(clickUrl,v);
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showDefaultBanner(bannerContainer);
        }




    }

    public void showFullScreenVideo(Activity activity) {

        // Checks only the global flag and VIP status, not the stored preference that isAdEnabled
        // also reads.
        if(!AppConstants.debugEnabled){
            return;
        }

        if (new VipTrialManager().isLongVip()){
            return;
        }
        int screenWidth = DisplayUtils.getScreenWidth(APP.context);

        int screenHeight = DisplayUtils.getScreenHeight(APP.context);
        int adaptedSize = DisplayUtils.pxToDp(APP.context, screenWidth);

        // Both screen dimensions are converted to dp and halved for the expected template size: a
        // 360 by 780 dp screen requests 180 by 390.
        int adaptedSizeHeight = DisplayUtils.pxToDp(APP.context, screenHeight);





        //此类为穿山甲提供的用以加载广告的函数类
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                //穿山甲后台对应的全屏视频广告代码位ID
                .setCodeId(AppConstants.contentText)
                //支持DeepLink跳转
                .setSupportDeepLink(true)
                //期望模板渲染的view大小,单位dp
                 .setExpressViewAcceptedSize(adaptedSize / 2, adaptedSizeHeight / 2)
                .setAdLoadType(TTAdLoadType.LOAD)//标注此次的广告请求为预加载（当做缓存）还是实时加载
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener()  {

            //视频资源缓存到本地的回调
            @Override
            public void onFullScreenVideoCached() {

            }

                // Both cache callbacks only log. Showing happens in onFullScreenVideoAdLoad
                // without waiting for the video to be cached.
                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + ttFullScreenVideoAd + StringDecoder.decode(new byte[]{}, new byte[]{}));
            }

            //视频广告的素材加载完毕的回调
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + ttFullScreenVideoAd + StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (ttFullScreenVideoAd!=null){
                    // Here activity is the method parameter, which shadows the field, so the video
                    // is shown over the activity passed to showFullScreenVideo.
                    ttFullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + i + StringDecoder.decode(new byte[]{}, new byte[]{}) + s + StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        });
    }


}
