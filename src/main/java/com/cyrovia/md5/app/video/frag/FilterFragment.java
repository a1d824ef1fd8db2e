/*
 * Hosts two filter screens in one frame and switches between them with a tab bar; a search icon
 * opens SearchActivity. QyFilterFragment is placed when the view is first set up. RRFilterFragment
 * is created only the first time tab 1 is picked, and after that both are hidden and shown, not
 * replaced, so each keeps its state.
 */
package com.cyrovia.md5.app.video.frag;

import app.mvp.BasePresenter;
import app.StringDecoder;

import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.app.video.SearchActivity;
import com.cyrovia.rr.RRFilterFragment;
import com.cyrovia.video.fragment.QyFilterFragment;
import com.szn.xmt.R;

public class FilterFragment extends BaseFragment {

    public TabLayout tabLayout;
    public QyFilterFragment qyFilterFragment;
    public RRFilterFragment rrFilterFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filter;
    }


    @Override
    public void initView() {
        // If tabLayout is already set, both the lookup and the replace are skipped, so the
        // existing QyFilterFragment is kept.
        if (tabLayout == null) {
            tabLayout = mRootView.findViewById(R.id.tabLayout);

            qyFilterFragment = new QyFilterFragment();
            // commitAllowingStateLoss commits even after state has been saved, at the cost of
            // possibly losing this change on restore.
            getChildFragmentManager().beginTransaction().replace(R.id.frame, qyFilterFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + tab.getPosition() + StringDecoder.decode(new byte[]{}, new byte[]{}));
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                // Position 1 shows the RR screen; every other position shows the Qy screen.
                if (tab.getPosition() == 1) {
                    // On first use the RR fragment is added next to the Qy one, which is hidden,
                    // not removed.
                    if (rrFilterFragment == null) {
                        rrFilterFragment = new RRFilterFragment();
                        trans.add(R.id.frame, rrFilterFragment);
                        trans.hide(qyFilterFragment);
                    } else {
                        trans.show(rrFilterFragment);
                        trans.hide(qyFilterFragment);
                    }
                } else {
                    // RRFilterFragment may still be null if tab 1 has never been picked.
                    if (rrFilterFragment != null) {
                        trans.hide(rrFilterFragment);
                    }
                    trans.show(qyFilterFragment);

                }

                trans.commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The search icon opens the search screen.
        mRootView.findViewById(R.id.searchIv).setOnClickListener(v->{
            startActivity(SearchActivity.class);
        });
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
}
