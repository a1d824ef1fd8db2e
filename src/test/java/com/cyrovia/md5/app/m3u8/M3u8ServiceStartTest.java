/*
 * Checks that creating DownM3u8Service fails with a NullPointerException while it builds its
 * foreground notification, before any download work.
 */
package com.cyrovia.md5.app.m3u8;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * m3u8 download: DownM3u8Service builds its foreground notification in onCreate, before any Aria task;
 * the notification service's name is a hidden string, so getSystemService gives null and the service stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class M3u8ServiceStartTest {

    @Test
    public void serviceStopsAtItsNotificationChannel() {
        // create() runs onCreate synchronously, so the exception comes straight out of this call.
        assertThrows(NullPointerException.class, () -> Robolectric.buildService(DownM3u8Service.class).create());
    }
}
