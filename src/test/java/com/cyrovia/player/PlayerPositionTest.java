/*
 * Checks what PlayerActivity saves for a clip when it is left. play creates an empty file, gives
 * it a duration through ShadowMediaMetadataRetriever, and runs the main looper for the watch time.
 * It then takes the activity through pause, stop and destroy. Each test reads what LocationManager
 * kept for that path, one on each side of the end-of-clip window.
 */
package com.cyrovia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.yc.videosqllite.manager.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

/** Leaving the player saves where playback stopped, unless it is within 120 ms of the end. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPositionTest {

    /**
     * The file only has to exist; its length comes from the registered METADATA_KEY_DURATION,
     * which the assertion below checks the player reports. The url extra carries the path and the
     * title extra the file name.
     */
    private String play(String name, long durationMs, long watchMs) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), name);
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        Intent intent = new Intent().putExtra("url", clip.getPath()).putExtra("title", name);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Polls up to 200 times, 10 ms apart, because the duration may appear only after several
        // looper passes. The bound makes a stuck player fail the assertion below instead of
        // hanging.
        for (int i = 0; i < 200 && activity.videoPlayer.getDuration() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(durationMs, activity.videoPlayer.getDuration());
        // Advancing looper time by watchMs is what moves the playback position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(watchMs));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return clip.getPath();
    }

    @Test
    public void stoppedPlaybackIsRemembered() throws Exception {
        String url = play("a.mp4", 60_000, 5_000);
        long position = LocationManager.getInstance().get(url).position;
        // Allows up to 500 ms past the 5000 ms watched, to cover looper time used before watching
        // began, such as the 200 ms idle and the polling.
        assertTrue("saved " + position, position >= 5_000 && position < 5_500);
    }

    @Test
    public void playbackAtTheEndIsNotRemembered() throws Exception {
        // 4950 of 5000 ms leaves 50 ms, inside the 120 ms end window, so no entry is stored.
        String url = play("b.mp4", 5_000, 4_950);
        assertNull(LocationManager.getInstance().get(url));
    }
}
