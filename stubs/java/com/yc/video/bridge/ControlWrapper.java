// Stand-in for the YC player's ControlWrapper (com.yc.video.bridge, not served by Maven Central):
// what a control component is attached to: the player and the controller it sits in.
package com.yc.video.bridge;

import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.BasisVideoController;

public final class ControlWrapper {
    public final VideoPlayer player;
    public final BasisVideoController controller;

    public ControlWrapper(VideoPlayer player, BasisVideoController controller) {
        this.player = player;
        this.controller = controller;
    }
}
