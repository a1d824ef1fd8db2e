/*
 * Hosts a tabbed screen whose ViewPager holds three fragments: a single-parse page, a batch-parse
 * page and a short-video list. Two listeners registered in initView keep the pager and the
 * TabLayout in step. The page count is the TabLayout's tab count, read after one tab is removed
 * from the inflated layout, so fewer pages than fragments may be shown. handleIntent sets
 * openBatchTab, and initData then moves to the second page, which needs viewPager to have been
 * created by initView already. The static rsData is reset to null on setup and on destroy.
 */
package com.cyrovia.md5.app.parse.shortvideo;

import app.mvp.BasePresenter;
import app.StringDecoder;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.parse.shortvideo.frag.BatchParseFragment;
import com.cyrovia.md5.app.parse.shortvideo.frag.ShortVideoListFrag;
import com.cyrovia.md5.app.parse.shortvideo.frag.SingleParseFragment;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// 短视频解析
public class ParseShortVideoActivity extends BaseMvpActivity implements View.OnClickListener {
    public static final String tabModeValue = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Static, so it outlives a single screen; initView and onDestroy clear it so that a new screen
     * does not start with an earlier screen's data.
     */
    public static JSONArray rsData = null;
    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    /**
     * Set only when the intent extra equals the expected marker string; a missing extra makes
     * equals(null) return false, so it stays false.
     */
    public boolean openBatchTab = false;

    /**
     * Static accessor that the inner pager adapter uses to read the tab count.
     */
    public static TabLayout getTabLayout(ParseShortVideoActivity parseShortVideoActivity) {
        return parseShortVideoActivity.tabLayout;
    }

    @Override
    public void handleIntent(Intent intent) {
        String isOpenBatchTab = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        openBatchTab = StringDecoder.decode(new byte[]{}, new byte[]{}).equals(isOpenBatchTab);
    }

    @Override
    public int getLayoutId() {
        // The layout resource ID is looked up through AliNative by a key string instead of a fixed
        // R.layout constant.
        return new AliNative().getLayout(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initData() {
        if (openBatchTab) {
            // Index 1 is the BatchParseFragment in the list built by initView.
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));

        rsData = null;
        tabLayout = findViewById(R.id.tabs);
        // Removing tab 1 lowers the pager's page count, which follows the tab count; e.g. a layout
        // with three tabs leaves two, so only the first two fragments become pages.
        tabLayout.removeTabAt(1);
        List<Fragment> list = new ArrayList<>();
        SingleParseFragment singleParseFragment = new SingleParseFragment();
        BatchParseFragment batchParseFragment = new BatchParseFragment();
        list.add(singleParseFragment);
        list.add(batchParseFragment);
        list.add(new ShortVideoListFrag());
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), list);
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // Paired listeners: page swipes select the matching tab, and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }

    @Override
    public void initListener() {
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parse_short_video, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so that it does not hold this screen's data after the screen
        // is gone.
        rsData = null;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The intro item opens WebviewActivity with two extras, and the item is still passed to
        // the default handling afterwards.
        if (id == R.id.action_intro) {
            Intent mIntent = new Intent(this, WebviewActivity.class);
            mIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            mIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            startActivity(mIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    //选项卡适配器
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages in display order; position n maps to fragments.get(n).
         */
        public List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the tabs, not from the fragment list, so it must not exceed
            // fragments.size(), or getItem throws IndexOutOfBoundsException.
            return getTabLayout(ParseShortVideoActivity.this).getTabCount();
        }
    }
}
