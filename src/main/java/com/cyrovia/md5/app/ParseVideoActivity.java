/*
 * Switches a single frame between two fragments according to the selected tab, and handles a help
 * icon and a back icon. The parse fragment is shown first from initData. Each fragment is created
 * on first use and kept in a field, so switching tabs reuses the same instance through replace.
 */
package com.cyrovia.md5.app;

import app.StringDecoder;
import app.mvp.BasePresenter;
import app.util2.AppConstants;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.parse.ParseFragment;
import com.cyrovia.md5.app.parse.XtFrag;
import com.szn.xmt.R;

public class ParseVideoActivity extends BaseMvpActivity {
    public TabLayout tabLayout;
    public Fragment parseFragment;
    public Fragment xtFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_parser_video;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tabLayout);

    }

    @Override
    public void initData() {
        // Creates the parse fragment on first use, so a later tab switch to position 0 shows this
        // same instance.
        if(parseFragment == null){
            parseFragment = new ParseFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.frame,parseFragment).commit();

    }

    @Override
    public void initListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the parse fragment; every other position shows XtFrag.
                if(tab.getPosition() == 0){
                    if(parseFragment == null){
                        parseFragment = new ParseFragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame,parseFragment).commit();
                }else {
                    if(xtFragment == null){
                        xtFragment = new XtFrag();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame,xtFragment).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Left empty, so tapping the current tab neither replaces nor reloads its fragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        findViewById(R.id.helpIv).setOnClickListener(this::openHelp);
        findViewById(R.id.img_back).setOnClickListener(this::closePage);

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    private void openHelp(View v) {
        Intent intent = new Intent(this, WebviewActivity.class);
        // WebviewActivity receives two extras, the second carrying AppConstants.pathText as the
        // page to open.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.pathText);
        startActivity(intent);
    }

    private void closePage(View v) {
        finish();
    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
