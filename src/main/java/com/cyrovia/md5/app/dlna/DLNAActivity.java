/*
 * Screen that starts the casting manager and splits itself into a media-picking fragment on top
 * and the device list below; it has no presenter and does no intent or view setup of its own.
 */
package com.cyrovia.md5.app.dlna;

import app.mvp.BasePresenter;
import app.StringDecoder;
import lib.dlna.cast.manager.CastManager;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;

public class DLNAActivity extends BaseMvpActivity {

    public final static String logTag = StringDecoder.decode(new byte[]{},
            new byte[]{});

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlna;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The casting manager is started before the two fragments are placed, since both fragments
        // call into it.
        CastManager.getInstance().start();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments go in one transaction, so they are attached together; replace drops any
        // fragment already in either frame.
        transaction.replace(R.id.topFrame, new DLNAFragment()).replace(R.id.bottomFrame, new DeviceFragment()).commit();
    }

    @Override
    public void initListener() {

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }
}
