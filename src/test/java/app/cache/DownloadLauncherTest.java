/*
 * Robolectric test that builds MediaPlayActivity, hands a loopback playlist URL to
 * DownloadLauncher.dispatch, and checks the outcome on a fresh install with no VIP.
 */
package app.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyrovia.md5.app.dlna.MediaPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Download request from other screens: without VIP the launcher offers VIP and opens no downloader. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLauncherTest {

    @Test
    public void requestWithoutVipShowsTheVipOfferOnly() {
        MediaPlayActivity activity = Robolectric.buildActivity(MediaPlayActivity.class).setup().get();
        new DownloadLauncher(activity).dispatch("http://127.0.0.1/clip.m3u8", "clip");
        // No started activity means no downloader screen opened; the dialog that is showing is the
        // VIP offer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
