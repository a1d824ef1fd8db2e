/*
 * XiuTanActivity subclass that adds playback hooks. It shows a toast for one specific URL in
 * isSupportedSite, handles PlayEvent over EventBus (enabled because useEventBus returns true), and
 * offers a picker when several candidate links are found. Every playback path goes through
 * PlayerLauncher.
 */
package com.cyrovia.md5.app.parse;

import app.util2.UiUtils;
import app.StringDecoder;
import app.files.PlayerLauncher;
import lib.dlna.cast.manager.CastManager;
import app.main.web.event.PlayEvent;
import app.cast.core.net.NetUtils;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.APP;
import com.cyrovia.xiutan.XiuTanActivity;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class XTActivity extends XiuTanActivity {
    @Override
    public boolean isSupportedSite(String url) {
        // Only adds a toast for the one matching URL; the support decision itself is left to the
        // superclass.
        if (!TextUtils.isEmpty(url) && url.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return super.isSupportedSite(url);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Runs on the main thread. It stops casting, then shows a list of choices. Any pick builds a
     * link from the device's local IP, port 55612 and the video's name and plays it with the
     * event's title; choice 1 also shows a long toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlay(PlayEvent holder) {
        CastManager.getInstance().stop();
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setItems(new String[]{}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String proxyHost = StringDecoder.decode(new byte[]{}, new byte[]{}) + NetUtils.getLocalIpAddress() + StringDecoder.decode(new byte[]{}, new byte[]{}) + "55612" + StringDecoder.decode(new byte[]{}, new byte[]{});
                        String link = proxyHost + StringDecoder.decode(new byte[]{}, new byte[]{}) + holder.getVideo().getName();
                        PlayerLauncher.playUrl(APP.context, holder.getTitle(), link);
                        if (which == 1) {
                            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }
                    }
                }).show();
    }

    @Override
    public void showCandidates(ArrayList<String> vList, final String title) {
        super.showCandidates(vList, title);
        // A null list, or one with zero or one candidate, goes straight to playUrlList. Two or
        // more open a picker whose choice plays that single URL through shareSelected.
        if (vList == null || vList.size() <= 1) {
            PlayerLauncher.playUrlList(this, title, vList);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setItems(vList.toArray(new String[vList.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareSelected(title, vList, dialog, which);
                        }
                    }).show();
        }
    }

    /**
     * The tapped index maps directly into vList, because the dialog items are vList's entries in
     * the same order.
     */
    private void shareSelected(String title, ArrayList<String> vList, DialogInterface dialog, int i) {
        PlayerLauncher.playUrl(this, title, vList.get(i));
    }

    @Override
    public boolean isOptionEnabled() {
        return true;
    }
}
