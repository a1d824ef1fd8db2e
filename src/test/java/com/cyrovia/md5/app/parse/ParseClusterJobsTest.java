/*
 * Drives the link-parse screens and the crawler service under Robolectric. Each UI test hosts a
 * screen in a bare activity, types a link, clicks a button and drains the main looper. It then
 * checks what was started, shown or added as a child fragment. The image-parse test skips a real
 * page load: it hands page source straight to the child ParsePicFragment's JavaScript bridge
 * object and reads the intent that follows. The only state the tests touch outside themselves is
 * the PrefsStore write in the short-video test.
 */
package com.cyrovia.md5.app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.cache.result.LabeledList;
import app.util2.PrefsStore;

import com.cyrovia.md5.app.parse.shortvideo.frag.SingleParseFragment;
import com.cyrovia.md5.fragment.ParsePicFragment;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs of the parse screens that join the home screens (they compile once HomeActivity's cluster does). */
@RunWith(RobolectricTestRunner.class)
public class ParseClusterJobsTest {
    /**
     * Builds a fully set-up AppCompatActivity and adds the fragment to its content view with
     * commitNow, so the fragment's views exist before this returns. It then idles the main looper
     * so work posted during creation has run, which lets callers read mRootView at once.
     */
    private static <T extends Fragment> T host(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void pageLinkParseOpensTheImageSetOfThePage() {
        ParseFragment fragment = host(new ParseFragment());
        ((EditText) fragment.mRootView.findViewById(R.id.linkEt)).setText("http://127.0.0.1/gallery/page.html");
        fragment.mRootView.findViewById(R.id.parseBtn).performClick();
        // Idling lets the click's child-fragment transaction commit; without it the child list
        // read below could still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        // The parse click is expected to add exactly one child, the ParsePicFragment; if none was
        // added, get(0) throws instead of failing an assertion.
        ParsePicFragment pic = (ParsePicFragment) fragment.getChildFragmentManager().getFragments().get(0);
        assertEquals("http://127.0.0.1/gallery/page.html", pic.url);
        // The relative sources a.jpg and b.png resolve against the page's folder, giving the two
        // /gallery/ addresses asserted below in document order.
        pic.new InJavaScriptLocalObj().showSource("<title>Cats</title><img src='a.jpg'><img src='b.png'>");
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity removes the queued intent it returns, so each started activity
        // can be read only once.
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(PicFilterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1/gallery/a.jpg", "http://127.0.0.1/gallery/b.png"),
                next.getExtras().getStringArrayList(""));
    }

    @Test
    public void pageLinkParseRefusesAnEmptyLink() {
        ParseFragment fragment = host(new ParseFragment());
        // No text was set, so the click sees an empty link field.
        fragment.mRootView.findViewById(R.id.parseBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No child fragment plus a toast shows the empty link was turned away before any parsing
        // started.
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shortVideoParseStopsAtTheVipGateForNonMembers() {
        PrefsStore.savePrefJson("{\"\":\"0\"}"); // the online config: no platform flags set
        SingleParseFragment fragment = host(new SingleParseFragment());
        fragment.linkInput.setText("https://v.example/s/abc123/");
        fragment.mRootView.findViewById(R.id.parse2Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The link is copied into parseUrl before the membership check, so it is set even though
        // the dialog then stops the parse and no child fragment is added.
        assertEquals("https://v.example/s/abc123/", fragment.parseUrl);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void crawlerServiceStopsWithoutTheHomeScreen() {
        // The service gets a link extra, and startCommand(0, 1) passes flags 0 and start id 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgService.class).putExtra("", "http://127.0.0.1/");
        BgService service = Robolectric.buildService(BgService.class, intent).create().startCommand(0, 1).get();
        // With no home screen running, no download task is created and the service stops itself.
        assertNull(service.downloadTask);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
