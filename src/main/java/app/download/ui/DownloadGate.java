/*
 * Opens a stream URL in one of three ways (download screen, direct playback or clipboard copy) and
 * limits modes 1 and 2 with a click count kept in a file plus ad credits held by AdManager. open
 * reads the mode from preferences and goes straight to openByType when VipTrialManager.isLongVip()
 * is true or the mode is not 1 or 2. Otherwise, while the stored count is below 10, it shows a
 * dialog with the uses left, and confirming runs onDialogConfirm. At 10 or more it shows the VIP
 * dialog instead.
 */
package app.download.ui;

import app.util2.UiUtils;
import app.StringDecoder;
import app.cache.DownloadLauncher;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.files.PlayerLauncher;
import app.vip.VipTrialManager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.app.m3u8.live.LiveDownActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadGate {

    /**
     * Path of the file that holds the click count as one int; readCount and incrementCount both
     * use it, so it is set in the constructor before either can run.
     */
    public String countFilePath;

    public DownloadGate() {
        countFilePath = StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    /**
     * With zero or fewer ad credits it shows a toast and starts the reward-video screen, leaving
     * the URL unopened and the count unchanged. Otherwise it opens the URL, stores clickCount + 1
     * and spends one credit. clickCount is the value read when the dialog was built.
     */
    private void onDialogConfirm(Activity context, String url, String title, int chooice, int clickCount, DialogInterface dialog, int which) {
        int savedCount = AdManager.getCount();
        // 开启广告流程
        if (savedCount <= 0) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            context.startActivity(new Intent(context, RewardVideoActivity.class));
        } else {
            openByType(context, url, title, chooice);
            incrementCount(clickCount);
            AdManager.decrementCount();
        }
    }

    /**
     * Returns the first four bytes of the count file as an int, or 0 when the file is absent or
     * the read throws, e.g. a file shorter than four bytes ends in EOFException.
     */
    public final int readCount() {
        try {
            File countLogFile = new File(countFilePath);
            if (countLogFile.exists()) {
                DataInputStream dataInputStream = new DataInputStream(new FileInputStream(countLogFile));
                int clickCount = dataInputStream.readInt();
                dataInputStream.close();
                return clickCount;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Overwrites the whole file with the argument plus one, so a passed 3 is stored as 4; the new
     * value comes from the caller, not from the file.
     */
    public final int incrementCount(int clickCount) {
        File countLogFile = new File(countFilePath);
        try {
            DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(countLogFile));
            dataOutputStream.writeInt(clickCount + 1);
            dataOutputStream.close();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Mode 1 starts LiveDownActivity with url and title as extras under decoded keys; mode 2 plays
     * a one-item URL list; mode 3 copies the URL for VIPs and shows the VIP dialog otherwise. Any
     * other value, such as the -1 default, does nothing.
     */
    public final void openByType(Activity context, String url, String title, int choice) {
        if (choice == 1) {
            // 跳转下载详情页面
            Intent intent = new Intent(context, LiveDownActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
            context.startActivity(intent);
        } else if (choice == 2) {
            // 跳转直接播放页面
            ArrayList<String> items = new ArrayList<>();
            items.add(url);
            PlayerLauncher.playLiveUrls(context, "" + title, items);
        } else if (choice == 3) {
            if(!new VipTrialManager().isVip()) {
                new DownloadLauncher(context).showVipDialog(context, false);
                return;
            }
            copyToClipboard(url);
        }
    }

    /**
     * The clip label is the text's hash code, so text must not be null; a toast follows once the
     * clip is set.
     */
    public final void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) APP.context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ClipData clip = ClipData.newPlainText("" + text.hashCode(), text);
        clipboard.setPrimaryClip(clip);
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Counts 0 through 9 return true, so each device gets at most 10 confirmed opens before the
     * VIP dialog.
     */
    public final boolean canShowAd(Activity context) {
        // 最多10次
        int clickCount = readCount();
        return clickCount < 10;
    }

    public void open(Activity context, String url, String title) {
        int choice = (Integer) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
        // 非VIP且选择的是1,2渠道时判断
        if (new VipTrialManager().isLongVip() || (choice != 1 && choice != 2)) {
            // Modes other than 1 and 2 skip counting for everyone; mode 3 then makes its own VIP
            // check in openByType.
            openByType(context, url, title, choice);
            return;
        }

        // 判断次数是否达到上限
        if(canShowAd(context)) {
            // 没到上限时，弹窗说明
            int clickCount = readCount();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The format argument is the number of uses left: a stored count of 7 shows 3.
            String msg = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), 10 - clickCount);
            new AlertDialog.Builder(context)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(msg)
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> onDialogConfirm(context, url, title, choice, clickCount, dialog, which))
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
        } else {
            // 如果次数已到上限，弹窗请求VIP
            new DownloadLauncher(context).showVipDialog(context, true);
        }
    }

}
