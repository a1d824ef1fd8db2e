/*
 * Runs a search screen that swaps between a panel of recent queries and a tabbed pager of result
 * fragments. initView builds one fragment per tab: two fixed ones, an optional one behind
 * AppConstants.enabledFlag, and one per entry saved in ConfigStore. initData shows the stored
 * history and, after a short delay, runs any keyword passed in the intent. doSearch records the
 * query in RecentQueryStore and posts it as a StringHolder on the default EventBus for whichever
 * subscribers are registered; no fragment is called directly. Tapping a history tag takes the same
 * search path as an intent keyword.
 */
package com.cyrovia.md5.app.video;

import com.gyf.immersionbar.ImmersionBar;
import app.mvp.BasePresenter;
import app.StringDecoder;
import app.cache.store.RecentQueryStore;
import app.ads.AdManager;
import app.util2.ConfigStore;
import app.util2.AppConstants;
import app.util2.CommonUtils;
import app.model.StringHolder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.video.frag.QySearchFrag;
import com.cyrovia.md5.app.video.frag.XgSearchFragment;
import com.cyrovia.md5.fragment.SearchFrag2;
import com.cyrovia.md5.model.AliNative;
import com.cyrovia.md5.widget.FlowLayout;
import com.cyrovia.taojushe.TjsSearchFrag;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseMvpActivity {
    public EditText searchEdit;
    public ViewPager viewPager;
    /**
     * Kept parallel to the tabs: every fragment added in initView is paired with exactly one tab,
     * and SectionsPagerAdapter relies on that to size the pager.
     */
    public List<Fragment> fragments = new LinkedList<>();
    public String keyword = "";
    public FlowLayout historyFlow;
    public LinearLayout historyLayout;
    public SectionsPagerAdapter pagerAdapter;
    public TabLayout tabLayout;

    public static TabLayout getTabLayout(SearchActivity activity) {
        return activity.tabLayout;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void handleIntent(Intent intent) {
        keyword = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public int getLayoutId() {
        // The layout id is looked up through AliNative by a decoded name rather than taken from
        // R.layout.
        return new AliNative().getLayout(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).titleBar(R.id.titleFl).init();
        searchEdit = findViewById(R.id.et_text);
        historyLayout = findViewById(R.id.historyLl);
        historyFlow = findViewById(R.id.historyfl);
        View clearBtn = findViewById(R.id.clearIv);
        clearBtn.setOnClickListener((v) -> onClearClicked(v));

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        fragments.add(new QySearchFrag());
        tabLayout.addTab(tabLayout.newTab().setText(StringDecoder.decode(new byte[]{}, new byte[]{})));

        // When the flag is off, both this tab and its fragment are skipped, so the counts stay
        // equal.
        if (AppConstants.enabledFlag) {
            tabLayout.addTab(tabLayout.newTab().setText(StringDecoder.decode(new byte[]{}, new byte[]{})));
            fragments.add(new TjsSearchFrag());

        }

        fragments.add(new XgSearchFragment());
        tabLayout.addTab(tabLayout.newTab().setText(StringDecoder.decode(new byte[]{}, new byte[]{})));
        try {
            // If reading the saved list throws, the tabs and fragments added before the exception
            // stay, still in pairs.
            List<String> list = ConfigStore.getSavedList();
            for (String key : list) {


                Fragment frag = SearchFrag2.newInstance(key);
                fragments.add(frag);
                // The tab label is a decoded prefix plus the fragment count after adding. For
                // example, with the flag off the first saved entry is the third fragment and gets
                // 3, and with the flag on it gets 4.
                tabLayout.addTab(tabLayout.newTab().setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + fragments.size()));

            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        // Tabs start hidden; showResults reveals them only once a search runs.
        tabLayout.setVisibility(View.GONE);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void initData() {
        loadHistory();
        // Runs restoreKeyword on the main thread at least 100 ms later, after loadHistory has
        // shown the history panel, so a keyword from the intent then switches the screen to
        // results.
        searchEdit.postDelayed(() -> {
            restoreKeyword();

        }, 100);

        AdManager speedUpManager = new AdManager(this);
        speedUpManager.showDefaultBanner((ViewGroup) findViewById(R.id.bannerLl));

    }


    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Sized by the tab count rather than fragments.size(); the two match because initView adds
         * them in pairs.
         */
        @Override
        public int getCount() {
            return getTabLayout(SearchActivity.this).getTabCount();
        }

    }

    /**
     * Does nothing when the intent carried no keyword or an empty one.
     */
    private void restoreKeyword() {
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            doSearch(keyword);
        }
    }

    public String getSearchKey() {
        return searchEdit.getText().toString();
    }

    /**
     * Puts the tapped text in the box with the cursor at its end before searching.
     */
    private void searchFor(String text) {
        searchEdit.setText(text);
        searchEdit.setSelection(searchEdit.getText().length());
        doSearch(text);
    }

    private void onClearClicked(View v) {
        clearHistory();
    }

    /**
     * Uses GONE, so the panel gives up its space, while showResults uses INVISIBLE, which keeps
     * it.
     */
    public final void clearHistory() {
        historyLayout.setVisibility(View.GONE);
        new RecentQueryStore(this).clear();
    }

    public final void showResults() {
        historyLayout.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the stored queries into the flow layout on every call; clearTags runs first so old
     * tags do not pile up.
     */
    public final void loadHistory() {
        List<String> list = new RecentQueryStore(getApplicationContext()).getAllQueries();
        showHistoryPanel();
        historyFlow.clearTags();
        historyFlow.setListData(list);
        historyFlow.setOnTagClickListener(text -> searchFor(text));

    }

    /**
     * Every return to this activity after it was stopped plays a full-screen video ad.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        AdManager adManager = new AdManager(this);
        adManager.showFullScreenVideo(this);
    }


    /**
     * Returns true and does nothing for an empty or null key, and returns false after a search.
     * The steps run in order: hide the keyboard, switch to results, record the query, then post
     * it.
     */
    public final boolean doSearch(String key) {
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        //隐藏键盘
        CommonUtils.hideKeyboard(SearchActivity.this);

        //切换到显示查询结果的状态：
        showResults();

        //保存查询记录：
        RecentQueryStore dbHelper = new RecentQueryStore(getApplicationContext());
        dbHelper.addQuery(key);
        //开始查询结果：
        EventBus.getDefault().post(new StringHolder(key));
        return false;

    }

    /**
     * The reverse of showResults: history visible, tabs gone, and the pager invisible but still
     * laid out.
     */
    public final void showHistoryPanel() {
        historyLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.INVISIBLE);
    }


}
