/*
 * Runs the app's main screen, where a bottom navigation bar drives a ViewPager of three fragments
 * and sets the status-bar styling for each tab. It also handles EventBus events on the main
 * thread: a cast request opens a media player when Wi-Fi is active, and a download request is
 * passed to DownloadLauncher. initData builds the pages and finds navView, which initView and
 * initListener then use. So initData must run first. initView selects the home tab and requests
 * startup permissions. If the network is reachable, it fetches a JSON config on a worker thread.
 * onActivityResult registers a file picked through FileChooserActivity with the media scanner.
 */
package com.cyrovia.md5.app.home;

import com.gyf.immersionbar.ImmersionBar;
import app.StringDecoder;
import app.api.param.ActivityRequest;
import app.api.param.KeyValue;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tbruyelle.rxpermissions2.Permission;
import lib.dlna.cast.entity.MediaItem;
import lib.dlna.cast.manager.CastManager;

import app.cache.DownloadLauncher;
import app.util.NetworkUtils;
import app.util2.AppConstants;
import app.util2.AppMetaData;
import app.util2.AppSignature;
import app.util2.HttpUtils;
import app.util2.PrefsStore;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.approval.file_choose.FileChooserActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qunxun.baselib.base.BaseActivity;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.dlna.MediaPlayActivity;
import com.cyrovia.md5.app.home.ui.dashboard.DashboardFragment;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    /**
     * Static, and assigned only in initData, so it is null until that method has run.
     */
    public static BottomNavigationView navView;
    /**
     * Pages in ViewPager order: HomeFragment at 0, DashboardFragment at 1 and MeFragment last. The
     * tab listener counts from the end of this list for the later tabs.
     */
    public ArrayList<Fragment> fgLists = new ArrayList<>(3);
    public static final String encodedKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        AliNative loader = new AliNative();
        return loader.getLayout(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void castEvent(KeyValue kv) {
        //init media item
        boolean wifiConn = NetworkUtils.isWifiActive(this);
        if (wifiConn) {
            // kv.value fills both the first and third arguments and kv.key the last. The item is
            // stored on the CastManager singleton before MediaPlayActivity starts.
            MediaItem mediaItem = new MediaItem(kv.value, "", kv.value, 0L, "", "", kv.key);
            CastManager.getInstance().setMediaItem(mediaItem);
            MediaPlayActivity.startSelf(this);
        } else UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downEvent(ActivityRequest url) {
        String name = url.name;
        String path = url.path;
        // The downloader is built on the activity carried in the request, not on this activity.
        DownloadLauncher dl = new DownloadLauncher(url.activity);
        dl.dispatch(name, path);
    }

    @Override
    public void initView() {
        navView.setSelectedItemId(R.id.navigation_home);

        //检查权限
        requestStartupPermissions();
        //检查网络
        if (!NetworkUtils.isNetworkAvailable(APP.context)) {
            new AlertDialog.Builder(this)
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(android.R.string.ok, null).show();
        } else {
            // The fetch is network I/O, which Android rejects on the main thread with
            // NetworkOnMainThreadException. This is why it runs on its own thread.
            new Thread(() -> loadConfig()).start();
        }
    }


    /**
     * 服务器配置文件
     */

    private void loadConfig() {
        // An empty or null body is skipped, so any config saved earlier stays in place.
        String text = HttpUtils.fetchString(AppConstants.finalText, true);
        try {
            if (!TextUtils.isEmpty(text)) {
                // The parsed object is thrown away. It is built only to check the text, so invalid
                // JSON is never saved and the activity is closed instead.
                new JSONObject(text);
                PrefsStore.savePrefJson(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }


    }

    @Override
    public void initData() {
        getSupportActionBar().hide();
        navView = findViewById(R.id.nav_view);
        viewPager = findViewById(R.id.viewPager);
        fgLists.add(new HomeFragment());
        fgLists.add(new DashboardFragment());

        if ((boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), false)) {
        }
        AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Removing this entry leaves three tabs, matching the three fragments added around it.
        navView.getMenu().removeItem(R.id.navigation_apps);
        fgLists.add(new MeFragment());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed. The
        // other pages stay at the started state.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fgLists.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fgLists.get(position);
            }


        };
        viewPager.setAdapter(adapter);
        // A limit of 4 is above the page count of 3, so no page is ever destroyed for being off
        // screen.
        viewPager.setOffscreenPageLimit(4);
        AppSignature.checkSignature();
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initListener() {
        navView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    viewPager.setCurrentItem(0, false);
                    ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
                    break;
                case R.id.navigation_dashboard:
                    viewPager.setCurrentItem(1, false);
                    ImmersionBar.with(this).statusBarDarkFont(false).init();
                    break;
                case R.id.navigation_notifications:
                    // Counted from the end: with three pages, size() - 1 is 2, which is
                    // MeFragment.
                    viewPager.setCurrentItem(fgLists.size() - 1, false);
                    ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();

                    break;
                case R.id.navigation_apps:
                    // With three pages, size() - 2 is 1, the same page as the dashboard tab.
                    viewPager.setCurrentItem(fgLists.size() - 2, false);
                    ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
                    break;
            }
            // Returning true marks the tapped item as selected in the bar.
            return true;
        });


    }


    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            data.getStringArrayListExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (requestCode == DashboardFragment.PERMISSION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // path must be non-null here. The contains check below would throw on null.
            String path = FileChooserActivity.obtainResult(data).path;
            String type = null;
            if (path.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // The extension is the text after the last match of the separator. When the path
                // has no such match, type stays null and the scanner gets null as the MIME type.
                String ext = path.substring(path.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            // Scanning adds the file to the media store so other apps can see it. The null
            // callback means no completion notice is received.
            MediaScannerConnection.scanFile(APP.context, new String[]{path}, new String[]{type}, null);
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

    }

    /**
     * Permissions are requested only when all three conditions hold: the checked permission is not
     * yet granted, the first-start preference is still true (its default) and the SPUtil flag is
     * set.
     */
    public final void requestStartupPermissions() {
        RxPermissions permissionHelper = new RxPermissions(this);
        // getPreferences is private to this activity, so this flag is not shared with other
        // activities.
        SharedPreferences defaultSharedPreferences = getPreferences(MODE_PRIVATE);
        boolean notFirstStartApk = defaultSharedPreferences.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true);

        boolean spPermission =  (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), false);

        String pn = StringDecoder.decode(new byte[]{}, new byte[]{});
        boolean permission = permissionHelper.isGranted(pn);

        if (!permission && notFirstStartApk && spPermission) {

            String[] permissions = {};

            if (spPermission) {
                permissions = new String[]{};
            }

            // requestEach emits one Permission for each requested name, and each one goes to
            // onPermissionResult.
            permissionHelper
                    .requestEach(permissions)
                    .subscribe(this::onPermissionResult);

        }
    }

    private void onPermissionResult(Permission result) throws Exception {
        // Only the matching permission produces a toast when it is denied. Other results pass
        // silently.
        if (result.name.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            if (!result.granted) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        // This runs for every emitted result, granted or not, and commit() writes it synchronously
        // before returning.
        getPreferences(MODE_PRIVATE).edit().putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false).commit();
    }



}
