/*
 * Adds ads to RRDetailActivity's detail screen: a banner in bannerLl after the parent's initData,
 * an ad switch taken from AdManager, and a full-screen video ad shown just before the parent's
 * showAd runs. Each method makes its own AdManager.
 */
package com.cyrovia.md5.app.video;

import app.ads.AdManager;

import android.view.ViewGroup;

import java.util.ArrayList;

import com.cyrovia.rr.RRDetailActivity;

public class QyDetailAdActivity extends RRDetailActivity {

    @Override
    public void initData() {
        super.initData();
        AdManager adManager = new AdManager(this);
        adManager.showBanner((ViewGroup) findViewById(com.szn.xmt.R.id.bannerLl));
    }

    @Override
    public boolean isShowAd() {
        return new AdManager(this).isAdEnabled();
    }

    @Override
    public void showAd(String title, ArrayList<String> urls) {
        new AdManager(this).showFullScreenVideo(this);
        super.showAd(title, urls);
    }
}
