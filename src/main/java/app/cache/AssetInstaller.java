/*
 * Adds a negative dialog button only when AppConstants.releaseEnabled is true, and that button
 * runs copyAssetAndScan. copyAssetAndScan first shows one of two long toasts, depending on whether
 * AppLaunchUtils reports the app installed; in the installed case it first launches the app's
 * scheme with AppConstants.tagText. It then copies an asset into a subfolder of the public
 * Downloads directory on a new thread and asks MediaScannerConnection to index the copy. The toast
 * and launch run on the caller's thread, and the copy does not wait for them.
 */
package app.cache;

import app.StringDecoder;
import app.util2.AppConstants;
import app.util2.AppLaunchUtils;
import app.util2.FileUtils;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.APP;

import java.io.File;
import java.io.InputStream;

public class AssetInstaller {

    public AssetInstaller() {
    }

    /**
     * Click handler bound in addNegativeButton; the dialog and which arguments are ignored.
     */
    private void onNegativeClick(Activity activity, DialogInterface dialog, int which) {
        copyAssetAndScan(activity);
    }

    // 先根据检查结果提示用户，再在后台线程把 assets 中的文件复制到下载目录并通知媒体库扫描
    public void copyAssetAndScan(Activity activity) {

        if (AppLaunchUtils.isAppInstalled(APP.context)) {
            AppLaunchUtils.launchAppScheme(activity, AppConstants.tagText);
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // The file work runs on its own thread, so this method returns before the copy finishes
        // and gives the caller no completion signal.
        new Thread(() -> {
            File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File targetFolder = new File(downloadsFolder, StringDecoder.decode(new byte[]{}, new byte[]{}));

            // mkdirs also creates any missing parent folders, and its result is not checked.
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }

            try {
                InputStream in = APP.context.getAssets().open(StringDecoder.decode(new byte[]{}, new byte[]{}));
                File outFile = FileUtils.saveStreamToFile(in, targetFolder.getAbsolutePath(), StringDecoder.decode(new byte[]{}, new byte[]{}));

                // Scanning the saved file's path lets the media store list it without waiting for
                // a full rescan.
                MediaScannerConnection.scanFile(APP.context, new String[]{outFile.toString()}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void addNegativeButton(AlertDialog.Builder builder, Activity activity) {
        if (AppConstants.releaseEnabled) {
            builder.setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    (dialog, which) -> onNegativeClick(activity, dialog, which));
        }
    }

}
