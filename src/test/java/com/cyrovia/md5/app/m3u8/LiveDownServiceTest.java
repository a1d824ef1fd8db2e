/*
 * Builds LiveDownService with an intent that carries a stream link, then runs create and one
 * startCommand. The checks are that the link was taken into input, that no foreground notification
 * was posted, and that subscribe is still null, showing the recording command never began.
 */
package com.cyrovia.md5.app.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrovia.md5.app.live.LiveDownService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live-stream recording: LiveDownService takes the link from its intent, then its foreground notification
 * needs the notification service under a hidden name (null here); onStartCommand catches that, so no recording
 * command starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDownServiceTest {

    @Test
    public void serviceTakesTheLinkAndStopsBeforeRecording() {
        String link = "http://127.0.0.1:1/live/index.m3u8";
        // The link is put under the extra key the service reads its input from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDownService.class).putExtra("", link);
        // Flags 0 and start id 1 stand for a single ordinary start.
        LiveDownService service = Robolectric.buildService(LiveDownService.class, intent).create().startCommand(0, 1).get();
        assertEquals(link, service.input);
        assertNull(shadowOf(service).getLastForegroundNotification());
        // subscribe would be set only once recording starts, so null shows the start command
        // stopped earlier.
        assertNull(service.subscribe);
    }
}
