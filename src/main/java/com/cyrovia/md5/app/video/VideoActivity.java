/*
 * Extends PlayerActivity with reactions to player state codes, a launch counter, a copy action and
 * EventBus handlers for casting, downloading and sharing. onCreate registers the activity on the
 * default EventBus and onDestroy unregisters it, so the @Subscribe methods get events only between
 * those calls, on the main thread. playerStateChanged works on the inherited playlist, videoPlayer
 * and url. For states -4, -3 and -1 it falls back from the first playlist address to the second,
 * for state 2 it resumes from the recorded position once, and for state 3 it shows the video size
 * once and sets the orientation.
 */
package com.cyrovia.md5.app.video;

import app.StringDecoder;
import app.util.IntentUtils;
import app.util.NetworkUtils;
import app.util2.UiUtils;
import app.vip.VipTrialManager;
import app.cache.DownloadLauncher;
import app.util2.AppConstants;
import app.util2.CommonUtils;
import app.player.model.UrlEntry;
import app.player.model.MediaEntry;
import app.player.model.UrlPair;
import lib.dlna.cast.entity.MediaItem;
import lib.dlna.cast.manager.CastManager;
import app.playback.record.cache.PlaybackRecorder;
import app.playback.share.event.ShareAppEvent;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import io.reactivex.disposables.Disposable;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.dlna.MediaPlayActivity;
import com.cyrovia.player.PlayerActivity;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//播放的activity
public class VideoActivity extends PlayerActivity {
    public static final String tag = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Set on the first state 2, so the saved position is applied only once per activity even if
     * the player reports that state again.
     */
    public boolean seekDone;
    public Disposable disposable;
    /**
     * Time of the last handled state among -4, -3 and -1; it starts at 0, so the first such state
     * is always handled.
     */
    public long lastStateChangeTime;
    /**
     * Limits the size toast and orientation change to the first state 3 that reports a usable
     * size.
     */
    public boolean sizeShown = false;

    @Override
    public void playerStateChanged(int state) {
        switch (state) {
            case -4:
            case -3:
            case -1: {
                // 50ms内重复的状态变化不处理
                if (System.currentTimeMillis() - lastStateChangeTime < 50) {
                    break;
                }
                // Only handled states update the time, so later states are compared with the last
                // handled one. For example, states at 1000, 1030 and 1060 ms: 1030 is dropped, and
                // 1060 is handled because 60 ms have passed since 1000.
                lastStateChangeTime = System.currentTimeMillis();
                // 正在播放第一个地址时，换成第二个地址并重试
                if (playlist != null && playlist.size() > 1 && videoPlayer.getUrl().equals(playlist.get(0))) {

                    // After the switch the current url no longer equals the first entry, so a
                    // later state in this group goes to the else branch instead of switching
                    // again; the retry button is then clicked 250 ms later through clickRetry.
                    videoPlayer.setUrl(playlist.get(1));
                    videoPlayer.postDelayed(VideoActivity.this::clickRetry, 250);

                } else {
                    // Reached when there is no second address or when the first address is not the
                    // one playing; stores a boolean flag as true, and state 3 sets it back to
                    // false.
                    SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
                }

                break;
            }
            case -2: {

                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));

                break;
            }
            case 2: {
                if (!seekDone) {
                    seekDone = true;
                    // Position recorded for the current url; zero or less means there is none, and
                    // playback goes on from where it is.
                    long playback = PlaybackRecorder.getInstance().getPosition(url);
                    if (playback > 0) {
                        videoPlayer.seekTo(playback);
                        return;
                    }
                }
                break;
            }
            case 3: {
                int[] wh = videoPlayer.getVideoSize();
                // Acts only once the width is above 1; wh[1] is read as the height.
                if (!sizeShown && wh != null && wh.length > 0 && wh[0] > 1) {
                    sizeShown = true;
                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + wh[0] + StringDecoder.decode(new byte[]{}, new byte[]{}) + wh[1]);

                    // Equal sides count as portrait: 1280x720 gives landscape and 720x720 gives
                    // portrait.
                    if (wh[0] > wh[1]) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), false);

                break;
            }
        }
    }

    private void clickRetry() {
        // Drives the inherited retry control by simulating a tap, so the retry runs through that
        // button's own listener.
        View btn = findViewById(R.id.tv_retry);
        btn.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (disposable != null) {
            disposable.dispose();
        }

    }

    /**
     * Only long-VIP users can copy; everyone else gets the VIP dialog from DownloadLauncher. The
     * clipboard text is the title, a space, then the url.
     */
    public final void onCopyClicked(View v) {

        if (!new VipTrialManager().isLongVip()) {
            new DownloadLauncher(this).showVipDialog(this, true);
        } else {
            CommonUtils.copyToClipboard(title + " " + url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        SharedPreferences pre = getPreferences(MODE_PRIVATE);
        // Counts creations of this activity in its own private preferences. The reminder toast
        // needs a stored count above 17, so it first appears on the 19th creation (stored 18), and
        // only for non-VIP users while the flag read from SPUtil is false.
        int count = pre.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        boolean isErr = (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        if (!new VipTrialManager().isVip() && count > 17 && !isErr) {

            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));

        }

        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        // The count goes up on every creation whether or not the toast appeared, and commit writes
        // it synchronously.
        editor.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), ++count).commit();


        findViewById(R.id.copyIv).setOnClickListener((view) -> onCopyClicked(view));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cast(UrlEntry event) {

        //判断是否wifi
        if (NetworkUtils.isWifiActive(this)) {
            // 投屏
            MediaItem mediaItem = new MediaItem(event.name, "", event.name, 0L, "", "", event.url);
            // Stores the item on the CastManager singleton before MediaPlayActivity is started.
            CastManager.getInstance().setMediaItem(mediaItem);
            MediaPlayActivity.startSelf(this);
        } else {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void down(MediaEntry event) {
        String url = event.url;
        String title = event.name;
        // Hands the event's url and name to DownloadLauncher.dispatch.
        new DownloadLauncher(this).dispatch(url, title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void share(UrlPair event) {

        String name = getResources().getString(R.string.app_name);

        // The share text joins decoded strings with the event name and AppConstants.statusText.
        IntentUtils.shareContent(this, StringDecoder.decode(new byte[]{}, new byte[]{}), name + "", StringDecoder.decode(new byte[]{}, new byte[]{}) + event.name + StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.statusText, StringDecoder.decode(new byte[]{}, new byte[]{}), null);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void share(ShareAppEvent event) {

        String name = getResources().getString(R.string.app_name);

        // Unlike the UrlPair overload, the text starts with the app name rather than a value from
        // the event.
        IntentUtils.shareContent(this, StringDecoder.decode(new byte[]{}, new byte[]{}), name + "", name + StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.statusText, StringDecoder.decode(new byte[]{}, new byte[]{}), null);

    }
}
