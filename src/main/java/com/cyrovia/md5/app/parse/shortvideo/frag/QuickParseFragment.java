/*
 * Turns one button into a start/stop switch for QuickDownService, with refreshButtonText setting
 * the label from whether that service is running. A click while it runs stops it and offers the
 * system input method picker. A click while it is stopped, on API 29 and up, first requires the
 * package named by AppConstants.separatorText to be installed, enabled as an input method and
 * selected as the default one. Each missing step ends the click with a dialog, toast, settings
 * screen or picker. Only when all three hold, or below API 29, is the service started. The install
 * dialog leads to downloadAndOpen, which fetches or reuses a cached APK and opens it.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import app.StringDecoder;
import app.ads.AdManager;
import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util.PackageUtils;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.util2.HttpUtils;
import app.util2.UiUtils;
import app.vip.VipTrialManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;

import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.parse.down.QuickDownService;
import com.szn.xmt.R;

import java.io.File;
import java.util.List;

public class QuickParseFragment extends BaseFragment {

    public static final String imeSettingKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Intent action that openImeSettings uses to open the input method settings screen.
     */
    public static String imeSettingsAction = StringDecoder.decode(new byte[]{}, new byte[]{});
    public Button submitButton;

    public void openImeSettings() {
        Intent intent = new Intent(imeSettingsAction);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_quick_parse;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {
         // Sets the initial label; this call and initListener both rely on submitButton having
         // been bound in initView.
         refreshButtonText();
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick(v);
            }
        });
    }

    @Override
    public void initView() {
        submitButton = mRootView.findViewById(R.id.submitBtn);
        new AdManager(getActivity())
                .showBannerAd((ViewGroup) mRootView.findViewById(R.id.bannerLl));
    }

    /**
     * Scans the enabled input methods and returns true at the first whose package name equals
     * AppConstants.separatorText; an empty list gives false.
     */
    public boolean isImeEnabled() {
        InputMethodManager imeManager = (InputMethodManager) getActivity().getSystemService(
                StringDecoder.decode(new byte[]{}, new byte[]{})
        );
        List<InputMethodInfo> imeList = imeManager.getEnabledInputMethodList();
        for (InputMethodInfo imeInfo : imeList) {
            if (AppConstants.separatorText.equals(imeInfo.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the current default input method from a secure setting and returns the text before the
     * first decoded delimiter; a null or empty setting gives null.
     */
    public final String getDefaultImeId(Context context) {
        String curImeId = Settings.Secure.getString(
                context.getContentResolver(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!TextUtils.isEmpty(curImeId)) {
            String[] infos = curImeId.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return infos[0];
        }
        return null;
    }

    public final void onSubmitClick(View view) {
        VipTrialManager manager = new VipTrialManager();
        if (!manager.isVip()) {
            HomeFragment.showVipDialog(getActivity());
            return;
        }
        // A running service is stopped first; the dialog's OK then opens the input method picker
        // through showImePicker, and cancel only closes it.
        if (PackageUtils.isServiceRunning(APP.context, QuickDownService.class.getName())) {
            PackageUtils.stopService(APP.context, QuickDownService.class);
            new AlertDialog.Builder(getActivity())
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> showImePicker(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            boolean hasSeparator = PackageUtils.isPackageInstalled(APP.context, AppConstants.separatorText);
            // Below API 29 none of the input method checks run, and the click goes straight to
            // starting the service.
            if (Build.VERSION.SDK_INT >= 29) {
                if (!hasSeparator) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                            .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> onDownloadConfirm(dialog, which))
                            .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                            .show();
                    // This return and the others below skip refreshButtonText; on these paths the
                    // service has been neither started nor stopped.
                    return;
                } else {
                    if (!isImeEnabled()) {
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        openImeSettings();
                        return;
                    } else {
                        String defImeId = getDefaultImeId(APP.context);
                        // equals is called on the constant, so a null id from getDefaultImeId
                        // fails the check and the picker opens.
                        if (!AppConstants.separatorText.equals(defImeId)) {
                            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            InputMethodManager imeManager = (InputMethodManager) getActivity().getSystemService(
                                    StringDecoder.decode(new byte[]{}, new byte[]{})
                            );
                            imeManager.showInputMethodPicker();
                            return;
                        }
                    }
                }
            }
            Intent intent = new Intent(getActivity(), QuickDownService.class);
            // API 26 and up need startForegroundService, which requires the service to call
            // startForeground shortly after it starts; older versions use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
        // Runs after both the stop branch and the start branch, so the label follows the new
        // state.
        refreshButtonText();
    }

    public final void refreshButtonText() {
        boolean isRunService = PackageUtils.isServiceRunning(APP.context, QuickDownService.class.getName());
        if (isRunService) {
            submitButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            submitButton.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before initView has bound the button, so the refresh waits until
        // submitButton exists.
        if (isVisibleToUser && submitButton != null) {
            refreshButtonText();
        }
    }

    private void showImePicker(DialogInterface dialog, int which) {
        InputMethodManager imeManager = (InputMethodManager) getActivity().getSystemService(
                StringDecoder.decode(new byte[]{}, new byte[]{})
        );
        imeManager.showInputMethodPicker();
    }

    private void onDownloadConfirm(DialogInterface dialog, int which) {
        // The APK address comes from AppConstants.suffixText.
        String downApkUrl = AppConstants.suffixText;
        downloadAndOpen(downApkUrl);
    }

    public final void downloadAndOpen(String url) {
        Observable.just(url)
                .map(u -> {
                    try {
                        // The file name is the absolute value of the URL's hash code plus a
                        // decoded suffix, so the same URL maps to the same cache file; a file that
                        // FileUtils.isValidApk accepts is reused without downloading.
                        String storagePath = APP.context.getExternalCacheDir().getPath();
                        File cacheApkFile = new File(storagePath,
                                String.valueOf(Math.abs(u.hashCode())) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                        if (FileUtils.isValidApk(cacheApkFile)) {
                            return cacheApkFile;
                        }
                        File dlFile = HttpUtils.downloadFile(
                                u, storagePath, String.valueOf(Math.abs(u.hashCode())) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return dlFile;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return new File("");
                })
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<File>(this) {
                    @Override
                    public void onSuccess(File file) {
                        // The exists check filters out that empty-path file, so a failed download
                        // opens nothing.
                        if (null != file && file.exists()) {
                            FileUtils.openFile(getActivity(), file);
                        }
                    }
                });
    }

}
