/*
 * Screen that loads a reward video ad when it opens and again on each tap of loadBtn, then shows
 * the ad once it is cached. When the ad reports a reward, award either plays the pending target
 * through PlayerLauncher, counts the view in AdManager's daily tally and closes the screen, or
 * adds one point, stores the new total in preferences and updates the label. handleIntent takes
 * the target and the user id from the launching Intent, and refreshPoints seeds the counter from
 * AdManager when the view is built.
 */
package com.cyrovia.md5.app.hxad;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.ads.AdStub;
import app.ads.RewardAdListener;
import app.ads.RewardVideoLoader;
import app.files.PlayerLauncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardVideoActivity extends BaseMvpActivity {
    public static final String rewardSourceKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public TextView pointsText;
    public String rewardUserId;
    public String rewardTarget;
    public ViewGroup adContainer;
    /**
     * Set in initListener just before the first load and reused for every later load, so every
     * shown ad routes its reward to award.
     */
    public RewardVideoLoader rewardListener;

    /**
     * Point total held in memory: refreshPoints seeds it from AdManager and addReward increments
     * it and writes it back.
     */
    public int rewardCount;

    private void showRewardAd(View view) {
        new AdManager(this).loadRewardVideo(this, rewardListener);
    }

    // With a pending target the reward opens it, otherwise it adds a point
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void award(AdStub adStub) {
        if (!TextUtils.isEmpty(rewardTarget)) {
            claimReward();
            AdManager.increaseTodayCount();
        } else {
            addReward();
        }
    }

    @Override
    public void handleIntent(Intent extras) {
        rewardUserId = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        rewardTarget = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        pointsText = findViewById(R.id.jifenTv);
        adContainer = findViewById(R.id.adFl);
        refreshPoints();
    }

    @Override
    public void initData() {
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // The toast shows the remaining views as 2 minus today's count; after one view today, for
        // example, it appends 1.
        if (!TextUtils.isEmpty(rewardTarget)) {
            int count = AdManager.getTodayCount();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + (2 - count));
        }
    }

    @Override
    public void initListener() {
        rewardListener = new RewardVideoLoader() {
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // A null ad is ignored, so for that load nothing is shown and no reward is given.
                if (ad != null) {
                    ad.setRewardAdInteractionListener(new RewardAdListener() {
                        @Override
                        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                            // award is called directly with a null event; it never reads its
                            // argument.
                            award(null);
                        }
                    });
                    ad.showRewardVideoAd(RewardVideoActivity.this);
                }
            }
        };
        findViewById(R.id.loadBtn).setOnClickListener(view -> showRewardAd(view));
        new AdManager(this).loadRewardVideo(this, rewardListener);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }


    public final void addReward() {
        try {
            rewardCount++;
            SharedPreferences dd = getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), MODE_PRIVATE);
            // commit writes synchronously before the label is updated; if anything throws, the
            // stack trace is printed and the increment is kept only in memory.
            dd.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), rewardCount)
                    .commit();
            pointsText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + rewardCount);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void claimReward() {
        // Prefixing an empty string turns a null user id into the text "null" instead of passing
        // null; finish then closes this screen.
        PlayerLauncher.playUrl(APP.context, "" + rewardUserId, rewardTarget);
        finish();
    }


    public final void refreshPoints() {
        rewardCount = AdManager.getCount();
        pointsText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + rewardCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reward_video;
    }
}
