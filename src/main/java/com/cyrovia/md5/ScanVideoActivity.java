/*
 * Builds a tabbed screen with sixteen pages. Page 0 is a scanning fragment and each later page is
 * a per-source fragment, with the fragment classes chosen by whether the device runs Android 11
 * (API level R) or later. onCreate fills the shared tabs and fragments lists in step, wraps the
 * fragments in a pager adapter and links pager and tab strip. Selecting a tab then also runs an
 * installed-version check for that tab's title. On Android 11 and later, when no folder URI is
 * stored, a dialog leads to FileHelper with requestCode, and onActivityResult keeps read/write
 * access to the returned folder and saves its URI. The options menu opens a web page, a downloads
 * screen, or clears the current page.
 */
package com.cyrovia.md5;

import app.util.PackageUtils;
import app.StringDecoder;
import app.cache.store.model.IndexedLabel;
import app.util2.AppConstants;
import app.util2.FileHelper;
import app.util2.RootChecker;
import app.util2.UiUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.tabs.TabLayout;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.MyDownActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.app.see_get.LowScanFragment;
import com.cyrovia.md5.app.see_get.LowSeeFragment;
import com.cyrovia.md5.app.see_get.root.RootScanActivity;
import com.cyrovia.md5.base.ToolbarActivity;
import com.cyrovia.md5.fragment.ScanVideoFragment;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

public class ScanVideoActivity extends ToolbarActivity {

    /**
     * Built in onCreate over the same fragments list; action_clear uses it to fetch the fragment
     * of the visible page.
     */
    public SectionsPagerAdapter sectionsAdapter;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Tab descriptors in display order; entry i, tab i of tabLayout and fragments.get(i) always
     * describe the same page.
     */
    public List<IndexedLabel> tabs = new ArrayList<>();
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * 0x85 is 133; requestStoragePermission sends this code and onActivityResult only acts on
     * results carrying it, so both sides must keep reading this one field.
     */
    public int requestCode = 0x85;

