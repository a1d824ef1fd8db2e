package com.cyrovia.md5.app.video;

import app.ads.AdManager;

import android.view.ViewGroup;

import com.cyrovia.video.activity.QyDetailActivity;

public class QyDetailAdActivity extends QyDetailActivity {

    @Override
    public void initData() {
        super.initData();
        AdManager adManager = new AdManager(this);
        adManager.showBanner((ViewGroup) findViewById(com.szn.xmt.R.id.bannerLl));
    }
}
