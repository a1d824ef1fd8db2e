// Stand-in for the YC player's position store (com.yc.videosqllite.manager, not served by Maven
// Central): keeps the last playback position of each URL in SharedPreferences, so it outlives the
// process.
package com.yc.videosqllite.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.video.player.VideoViewManager;
import com.yc.videosqllite.model.VideoLocation;

public final class LocationManager {
    private static final String PREFS = "yc_video_locations";
    private static final LocationManager INSTANCE = new LocationManager();

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return VideoViewManager.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void put(String url, VideoLocation location) {
        prefs().edit()
                .putLong(url + "#position", location.position)
                .putLong(url + "#duration", location.duration)
                .apply();
    }

    /** The saved location of this URL, or null when none was saved. */
    public VideoLocation get(String url) {
        SharedPreferences prefs = prefs();
        if (url == null || !prefs.contains(url + "#position")) {
            return null;
        }
        return new VideoLocation(url, prefs.getLong(url + "#position", 0), prefs.getLong(url + "#duration", 0));
    }
}
