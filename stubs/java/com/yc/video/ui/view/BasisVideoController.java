// Stand-in for the YC player's BasisVideoController (com.yc.video.ui.view, not served by Maven
// Central): the layer over the video with the title and the caller's control components; a tap
// shows or hides the components, and the player's state changes are passed on to them.
package com.yc.video.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yc.video.bridge.ControlWrapper;
import com.yc.video.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class BasisVideoController extends FrameLayout {
    /** Set before construction: the next controller shows a live stream (no progress shown). */
    public static boolean isLive;

    private final boolean live;
    private final TextView titleView;
    private final TextView retryView;
    private final List<InterControlView> components = new ArrayList<>();
    private ControlWrapper wrapper;
    private boolean showing;

    public BasisVideoController(Context context) {
        super(context);
        live = isLive;
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 24, 24, 24);
        addView(titleView, new LayoutParams(-1, -2, Gravity.TOP));
        retryView = new TextView(context);
        retryView.setText("Retry");
        retryView.setTextColor(Color.WHITE);
        retryView.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        retryView.setPadding(32, 16, 32, 16);
        retryView.setVisibility(GONE);
        // The app finds this button by its id (tv_retry) to retry with another source.
        int retryId = context.getResources().getIdentifier("tv_retry", "id", context.getPackageName());
        if (retryId != 0) {
            retryView.setId(retryId);
        }
        retryView.setOnClickListener(v -> {
            retryView.setVisibility(GONE);
            if (wrapper != null) {
                wrapper.player.start();
            }
        });
        addView(retryView, new LayoutParams(-2, -2, Gravity.CENTER));
        setOnClickListener(v -> setShowing(!showing));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void addControlComponent(InterControlView... views) {
        for (InterControlView view : views) {
            components.add(view);
            addView(view.getView(), new LayoutParams(-1, -1));
            if (wrapper != null) {
                view.attach(wrapper);
            }
        }
    }

    /** Called by VideoPlayer.setController. */
    public void setPlayer(VideoPlayer player) {
        wrapper = new ControlWrapper(player, this);
        for (InterControlView view : components) {
            view.attach(wrapper);
        }
    }

    void setShowing(boolean show) {
        showing = show;
        titleView.setVisibility(show ? VISIBLE : GONE);
        for (InterControlView view : components) {
            view.onVisibilityChanged(show, null);
        }
    }

    /** Called by the player on each play-state change. */
    public void onPlayStateChanged(int playState) {
        retryView.setVisibility(playState < 0 ? VISIBLE : GONE);
        for (InterControlView view : components) {
            view.onPlayStateChanged(playState);
        }
    }

    /** Called by the player while playing; live streams show no progress. */
    public void onProgress(int duration, int position) {
        if (live) {
            return;
        }
        for (InterControlView view : components) {
            view.setProgress(duration, position);
        }
    }
}
