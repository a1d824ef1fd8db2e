/*
 * Fragment showing a banner ad above three cards, each of which calls openFrame with type 1, 2 or
 * 3. openFrame stores the type in SPUtil under a decoded key and passes it to FrameActivity in a
 * Bundle, together with two fixed string extras.
 */
package com.cyrovia.md5.app.live;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.ads.AdManager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.FrameActivity;
import com.szn.xmt.R;

public class LiveMainFragment extends BaseFragment {
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_main;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initView() {
        ViewGroup fl = mRootView.findViewById(R.id.bannerLl);
        // The banner is requested every time the view is built.
        new AdManager(getActivity()).showBannerAd(fl);
    }

    // Remembers the chosen entry and opens it in the frame activity
    public final void openFrame(int type) {
        Bundle bundle = new Bundle();
        // The same type goes into both the Bundle and SPUtil; tapping seeCv, for example, puts 2
        // in each.
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), type);
        SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), type);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        startActivity(FrameActivity.class, bundle);
    }

    @Override
    public void initListener() {
        mRootView.findViewById(R.id.downCv).setOnClickListener(v -> openFrame(1));
        mRootView.findViewById(R.id.seeCv).setOnClickListener(v -> openFrame(2));
        mRootView.findViewById(R.id.parseCv).setOnClickListener(v -> openFrame(3));
    }

    @Override
    public void initData() {

    }
}
