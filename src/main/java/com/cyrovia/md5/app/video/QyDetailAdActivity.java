package com.cyrovia.md5.app.video;

import app.ads.AdManager;

import android.view.ViewGroup;

import com.cyrovia.rr.RRDetailActivity;

public class QyDetailAdActivity extends RRDetailActivity {

    @Override
    public void initData() {
        super.initData();
        AdManager adManager = new AdManager(this);
        adManager.showBanner((ViewGroup) findViewById(com.szn.xmt.R.id.bannerLl));
    }
}
