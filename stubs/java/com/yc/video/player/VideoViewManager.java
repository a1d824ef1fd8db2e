// Stand-in for the YC player's VideoViewManager (com.yc.video.player, not served by Maven Central):
// holds the app-wide player config and the application context the player's helpers use.
package com.yc.video.player;

import android.content.Context;

import com.yc.video.config.VideoPlayerConfig;

public final class VideoViewManager {
    private static VideoPlayerConfig config = VideoPlayerConfig.newBuilder().build();
    private static Context context;

    private VideoViewManager() {
    }

    public static void setConfig(VideoPlayerConfig playerConfig) {
        config = playerConfig;
    }

    public static VideoPlayerConfig getConfig() {
        return config;
    }

    static void setContext(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }
}
