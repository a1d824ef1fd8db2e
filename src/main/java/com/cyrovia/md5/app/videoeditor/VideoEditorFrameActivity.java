/*
 * Hosts one video-editing fragment, chosen by the string resource id carried in a DemoInfo extra.
 * handleIntent reads the serializable DemoInfo. initData then uses its mHintId both as the screen
 * title and as the switch key that decides which fragment is created and placed in the frame
 * container. Ids without a case leave the container empty. No presenter is created, and initView
 * and initListener do nothing.
 */
package com.cyrovia.md5.app.videoeditor;

import app.mvp.BasePresenter;
import app.StringDecoder;

import android.content.Intent;

import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.videoeditor.fragment.BatchConactFragment;
import com.cyrovia.md5.app.videoeditor.fragment.BrightnessFragment;
import com.cyrovia.md5.app.videoeditor.fragment.ContrastFragment;
import com.cyrovia.md5.app.videoeditor.fragment.DelAndInsertFrameFrag;
import com.cyrovia.md5.app.videoeditor.fragment.DelFrameFragment;
import com.cyrovia.md5.app.videoeditor.fragment.InsightFragment;
import com.cyrovia.md5.app.videoeditor.fragment.InsightTwoFragment;
import com.cyrovia.md5.app.videoeditor.fragment.MaoboliFragment;
import com.cyrovia.md5.app.videoeditor.fragment.OneColorFragment;
import com.cyrovia.md5.app.videoeditor.fragment.RandomPlayFragment;
import com.cyrovia.md5.app.videoeditor.fragment.ResizeFragment;
import com.cyrovia.md5.app.videoeditor.fragment.RotateFragment;
import com.cyrovia.md5.app.videoeditor.fragment.RotateRealFragment;
import com.cyrovia.md5.app.videoeditor.fragment.SameSpiltFrag;
import com.cyrovia.md5.app.videoeditor.fragment.SaturationFragment;
import com.cyrovia.md5.app.videoeditor.fragment.SpiltFragment;
import com.szn.xmt.R;

public class VideoEditorFrameActivity extends BaseMvpActivity {
    public DemoInfo demoInfo;

    @Override
    public void handleIntent(Intent intent) {
        // The extra is read from getIntent(), not from the intent argument; demoInfo must be set
        // here before initData reads mHintId.
        demoInfo = (DemoInfo) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_editor_frame;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The same resource id sets the title and selects the fragment, so a feature's title
        // string and its fragment mapping are tied together.
        setTitle(demoInfo.mHintId);
        BaseFragment fragment = null;
        // Each case maps one feature's title resource id to a new fragment instance; a new feature
        // needs a case here.
        switch (demoInfo.mHintId) {
            case R.string.auto_split:
                fragment = new SpiltFragment();
                break;
            case R.string.same_split:
                fragment = new SameSpiltFrag();
                break;
            case R.string.del_frame:
                fragment = new DelFrameFragment();
                break;
            case R.string.del_insert_frame:
                fragment = new DelAndInsertFrameFrag();
                break;
            case R.string.insight:
                fragment = new InsightFragment();
                break;
            case R.string.insight2:
                fragment = new InsightTwoFragment();
                break;
            case R.string.maoboli:
                fragment = new MaoboliFragment();
                break;
            case R.string.one_color:
                fragment = new OneColorFragment();
                break;
            case R.string.random_play:
                fragment = new RandomPlayFragment();
                break;
            case R.string.video_rotate:
                fragment = new RotateFragment();
                break;
            case R.string.resize:
                fragment = new ResizeFragment();
                break;
            case R.string.video_real_rotate:
                fragment = new RotateRealFragment();
                break;
            case R.string.batch_conact_video:
                fragment = new BatchConactFragment();
                break;
            case R.string.contrast:
                fragment = new ContrastFragment();
                break;
            case R.string.brightness:
                fragment = new BrightnessFragment();
                break;
            case R.string.saturation:
                fragment = new SaturationFragment();
                break;
        }
        // An id without a matching case leaves fragment null, and no transaction runs. replace
        // removes whatever fragment R.id.frame held before.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, fragment).commit();
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public BasePresenter createPresenter() {
        // BaseMvpActivity receives null, so no presenter is attached to this screen.
        return null;
    }
}
