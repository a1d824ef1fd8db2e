/*
 * Builds the dashboard tab of the home screen: a two-column grid of feature entries with a banner
 * ad in its footer, plus two shortcut views and item clicks that open feature screens. initView
 * must run before initListener, because the listener code uses the adapter and the items list
 * created there. Most launches first check a permission and return without navigating while it is
 * missing. A folder picked in the storage dialog comes back through onActivityResult, which hands
 * matching files to the media scanner. onStop reads static state on HomeActivity and HomeFragment
 * and may reorder it.
 */
package com.cyrovia.md5.app.home.ui.dashboard;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.ads.AdManager;
import app.util2.ConfigStore;
import app.util.DisplayUtils;
import app.util2.FileUtils;
import app.util2.UiUtils;
import app.vip.VipTrialManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.adapter.DiscoverAdapter;
import com.cyrovia.md5.app.EncryptActivity;
import com.cyrovia.md5.record.RecordScreenActivity;
import com.cyrovia.md5.app.dlna.DLNAActivity;
import com.cyrovia.md5.app.editpic.EditPicActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.app.parse.DeepParseActivity;
import com.cyrovia.md5.app.videoeditor.WedActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hosted by HomeActivity: initListener and onStop cast to it or read its static navigation view.
 */
public class DashboardFragment extends BaseFragment {

    public RecyclerView recyclerView;
    /**
     * Request codes must stay different, since onActivityResult tells the folder result apart by
     * its code alone.
     */
    public static int PERMISSION_REQUEST_CODE = 909;
    public static int FOLDER_REQUEST_CODE = 908;

    /**
     * Created once in initView and reused by the item click listener.
     */
    public DiscoverAdapter adapter;
    /**
     * Fixed-size list from Arrays.asList, read by position in the item click listener.
     */
    public List<String> items;

    /**
     * Reports false to the base class.
     */
    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initView() {
        // Guards against building the view twice, which would stack a second item decoration and
        // footer.
        if (recyclerView != null) return;
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        // Uses the application context, not the activity.
        recyclerView.setLayoutManager(new GridLayoutManager(APP.context,2));
        // Spacing is 4 dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dpToPx(APP.context, 4.0F), true));

        items = Arrays.asList(new String[] {});

        // On Huawei with the config flag off, the grid gets its own list before the adapter is
        // built.
        if (APP.isHuawei) {
            if (!ConfigStore.isFlagEnabled()) {
                items = Arrays.asList(new String[] {});
            }
        }

        adapter = new DiscoverAdapter(items);
        recyclerView.setAdapter(adapter);
        // Inflated with no parent, then attached as the adapter footer; the banner ad is placed
        // inside it.
        ViewGroup footerView = (ViewGroup)getLayoutInflater().inflate(R.layout.home_footer, null);
        adapter.addFooterView(footerView);
        AdManager adManager = new AdManager(getActivity());
        adManager.showBannerAd(footerView);
    }



