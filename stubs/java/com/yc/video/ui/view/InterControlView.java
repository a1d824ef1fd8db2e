// Stand-in for the YC player's control-component type (com.yc.video.ui.view, not served by Maven
// Central): a view the controller adds over the video and tells about the player.
package com.yc.video.ui.view;

import android.view.View;
import android.view.animation.Animation;

import com.yc.video.bridge.ControlWrapper;

public interface InterControlView {
    void attach(ControlWrapper controlWrapper);

    View getView();

    /** The controller was shown or hidden (anim may be null). */
    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void onLockStateChanged(boolean isLocked);

    void setProgress(int duration, int position);
}