    /**
     * Decoded once when the activity object is created and passed unchanged to
     * FileHelper.requestFileAccess.
     */
    public String permissionKey = StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{});

    /**
     * Static accessor that the inner adapter uses to read the tab count.
     */
    public static TabLayout getTabLayout(ScanVideoActivity activity) {
        return activity.tabLayout;
    }

    /**
     * Called from the tab-selected listener with the selected tab's text.
     */
    public static void dispatchTab(ScanVideoActivity activity, String title) {
        activity.checkAppVersion(title);

    }

    /**
     * Target of the root dialog's positive button; dialog and which are not read, it just starts
     * RootScanActivity.
     */
    private void openRootScan(DialogInterface dialog, int which) {
        Context context = ScanVideoActivity.this;
        Intent intent = new Intent(context, RootScanActivity.class);
        ScanVideoActivity.this.startActivity(intent);
    }

    /**
     * Shows a dialog only when RootChecker reports root; the negative button has a null listener,
     * so it just dismisses.
     */
    public void checkRoot() {
        if (RootChecker.isRooted()) {
            new AlertDialog.Builder(this)
                .setTitle(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}), (dialog, which) -> openRootScan(dialog, which))
                .setNegativeButton(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}), null)
                .show();
        }
    }

    /**
     * Matches name against three titles in turn, a decoded string, then the douyin and douyin_mini
     * resource strings, and for the first match checks whether a package is installed. It reads
     * the package's PackageInfo and shows an informational dialog only when versionCode is
     * strictly greater than that branch's AppConstants threshold. A missing package, null
     * PackageInfo or unmatched name shows nothing.
     */
    public final void checkAppVersion(String name) {
        if (StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}).equals(name)) {
            if (PackageUtils.isPackageInstalled(MeFragment.appContext,
                StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))) {
                PackageInfo packageInfo = PackageUtils.getPackageInfo2(MeFragment.appContext,
                    StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));
                if (packageInfo != null) {
                    // Strictly greater: a versionCode equal to bufferSize shows no dialog. The
                    // empty positive-button lambda means the button only dismisses.
                    if (packageInfo.versionCode > AppConstants.bufferSize) {
                        new AlertDialog.Builder(this)
                            .setTitle(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                            .setMessage(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                            .setPositiveButton(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}), (dialog, which) -> {
                            })
                            .show();
                    }
                }
            }
        } else if (getString(R.string.douyin).equals(name)) {
            if (PackageUtils.isPackageInstalled(MeFragment.appContext,
                StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))) {
                PackageInfo packageInfo = PackageUtils.getPackageInfo2(MeFragment.appContext,
                    StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));
                if (packageInfo != null) {
                    // Same pattern as the first branch, but the threshold is timeoutMillis.
                    if (packageInfo.versionCode > AppConstants.timeoutMillis) {
                        new AlertDialog.Builder(this)
                            .setTitle(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                            .setMessage(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                            .setPositiveButton(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}), (dialog, which) -> {
                            })
                            .show();
                    }
                }
            }
        } else if (getString(R.string.douyin_mini).equals(name)) {
            if (PackageUtils.isPackageInstalled(MeFragment.appContext,
                StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))) {
                PackageInfo packageInfo = PackageUtils.getPackageInfo2(MeFragment.appContext,
                    StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));
                if (packageInfo != null) {
                    // Same pattern again, with retryLimit as the threshold.
                    if (packageInfo.versionCode > AppConstants.retryLimit) {
                        new AlertDialog.Builder(this)
                            .setTitle(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                            .setMessage(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                            .setPositiveButton(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}), (dialog, which) -> {
                            })
                            .show();
                    }
                }

            }
        }
    }

    /**
     * Target of the storage prompt's positive button in onCreate.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        FileHelper.requestFileAccess(permissionKey, this, requestCode);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Base class still sees every result before this activity filters by code.
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent, such as a cancelled pick, is dropped before any request-code
        // check.
        if (data == null) {
            return;
        }

        // Only the storage request is handled here; every other code is left to the superclass.
        if (requestCode == this.requestCode) {
            Uri uri = data.getData();
            if (uri != null) {
                // Keeps only the read and write grant bits from the returned flags, e.g. 0x43
                // (read 0x1, write 0x2, plus 0x40) becomes 0x03.
                int takeFlags = data.getFlags();
                takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // Persisting the grant lets the folder URI stored next stay usable after the app
                // restarts.
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                // Once a non-empty value is saved, onCreate's SPUtil lookup no longer returns
                // empty and the folder prompt stops appearing.
                SPUtil.put(
                    StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}),
                    uri.toString());
                DocumentFile documentTree = DocumentFile.fromTreeUri(this, uri);
                // Loop only logs each child name; nothing is kept from the listing.
                DocumentFile[] files = documentTree.listFiles();
                for (DocumentFile file : files) {
                    String name = file.getName();
                    Log.i(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}),
                        StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}) + name);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource id comes from AliNative at runtime; setContentView must run before
        // any findViewById below.
        AliNative aliNative = new AliNative();
        int resId = aliNative.getLayout(
            StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));
        setContentView(resId);
        // The first entry has an empty label because page 0 gets a scanning fragment that takes no
        // label.
        tabs.add(new IndexedLabel(R.string.scan_auto, ""));
        tabs.add(new IndexedLabel(R.string.wx_video, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.pingduo, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.huoshan, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.weishi, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.xiaohongshu, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.weibo, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.douyin, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.kuaishou, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.douyin_mini, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.xigua, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.quanmin, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.kuaishou_mini, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.pipixia, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.taobao, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));
        tabs.add(new IndexedLabel(R.string.tiktok, StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabLayout = findViewById(R.id.tabs);
        // Adds exactly one tab and one fragment per descriptor, which keeps the tab count equal to
        // fragments.size().
        for (int i = 0; i < tabs.size(); i++) {
            IndexedLabel tab = tabs.get(i);
            TabLayout.Tab tabView = tabLayout.newTab();
            //得到防止改变语言资源的tab名称
            String tabName = getString(tab.index);
            tabLayout.addTab(tabView.setText(tabName));
            // API level R is Android 11; onOptionsItemSelected repeats this test to cast pages
            // back to the matching class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (i == 0) {
                    fragments.add(new ScanVideoFragment());
                } else {
                    //占位的 Fragment
                    fragments.add(PlaceholderFragment.newInstance(tab.label, tabName));
                }
            } else {
                if (i == 0) {
                    fragments.add(new LowScanFragment());
                } else {
                    //占位的 Fragment
                    fragments.add(LowSeeFragment.newInstance(tab.label, tabName));
                }
            }
        }
        // The adapter holds this same list instance rather than a copy made here.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);
        // A static view owned by HomeActivity; when it is null the wiring below always runs.
        NavigationBarView nav = HomeActivity.navView;
        if (nav != null) {
            Menu menu = nav.getMenu();
            // If the last bottom-nav item is not navigation_notifications, onCreate returns here.
            // Tabs and pages still exist, but the pager and tab strip stay unlinked and the
            // storage prompt is skipped.
            MenuItem menuItem = menu.getItem(menu.size() - 1);
            if (menuItem.getItemId() != R.id.navigation_notifications) {
                return;
            }
        }

        // Two listeners link both directions: swiping moves the tab indicator, and tapping a tab
        // pages the ViewPager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // super switches the pager page first; the version check and toast follow.
                super.onTabSelected(tab);
                String tabName = tab.getText().toString();
                dispatchTab(ScanVideoActivity.this, tabName);
                if (StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}).equals(tab.getText())) {
                    UiUtils.showLongToast(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));
                }
            }
        });

        // The folder prompt is only for Android 11 and later, matching the fragment split above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String rootTreeUri = (String) SPUtil.get(
                StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}), "");
            // isEmpty treats both null and "" as nothing stored, so the default "" triggers the
            // prompt.
            if (TextUtils.isEmpty(rootTreeUri)) {
                new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}))
                    .setMessage(Html.fromHtml(
                        StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{})))
                    .setPositiveButton(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}),
                        (dialog, which) -> requestStoragePermission(dialog, which)).show();
            }

        }
    }


    /**
     * Serves pages from the activity's fragment list by position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // ViewPager only asks for positions below getCount(), and that count always matches
            // the list size.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Counts tabs rather than list entries; onCreate adds one to each per loop step, so
            // both are the same.
            return getTabLayout(ScanVideoActivity.this).getTabCount();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item opens WebviewActivity with two string extras, the second taken
            // from AppConstants.nameText.
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}),
                StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));

            intent.putExtra(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}), AppConstants.nameText);
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow is handled as a back press.
            this.onBackPressed();
            return true;
        } else if (id == R.id.action_down) {
            Intent intent = new Intent(this, MyDownActivity.class);
            intent.putExtra(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}),
                StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));
            startActivity(intent);
            return true;
        } else if (id == R.id.action_clear) {

            // Index of the visible page, the same index used in fragments.
            int item1 = viewPager.getCurrentItem();

            if (item1 == 0) {

                // Page 0 cannot be cleared; after the toast, control falls through to the final
                // return true.
                UiUtils.showShortToast(StringDecoder.deCryptSeconds(new byte[]{}, new byte[]{}));
            } else {
                // The casts below hold because onCreate put PlaceholderFragment or LowSeeFragment
                // at every index above 0, by the same SDK test.
                Fragment fragment = sectionsAdapter.getItem(item1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ((PlaceholderFragment) fragment).deleteAll();
                } else {
                    ((LowSeeFragment) fragment).deleteAll();
                }
                return true;
            }

        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only from the page-0 clear case; the item still counts as handled.
        return true;
    }
}
