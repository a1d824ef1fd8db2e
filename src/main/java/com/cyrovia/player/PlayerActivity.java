/*
 * Plays a video full screen from a URL taken from the launching Intent. onCreate sets the player
 * library to use ExoPlayer, builds a controller that includes a RightControlView, and reads the
 * title, the URL and an optional fallback list. An http(s) URL whose stream type detectStreamType
 * can't tell has its content type fetched on a background thread, and that type is passed as a
 * header. Any other URL starts 200 ms after being set. Player state changes can switch once from
 * the first list entry to the second. onNewIntent swaps in a different URL, and onDestroy saves
 * the playback position unless it is near the end.
 */
package com.cyrovia.player;

import app.modules.player.PlayerViewIds;
import app.files.PlayerResIds;
import app.player.model.MediaEntry;
import app.player.model.UrlEntry;
import app.player.model.UrlPair;
import com.yc.kernel.factory.ExoPlayerFactory;
import com.yc.video.config.VideoPlayerConfig;
import com.yc.video.player.VideoViewManager;
import com.yc.video.player.OnVideoStateListener;
import com.yc.video.tool.PlayerToast;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.BasisVideoController;
import com.yc.videosqllite.model.VideoLocation;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends AppCompatActivity {
    public VideoPlayer videoPlayer;
    public String url;
    /**
     * Read from the "urls" extra in onCreate and used only by playerStateChanged for the fallback
     * source.
     */
    public ArrayList<String> playlist;
    public BasisVideoController controller;
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoViewManager.setConfig(VideoPlayerConfig.newBuilder()
                .setLogEnabled(false)
                .setPlayerFactory(ExoPlayerFactory.create())
                .build());
        setContentView(PlayerResIds.layoutId);
        videoPlayer = findViewById(PlayerViewIds.videoPlayerId);
        // isLive is a static field on the controller class, so it is written before the controller
        // is built and is shared by every instance.
        BasisVideoController.isLive = getIntent().getBooleanExtra("isLive", false);
        controller = new BasisVideoController(this);
        RightControlView rightControlView = new RightControlView(this);
        // Each button posts a different event type holding the title and url. The fields are read
        // at click time, so values assigned later in onCreate or in onNewIntent are the ones sent.
        rightControlView.setListener(new RightControlView.ControlListener() {
            @Override public void onLeftClick() {
                EventBus.getDefault().post(new UrlEntry(title, url));
            }

            @Override public void onCenterClick() {
                EventBus.getDefault().post(new MediaEntry(title, url));
            }

            @Override public void onRightClick() {
                EventBus.getDefault().post(new UrlPair(title, url));
            }
        });
        controller.addControlComponent(rightControlView);
        title = getIntent().getStringExtra("title");
        url = extractUrl(getIntent());
        playlist = getIntent().getStringArrayListExtra("urls");
        if (!TextUtils.isEmpty(title)) {
            controller.setTitle(title);
        }
        videoPlayer.setController(controller);
        videoPlayer.setOnStateChangeListener(new OnVideoStateListener() {
            @Override public void onPlayStateChanged(int state) {
                playerStateChanged(state);
            }
        });

        // Remote URLs of unknown stream type: look up the content type first
        boolean needsContentTypeCheck = url.matches("https?://\\S+") && detectStreamType(url) == null;
        if (needsContentTypeCheck) {
            new Thread(this::fetchContentType).start();
        } else {
            videoPlayer.setUrl(url);
            videoPlayer.postDelayed(this::startPlayback, 200);
        }
    }

    /**
     * Runs on a worker thread because it does network I/O, with an 18 s connect timeout. The
     * content type, which may be null, is stored under "c_type". Playback is handed back to the UI
     * thread. On any exception the trace is printed and playWithHeaders is not called.
     */
    private void fetchContentType() {
        try {
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setConnectTimeout(18000);
            connection.connect();
            String type = connection.getContentType();
            Map header = new HashMap();
            header.put("c_type", type);
            connection.disconnect();
            runOnUiThread(() -> playWithHeaders(header));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at once with no 200 ms delay, because the header fetch has already taken time.
     */
    private void playWithHeaders(Map header) {
        videoPlayer.setUrl(url, header);
        videoPlayer.start();
        videoPlayer.startFullScreen();
    }

    private void startPlayback() {
        videoPlayer.start();
        videoPlayer.startFullScreen();
    }

    private void restartPlayback() {
        videoPlayer.start();
        videoPlayer.startFullScreen();
    }

    /**
     * Taps the layout's retry button so the controller reloads whatever URL was just given to the
     * player.
     */
    private void skipToNextSource() {
        findViewById(PlayerViewIds.retryButtonId).performClick();
    }

    /**
     * Returns a stream type label, or null for an unknown type. The checks run in order and the
     * first match wins, so "a.mpd.mp4" gives "mpd". The URL is lower-cased first, so extensions
     * match in any case.
     */
    public final String detectStreamType(String url) {
        String normalized = url.toLowerCase();

        if (normalized.contains(".mpd")) {
            return "mpd";
        }

        if (normalized.endsWith(".m3u8")
                || normalized.contains(".m3u8?")
                || normalized.contains("m3u8.seohaochen.com/youku.php")
                || normalized.contains("youku.com/playlist/m3u8")
                || normalized.contains("/m3u8play.php?")) {
            return "m3u8";
        }

        // Must match the whole string, for example "x.ism", "x.isml", "x.ism/manifest" or
        // "x.ism/manifest(format=a)".
        if (normalized.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return "smoothstream";
        }

        if (normalized.matches("\\S+\\.(mp4|mp3|wav|amr|wma|ogg|mp2|m4a|m4r|mid|aac|avi|3gp|wmv|mkv|mpg|mpeg" + "|vob|flv|mov)(\\??\\S*)")) {
            return "common";
        }

        return null;
    }

    /**
     * Picks the source in this order: the "url" extra, then the Intent's data string, then the
     * first entry of "urls". It returns null or empty when none of these is present.
     */
    public final String extractUrl(Intent intent) {
        String urlSingle = intent.getStringExtra("url");
        ArrayList<String> urls = intent.getStringArrayListExtra("urls");

        if (TextUtils.isEmpty(urlSingle) && !TextUtils.isEmpty(intent.getDataString())) {
            urlSingle = intent.getDataString();
        }

        if (TextUtils.isEmpty(urlSingle) && urls != null && urls.size() > 0) {
            return urls.get(0);
        }

        return urlSingle;
    }

    /**
     * Ignores a null Intent, an empty URL, or the URL already playing. Otherwise it adopts the new
     * Intent, releases the player and restarts 200 ms after setting the new URL.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        String newUrl = extractUrl(intent);
        if (TextUtils.isEmpty(newUrl) || TextUtils.equals(newUrl, url)) {
            return;
        }

        setIntent(intent);
        url = newUrl;
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            controller.setTitle(title);
        }

        videoPlayer.release();
        videoPlayer.setUrl(url);
        videoPlayer.postDelayed(this::restartPlayback, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            try {
                // Saves the position only when both values are positive and it is more than 120
                // before the end. With duration 10000, position 9900 is skipped and 5000 is
                // stored, keyed by url. Query errors are caught so that release still runs.
                long duration = videoPlayer.getDuration();
                long currentPosition = videoPlayer.getCurrentPosition();
                if (duration > 0 && currentPosition > 0) {
                    if ((currentPosition + 120) < duration) {
                        VideoLocation location = new VideoLocation(url, currentPosition, duration);
                        com.yc.videosqllite.manager.LocationManager.getInstance().put(url, location);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    public void playerStateChanged(int state) {
        // For -4, -3 and -1 it moves to playlist[1] only while the player is still on playlist[0].
        // Once on the second entry the check fails, so the fallback happens at most once.
        if (state == -4 || state == -3 || state == -1) {
            if (playlist != null && playlist.size() > 1) {
                if (videoPlayer.getUrl().equals(playlist.get(0))) {
                    videoPlayer.setUrl(playlist.get(1));
                    videoPlayer.postDelayed(this::skipToNextSource, 250);
                }
            }
        } else if (state == -2) {
            // State -2 shows a toast asking the user to check their network.
            PlayerToast.showToast("请检查你的网络");
        }
    }

}
