/*
 * Plays the video at the launching intent's data Uri in a VideoView as soon as the view is set up,
 * under a decoded title. Only initView does any work; the other lifecycle hooks are empty and no
 * presenter is created.
 */
package com.cyrovia.md5.app.video;

import app.mvp.BasePresenter;
import app.StringDecoder;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;

public class SimpleVideoActivity extends BaseMvpActivity {
    @Override
    public void initListener() {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_video;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        VideoView videoView = findViewById(R.id.videoView);
        Uri uri = getIntent().getData();
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    public void initData() {

    }
}
