/*
 * Provides a control overlay that the video controller adds on top of playback. It inflates a
 * layout with left, center and right buttons. Clicks are sent by view id to one ControlListener,
 * which PlayerActivity uses to post EventBus events. The overlay starts hidden, follows the
 * controller's show and hide calls, and is hidden while the screen is locked. Play-state,
 * player-mode and progress callbacks are left empty.
 */
package com.cyrovia.player;

import app.modules.player.PlayerViewIds;
import app.files.PlayerResIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RightControlView extends FrameLayout implements com.yc.video.ui.view.InterControlView, View.OnClickListener {
    public com.yc.video.bridge.ControlWrapper player;
    public Context context;
    public ImageView leftButton;
    public ImageView rightButton;
    /**
     * May be null, in which case clicks do nothing.
     */
    public ControlListener listener;

    public RightControlView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public RightControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public RightControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public void attach(@NonNull com.yc.video.bridge.ControlWrapper player) {
        this.player = player;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Shows or hides together with the controller's own controls. The animation argument is not
     * applied.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {


    }

    @Override
    public void onPlayerStateChanged(int playerMode) {


    }

    /**
     * Hides the buttons while the screen is locked. Unlocking sets the overlay visible whatever
     * the controller's current show state is.
     */
    @Override public void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            setVisibility(View.GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Progress updates have no effect on this overlay.
     */
    @Override public void setProgress(int duration, int position) {

    }

    /**
     * Inflating with attachToRoot true adds the buttons as children of this FrameLayout, so the
     * findViewById calls that follow can find them. The right button is optional in the layout and
     * is null-checked, but the left and center buttons are not.
     */
    public final void initViews(Context context) {
        this.context = context;
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(PlayerResIds.viewId, this, true);
        findViewById(PlayerViewIds.centerButtonId).setOnClickListener(this);
        leftButton = findViewById(PlayerViewIds.leftButtonId);
        rightButton = findViewById(PlayerViewIds.rightButtonId);
        leftButton.setOnClickListener(this);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
    }

    /**
     * Sends each click to the listener method for the button's id. A click from any other view is
     * ignored.
     */
    @Override public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == PlayerViewIds.leftButtonId) {
            if (listener != null) {
                listener.onLeftClick();
            }
        } else if (viewId == PlayerViewIds.centerButtonId) {
            if (listener != null) {
                listener.onCenterClick();
            }
        } else if (viewId == PlayerViewIds.rightButtonId) {
            if (listener != null) {
                listener.onRightClick();
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns click forwarding off.
     */
    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    public interface ControlListener {
        void onLeftClick();

        void onCenterClick();

        void onRightClick();
    }
}
