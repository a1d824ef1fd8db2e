/*
 * Pages through four child screens with a ViewPager: the film list, then three QySeriesFragment
 * pages for different levels. The tabs and pages are linked both ways, so swiping moves the tab
 * and tapping a tab moves the page. The hosting activity's intent can pick the starting page. The
 * back icon finishes the hosting activity.
 */
package com.cyrovia.md5.app.video.frag;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.util2.AppConstants;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseFragment;
import com.szn.xmt.R;

import java.util.LinkedList;
import java.util.List;

public class QyMediaFragment extends BaseFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;
    public List<Fragment> fragments = new LinkedList<>();

    @Override
    public int getLayoutId() {
        return R.layout.mv_fragment_home;
    }

    /**
     * Returns the given fragment's tabLayout, which is null until its initView has run.
     */
    public static TabLayout getTabLayout(QyMediaFragment qyMediaFragment) {
        return qyMediaFragment.tabLayout;
    }

    @Override
    public void initListener() {
        mRootView.findViewById(R.id.backIv).setOnClickListener(view -> {

            getActivity().finish();
        });

    }

    @Override
    public void initView() {
        tabLayout = mRootView.findViewById(R.id.tabs);
        fragments.add(FilmFragment.newInstance());
        fragments.add(QySeriesFragment.newInstance(AppConstants.levelTwo));
        fragments.add(QySeriesFragment.newInstance(AppConstants.levelSix));
        fragments.add(QySeriesFragment.newInstance(AppConstants.levelFour));
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), fragments);
        viewPager = mRootView.findViewById(R.id.container);

        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive whichever one is showing.
        viewPager.setOffscreenPageLimit(3);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The default is -1. Only values above 0 move the pager, so 0 or a missing extra
            // leaves the first page showing.
            int position = intent.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (position > 0) {
                viewPager.setCurrentItem(intent.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), -1));
            }
        }
        // Swiping pages updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        // Selecting a tab moves the pager; the override only calls super.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

            }
        });
    }

    @Override
    public void initData() {
    }


    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void showMsg(String msg, String status) {

    }

    /**
     * The page count comes from the tab count, not from the list size. The tabs in the layout must
     * therefore not outnumber the four fragments, or getItem's get throws.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        /**
         * Keeps the list that was passed in, so it shares that list with the outer fragments
         * field.
         */
        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragments = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabLayout.getTabCount();
        }
    }

    @Override
    public boolean useEventBus() {
        return false;
    }
}
