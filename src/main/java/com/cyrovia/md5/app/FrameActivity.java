/*
 * Host activity that puts exactly one fragment into R.id.frame, picked by a tag string extra in
 * the launching Intent. handleIntent sets the page title from another extra when that extra is
 * non-empty. initView compares the tag against a chain of decoded strings, and the first match
 * replaces the frame's content. For two of the tags it also hides the action bar and styles the
 * status bar through ImmersionBar. Two fragments take extra Intent data: BatchDyFragment gets a
 * URL string and LiveRsFragment a serializable ParseLiveEvent. When no tag matches, the frame
 * stays empty.
 */
package com.cyrovia.md5.app;

import com.gyf.immersionbar.ImmersionBar;
import app.StringDecoder;
import app.mvp.BasePresenter;

import android.content.Intent;
import android.text.TextUtils;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.hunj.HunjMainFrag;
import com.cyrovia.md5.app.live.LiveMainFragment;
import com.cyrovia.md5.app.live.LiveRoomFragment;
import com.cyrovia.md5.app.live.LiveRsFragment;
import com.cyrovia.md5.app.m3u8.event.ParseLiveEvent;
import com.cyrovia.md5.app.parse.PoJieFragment;
import com.cyrovia.md5.app.parse.shortvideo.frag.BatchDyFragment;
import com.cyrovia.md5.app.video.frag.FilterFragment;
import com.cyrovia.md5.app.video.frag.QyMediaFragment;
import com.cyrovia.rr.app.RrHomeFragment;
import com.cyrovia.xigua.XgFilmFragment;
import com.cyrovia.xiutan.XtMainFragment;
import com.szn.xmt.R;

public class FrameActivity extends BaseMvpActivity {
    @Override
    public BasePresenter createPresenter() {
        // No presenter is created for this host.
        return null;
    }

    @Override
    public void handleIntent(Intent savedInstanceState) {
        // initTitle is called only for a non-empty extra; otherwise the default title stays.
        String pageTitle = this.getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!TextUtils.isEmpty(pageTitle)) {
            this.initTitle(pageTitle);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_frame;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The tag must be present, because equals is called on it directly.
        String tag = this.getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // replace swaps out any fragment already in R.id.frame, so only one fragment is hosted
            // at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new FilterFragment())
                    .commit();
            // These screens drop the action bar and use a white status bar with dark icons.
            // fitsSystemWindows keeps the content below the status bar.
            getSupportActionBar().hide();
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.white)
                    .fitsSystemWindows(true)
                    .init();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new PoJieFragment())
                    .commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new RrHomeFragment())
                    .commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new XtMainFragment())
                    .commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new QyMediaFragment())
                    .commit();
            getSupportActionBar().hide();
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.white)
                    .fitsSystemWindows(true)
                    .init();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new XgFilmFragment())
                    .commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // The URL extra is forwarded as-is to BatchDyFragment.newInstance, null included.
            String url = this.getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, BatchDyFragment.newInstance(url)).commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new HunjMainFrag())
                    .commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new LiveMainFragment())
                    .commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new LiveRoomFragment())
                    .commit();
        } else if (tag.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // getSerializableExtra returns null when the extra is absent, and the cast lets null
            // through to LiveRsFragment.newInstance.
            ParseLiveEvent parseLiveData = (ParseLiveEvent) this.getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, LiveRsFragment.newInstance(parseLiveData))
                    .commit();
        }
    }

    @Override
    public void initListener() {

    }
}
