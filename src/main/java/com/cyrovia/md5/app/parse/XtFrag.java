/*
 * Reuses the XtMainFragment screen and, once the parent has built its views, places a banner ad
 * into the bannerLl container.
 */
package com.cyrovia.md5.app.parse;

import app.ads.AdManager;

import android.view.ViewGroup;

import com.cyrovia.xiutan.XtMainFragment;
import com.szn.xmt.R;

public class XtFrag extends XtMainFragment {
    @Override
    public void initView() {
        super.initView();

        new AdManager(getActivity()).showBannerAd((ViewGroup) mRootView.findViewById(R.id.bannerLl));
    }
}
