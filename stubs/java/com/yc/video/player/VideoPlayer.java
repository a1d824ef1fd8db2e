// Stand-in for the YC player's VideoPlayer (com.yc.video.player, not served by Maven Central).
// A renderer is not rebuilt: this is a plain view that takes the URL, reads the media's duration
// (MediaMetadataRetriever, off the main thread), "plays" by the clock from the start (or where the
// caller seeks to), and reports the play states its callers listen for. It decodes no frames; it
// shows the state and time as text.
package com.yc.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yc.video.ui.view.BasisVideoController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayer extends FrameLayout {
    /** The URL is empty. */
    public static final int STATE_URL_NULL = -4;
    /** The source opened but holds no readable media. */
    public static final int STATE_PARSE_ERROR = -3;
    /** A remote source could not be reached and the device has no network. */
    public static final int STATE_NETWORK_ERROR = -2;
    /** The source could not be opened. */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView screen;
    private BasisVideoController controller;
    private OnVideoStateListener listener;
    private String url;
    private Map<String, String> headers;
    private int state = STATE_IDLE;
    private long duration;
    private int[] videoSize;
    /** Position at playStartedAt (while playing) or the frozen position (otherwise). */
    private long basePosition;
    private long playStartedAt;
    private boolean pausedWhilePlaying;
    private int generation;
    private final Runnable tick = this::onTick;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        VideoViewManager.setContext(context);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.LTGRAY);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(-1, -1));
    }

    public void setController(BasisVideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(-1, -1));
        controller.setPlayer(this);
    }

    public void setOnStateChangeListener(OnVideoStateListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    public void setUrl(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    /** Prepares the source (when not yet prepared) and plays. */
    public void start() {
        if (state == STATE_PLAYING || state == STATE_PREPARING) {
            return;
        }
        if (state == STATE_PREPARED || state == STATE_PAUSED) {
            play();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            setState(STATE_URL_NULL);
            return;
        }
        setState(STATE_PREPARING);
        final int gen = ++generation;
        final String source = url;
        final Map<String, String> sourceHeaders = headers;
        new Thread(() -> {
            int result = readDuration(source, sourceHeaders);
            main.post(() -> onPrepared(gen, result));
        }, "VideoPlayer-prepare").start();
    }

    /** Returns the duration found, or an error state (negative); notes the picture size. */
    private int readDuration(String source, Map<String, String> sourceHeaders) {
        boolean remote = source.matches("(?i)(https?|rtmp|rtsp)://.*");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(source, sourceHeaders != null ? sourceHeaders : new HashMap<>());
            } else {
                String path = source.startsWith("file://") ? source.substring(7) : source;
                if (!new File(path).isFile()) {
                    return STATE_ERROR;
                }
                retriever.setDataSource(path);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoSize = width == null || height == null ? null
                    : new int[]{Integer.parseInt(width.trim()), Integer.parseInt(height.trim())};
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long ms = value == null ? -1 : Long.parseLong(value.trim());
            return ms > 0 ? (int) Math.min(ms, Integer.MAX_VALUE) : STATE_PARSE_ERROR;
        } catch (RuntimeException e) {
            return remote && !networkAvailable() ? STATE_NETWORK_ERROR : STATE_ERROR;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private boolean networkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void onPrepared(int gen, int result) {
        if (gen != generation) {
            return;
        }
        if (result < 0) {
            setState(result);
            return;
        }
        duration = result;
        basePosition = 0;
        setState(STATE_PREPARED);
        play();
    }

    private void play() {
        playStartedAt = SystemClock.uptimeMillis();
        setState(STATE_PLAYING);
        main.removeCallbacks(tick);
        main.post(tick);
    }

    private void onTick() {
        if (state != STATE_PLAYING) {
            return;
        }
        long position = getCurrentPosition();
        if (controller != null) {
            controller.onProgress((int) duration, (int) position);
        }
        if (position >= duration) {
            basePosition = duration;
            setState(STATE_COMPLETED);
            return;
        }
        showState();
        main.postDelayed(tick, Math.min(1000, duration - position));
    }

    public void pause() {
        pausedWhilePlaying = state == STATE_PLAYING;
        if (state == STATE_PLAYING) {
            basePosition = getCurrentPosition();
            main.removeCallbacks(tick);
            setState(STATE_PAUSED);
        }
    }

    /** Plays again when it was playing at the last pause. */
    public void resume() {
        if (state == STATE_PAUSED && pausedWhilePlaying) {
            play();
        }
    }

    /** Stops and forgets the prepared source; the URL stays set. */
    public void release() {
        generation++;
        main.removeCallbacks(tick);
        duration = 0;
        basePosition = 0;
        videoSize = null;
        setState(STATE_IDLE);
    }

    /** Moves the playback position (milliseconds). */
    public void seekTo(long position) {
        basePosition = Math.max(0, Math.min(position, duration));
        playStartedAt = SystemClock.uptimeMillis();
        showState();
    }

    /** Width and height of the picture, or null when unknown (audio, or not prepared). */
    public int[] getVideoSize() {
        return videoSize;
    }

    /** Shows the player over the whole screen of its activity. */
    public void startFullScreen() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (state == STATE_PLAYING) {
            return Math.min(duration, basePosition + SystemClock.uptimeMillis() - playStartedAt);
        }
        return basePosition;
    }

    private void setState(int newState) {
        state = newState;
        showState();
        if (controller != null) {
            controller.onPlayStateChanged(newState);
        }
        if (listener != null) {
            listener.onPlayStateChanged(newState);
        }
    }

    private void showState() {
        String[] names = {"URL missing", "Not a playable file", "No network", "Cannot open", "", "Preparing",
                "Ready", "Playing", "Paused", "Finished"};
        String name = names[state + 4];
        screen.setText(duration > 0 ? name + "  " + time(getCurrentPosition()) + " / " + time(duration) : name);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        main.removeCallbacks(tick);
    }
}
