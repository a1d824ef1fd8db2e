// Stand-in for the YC player's state listener (com.yc.video.player, not served by Maven Central):
// told each play-state change of a VideoPlayer (VideoPlayer.STATE_* values).
package com.yc.video.player;

public interface OnVideoStateListener {
    void onPlayStateChanged(int playState);
}