    @Override
    public void initListener() {

        // If the permission is missing, this tap only asks for it; the user must tap again after
        // granting. A denial shows a toast.
        mRootView.findViewById(R.id.wedTv).setOnClickListener(v -> {
            RxPermissions helper = new RxPermissions(getActivity());
            if (!helper.isGranted(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                helper.request(StringDecoder.decode(new byte[] {}, new byte[] {})).subscribe(granted -> {
                    if (!granted) {
                        UiUtils.showShortToast(StringDecoder.decode(new byte[] {}, new byte[] {}));
                    }
                });
                return;
            }
            Intent intent = new Intent(getActivity(), WedActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[] {}, new byte[] {}),
                    StringDecoder.decode(new byte[] {}, new byte[] {}));
            // The second extra carries the localized title for the wedding video screen.
            intent.putExtra(StringDecoder.decode(new byte[] {}, new byte[] {}), getString(R.string.make_wed_video));
            startActivity(intent);
        });

        mRootView.findViewById(R.id.babyTv).setOnClickListener(v -> {
            // Same gate as the wedding shortcut, but through ActivityCompat with request code 111;
            // the result comes back to the activity, not to a handler here.
            if (ContextCompat.checkSelfPermission(APP.context, StringDecoder.decode(new byte[] {}, new byte[] {})) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{}, 111);
                return;
            }
            Intent intent = new Intent(getActivity(), WedActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[] {}, new byte[] {}), StringDecoder.decode(new byte[] {}, new byte[] {}));
            intent.putExtra(StringDecoder.decode(new byte[] {}, new byte[] {}), getString(R.string.make_baby_video));

            startActivity(intent);
        });

        // The cast throws if the fragment is hosted by anything but HomeActivity.
        List<Fragment> fgLists = ((HomeActivity)getActivity()).fgLists;
        if (fgLists.get(fgLists.size()-1) instanceof MeFragment) { // the Me page is the last tab
            SharedPreferences sp = APP.context.getSharedPreferences(StringDecoder.decode(new byte[] {}, new byte[] {}), Context.MODE_PRIVATE);
            // commit writes synchronously on the main thread, so the flag is stored before this
            // method returns.
            sp.edit().putBoolean(StringDecoder.decode(new byte[] {}, new byte[] {}), true).commit();
        }

        // Every grid item shares one permission gate before its label is matched.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            RxPermissions helper = new RxPermissions(getActivity());
            if (!helper.isGranted(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                helper.request(StringDecoder.decode(new byte[] {}, new byte[] {})).subscribe(granted -> {
                    if (!granted) {
                        UiUtils.showShortToast(StringDecoder.decode(new byte[] {}, new byte[] {}));
                    }
                });
                return;
            }
            // Labels are compared in order and the first match wins; an unmatched label does
            // nothing.
            String item = items.get(position);
            if (item.equals(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                openWebview(view);
            } else if (item.equals(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                UiUtils.startActivityOf(getActivity(), view, RecordScreenActivity.class);
            } else if (item.equals(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                UiUtils.startActivityOf(getActivity(), view, EncryptActivity.class);
            } else if (item.equals(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                UiUtils.startActivityOf(getActivity(), view, DLNAActivity.class);
            } else if (item.equals(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                UiUtils.startActivityOf(getActivity(), view, DeepParseActivity.class);
            } else if (item.equals(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                UiUtils.startActivityOf(getActivity(), view, EditPicActivity.class);
            } else if (item.equals(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                // The dialog choice is passed on by index to onStorageChoice.
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{},
                                (dialog, which) -> onStorageChoice(dialog, which)
                        )
                        .show();
            }
        });
    }

    /**
     * Index 0 opens a file chooser with code 909; any other index opens the folder chooser with
     * code 908.
     */
    private void onStorageChoice(DialogInterface dialog, int which) {
        if (which == 0) {
            FileUtils.openFileChooser(getActivity(), PERMISSION_REQUEST_CODE);
        } else {
            // let the user pick a folder, handled in onActivityResult
            FolderChooserConfig config = new FolderChooserConfig();
            config.extensions = Arrays.asList(new String[]{});
            // Only folders are listed, so the result is always a directory path.
            config.showFiles = false;
            config.folderPath = StringDecoder.decode(new byte[] {}, new byte[] {});
            config.title = "";
            startActivityForResult(FolderChooserActivity.createIntent(getActivity(), config), FOLDER_REQUEST_CODE);
        }
    }

    /**
     * Non-VIP users need a count of at least 20 before the web screen opens: a count of 19 shows a
     * toast and returns, while 20 goes through. VIP users skip the count check.
     */
    public final void openWebview(View view) {
        int dailyCount = AdManager.getCount();
        VipTrialManager vipTrialManager = new VipTrialManager();
        if (!vipTrialManager.isVip() && dailyCount < 20) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[] {}, new byte[] {}));
            return;
        }
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[] {}, new byte[] {}), StringDecoder.decode(new byte[] {}, new byte[] {}));
        intent.putExtra(StringDecoder.decode(new byte[] {}, new byte[] {}), StringDecoder.decode(new byte[] {}, new byte[] {}));
        UiUtils.startIntent(getActivity(), view, intent);
    }

    @Override
    public void initData() {

    }

    @Override
    public void showMsg(String msg, String extra) {

    }

    /**
     * No presenter; this fragment has no presenter logic.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful folder pick is handled here; other results go no further than the
        // superclass call.
        if (requestCode == FOLDER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String dir = FolderChooserActivity.obtainResult(data).folderPath;
            File fileLibrary = new File(dir);
            if (fileLibrary.exists() && fileLibrary.isDirectory()) {
                List<String> dirs = new ArrayList<>();
                // The filter's return value is ignored; matching absolute paths are collected in
                // dirs as a side effect.
                fileLibrary.list((dir1, name) -> {
                    if (dir1.length() > 0 && name.matches(StringDecoder.decode(new byte[] {}, new byte[] {}))) {
                        String fullPath = new File(dir1, name).getAbsolutePath();
                        dirs.add(fullPath);
                        return true;
                    } else return false;
                });
                // No MIME types and no callback are given; the scanner is asked to index every
                // collected path.
                MediaScannerConnection.scanFile(APP.context, dirs.toArray(new String[dirs.size()]),
                        null, null);
                // The toast shows how many files were sent for scanning, for example 3 when three
                // names matched.
                UiUtils.showShortToast(StringDecoder.decode(new byte[] {}, new byte[] {}) + dirs.size() + StringDecoder.decode(new byte[] {}, new byte[] {}));
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Reads the navigation view through a static field on HomeActivity, so that activity must
        // already have set it.
        Menu menu = HomeActivity.navView.getMenu();
        MenuItem lastItem = menu.getItem(menu.size()-1);
        if (lastItem.getItemId() != R.id.navigation_notifications) {
            // Reverses the shared list in place on every stop, so two stops in a row restore the
            // first order.
            Collections.reverse(HomeFragment.homeItems);
        }
    }
}
