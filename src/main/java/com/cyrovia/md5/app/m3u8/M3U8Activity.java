/*
 * Hosts the four-tab pager for playlist downloads and picks the starting tab from the intent and
 * from whether DownM3u8Service is running. During initView it also branches three ways. When a
 * given package is installed and M3u8Helper.isNewVersion holds, it forwards the intent's url and
 * type to that package. On Huawei devices with the config flag off it does nothing. Otherwise it
 * shows a dialog that can open ParseLzFrag. Later intents carrying the same extra rerun
 * TaskFragment.initView, and FilePosition events posted on the EventBus switch tabs.
 */
package com.cyrovia.md5.app.m3u8;

import app.mvp.BasePresenter;
import app.util.PackageUtils;
import app.StringDecoder;
import app.file.model.FilePosition;
import app.m3u8.M3u8Helper;
import app.util2.AppConstants;
import app.util2.ConfigStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.fragment.ParseLzFrag;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class M3U8Activity extends BaseMvpActivity {

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        // The layout id comes from AliNative looked up by a decoded key rather than a fixed
        // R.layout value.
        return new AliNative().getLayout(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));

        sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // The if/else below decides the final tab: a non-empty intent extra selects page 0 even
        // when the service is running, and otherwise a running service selects page 1.
        if (PackageUtils.isServiceRunning(this, DownM3u8Service.class.getName())) {
            viewPager.setCurrentItem(1);
        }
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            viewPager.setCurrentItem(0);
        } else if (PackageUtils.isServiceRunning(this, DownM3u8Service.class.getName())) {
            viewPager.setCurrentItem(1);
        }

        // Forwarding happens only when that package is installed and the version check passes, and
        // then only if the intent has a non-empty url.
        if (PackageUtils.isPackageInstalled(this, StringDecoder.decode(new byte[]{}, new byte[]{})) && M3u8Helper.isNewVersion()) {
            String type = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String url = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!TextUtils.isEmpty(url)) {
                try {
                    // The url, type and this app's package name travel as extras on an intent
                    // bound to one package; any failure to start it, such as no matching activity,
                    // is caught and printed.
                    Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    intent.setPackage(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    intent.addCategory(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    Bundle extras = new Bundle();
                    extras.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
                    extras.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), type);
                    extras.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), getPackageName());
                    intent.putExtras(extras);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (APP.isHuawei && !ConfigStore.isFlagEnabled()) {

        } else {
            // The positive button opens the parse dialog; the negative button only dismisses.
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog1, which) -> showParseDialog(dialog1, which))
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
        }
    }

    private void showParseDialog(DialogInterface dialog1, int which) {
        // The fragment is built from AppConstants.agentText and a decoded second argument, then
        // shown with a decoded tag.
        ParseLzFrag fragment = ParseLzFrag.newInstance(AppConstants.agentText, StringDecoder.decode(new byte[]{}, new byte[]{}));
        fragment.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_m3u8_intro, menu);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Intents without the non-empty extra are ignored here, and setIntent runs first so code
        // that reads getIntent afterwards sees the new extras.
        if (extras != null && !TextUtils.isEmpty(extras.getString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            setIntent(intent);
            SectionsPagerAdapter adapter = sectionsPagerAdapter;
            if (adapter != null) {
                // getItem(0) returns the adapter's cached TaskFragment, so this reruns initView on
                // that same instance instead of creating a new one.
                TaskFragment fragment = (TaskFragment) adapter.getItem(0);
                fragment.initView();
            }
        }
    }

    public ViewPager viewPager;
    public SectionsPagerAdapter sectionsPagerAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        // The intro item opens WebviewActivity with a decoded extra and AppConstants.queryText;
        // other items go to the default handling.
        if (itemId == R.id.action_intro) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.queryText);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPage(FilePosition pos) {
        // Offsets outside 0 to the number of attached child views minus one are ignored, so an
        // event for a page whose view is not yet attached does nothing.
        if (pos.offset >= 0 && pos.offset < viewPager.getChildCount()) {
            viewPager.setCurrentItem(pos.offset);
        }
    }

}
