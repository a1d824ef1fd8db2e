package app.mvp;

import app.util.DiskCache;
import app.util.HttpUtils;
import app.util.IntentUtils;
import app.StringDecoder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.app.BaseApplication;

import okhttp3.Headers;

import us.codecraft.xsoup.Xsoup;

import java.util.Random;

public class StartupChecker {
    public String preferenceKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static String getMetaData(String key) {
        String value = "";
        try {
            value = BaseApplication.mContext.getPackageManager().getApplicationInfo(BaseApplication.mContext.getPackageName(), 128).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private void reportInstall() {
        HttpUtils.getWithOptions(this.preferenceKey, true, new Headers.Builder().build(), true);
    }

    // 打开链接后再次弹出提示
    private void onExitConfirmed(Activity activity, DialogInterface dialogInterface, int which) {
        IntentUtils.openUri(StringDecoder.decode(new byte[]{}, new byte[]{}), activity);
        showPrompt(activity);
    }

    // 随机抽查缓存内容，与元数据匹配时弹出提示
    public void maybePrompt(final Activity activity) {
        if (new Random().nextInt(1000) % 3 == 0) {
            String cached = DiskCache.getDiskCache(BaseApplication.mContext).getString(this.preferenceKey);
            if (!TextUtils.isEmpty(cached)) {
                String parsed = Xsoup.select(cached, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                String metaValue = getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (!TextUtils.isEmpty(parsed) && parsed.contains(metaValue)) {
                    showPrompt(activity);
                }
            }
        }
    }

    public void refreshCache() {
        String cached = DiskCache.getDiskCache(BaseApplication.mContext).getString(this.preferenceKey);
        if (TextUtils.isEmpty(cached) || cached.length() < 100) {
            new Thread(() -> {
                reportInstall();
            }).start();
        }
    }

    public final void showPrompt(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setCancelable(false).setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            onExitConfirmed(activity, dialogInterface, which);
        }).show();
    }
}
