/*
 * Reads saved playback positions per url from LocationManager through one shared instance.
 */
package app.playback.record.cache;

import com.yc.videosqllite.manager.LocationManager;
import com.yc.videosqllite.model.VideoLocation;

/**
 * Last playback position of a url, as the player's position store (LocationManager) keeps it.
 */
public class PlaybackRecorder {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final PlaybackRecorder INSTANCE = new PlaybackRecorder();

    public static PlaybackRecorder getInstance() {
        return INSTANCE;
    }

    // 0 when nothing was saved for this url
    public long getPosition(String url) {
        // The url string is the lookup key exactly as passed in.
        VideoLocation location = LocationManager.getInstance().get(url);
        return location == null ? 0 : location.position;
    }
}
