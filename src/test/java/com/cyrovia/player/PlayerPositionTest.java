/*
 * Checks that the player saves where playback stopped when it closes, and that its overlay buttons
 * post events. One helper plays a clip from a real file under external storage, with a duration
 * given through Robolectric's metadata shadow. It then drives the activity's lifecycle on the main
 * looper. The saved position is looked up by the clip's path in LocationManager's shared
 * singleton. For the button test, the test instance itself subscribes to the default EventBus.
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

import app.player.model.MediaEntry;
import app.player.model.UrlEntry;

import com.szn.xmt.R;
import com.yc.videosqllite.manager.LocationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Leaving the player saves where playback stopped, unless it is within 120 ms of the end; its overlay
 *  buttons hand the clip on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPositionTest {
    /**
     * Filled synchronously during the clicks, because EventBus's default delivery runs on the
     * posting thread.
     */
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onUrl(UrlEntry entry) {
        posted.add(entry);
    }

    @Subscribe
    public void onMedia(MediaEntry entry) {
        posted.add(entry);
    }

    private String play(String name, long durationMs, long watchMs) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs lets createNewFile succeed when the external storage directory does not exist
        // yet.
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        // Metadata values are strings, so the duration is passed as text.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        Intent intent = new Intent().putExtra("url", clip.getPath()).putExtra("title", name);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Uses real sleeps between looper idles, at most 200 rounds of 10 ms (about 2 s), until
        // the player reports a nonzero duration. If it never does, the next assertion fails with
        // 0.
        for (int i = 0; i < 200 && activity.videoPlayer.getDuration() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(durationMs, activity.videoPlayer.getDuration());
        // Advances simulated time by watchMs, which is the playback span the saved position should
        // reflect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(watchMs));
        controller.pause().stop().destroy();
        // Runs whatever the teardown posted, so the save has happened before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return clip.getPath();
    }

    @Test
    public void stoppedPlaybackIsRemembered() throws Exception {
        String url = play("a.mp4", 60_000, 5_000);
        long position = LocationManager.getInstance().get(url).position;
        // 5000 ms watched of a 60000 ms clip. The range allows for the 200 ms idled before
        // watching.
        assertTrue("saved " + position, position >= 5_000 && position < 5_500);
    }

    @Test
    public void playbackAtTheEndIsNotRemembered() throws Exception {
        // 4950 of 5000 ms leaves 50 ms, inside the 120 ms end window, so no entry is saved.
        String url = play("b.mp4", 5_000, 4_950);
        assertNull(LocationManager.getInstance().get(url));
    }

    @Test
    public void overlayButtonsSendTheirOwnEntries() {
        Intent intent = new Intent().putExtra("url", "/sdcard/c.mp4").putExtra("title", "c");
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        EventBus.getDefault().register(this);
        try {
            activity.findViewById(R.id.leftButton).performClick();
            activity.findViewById(R.id.centerButton).performClick();
        } finally {
            // Unregistering in finally keeps this instance off the shared bus for later tests even
            // if a click throws.
            EventBus.getDefault().unregister(this);
        }
        // The order shows the left button posts a UrlEntry and the centre button a MediaEntry.
        assertEquals(2, posted.size());
        assertTrue(posted.get(0) instanceof UrlEntry);
        assertTrue(posted.get(1) instanceof MediaEntry);
    }
}
