/*
 * Robolectric tests of the page link parse, the short video parse gate, the crawler service, file
 * sharing and the live stream result. host() attaches a fragment to a bare AppCompatActivity and
 * runs pending main-thread work, so its views and child fragments can be inspected at once. The
 * share test clears FileProvider's static cache of roots before and after it runs, because each
 * test's storage folders differ.
 */
package com.cyrovia.md5.app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.cache.result.FileHolder;
import app.cache.result.LabeledList;
import app.util2.PrefsStore;

import com.cyrovia.md5.app.live.LiveRsFragment;
import com.cyrovia.md5.app.m3u8.event.ParseLiveEvent;
import com.cyrovia.md5.app.parse.shortvideo.frag.SingleParseFragment;
import com.cyrovia.md5.model.dao.entity.SimpleEntity;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import java.util.Arrays;

/** Jobs of the parse screens that join the home screens (they compile once HomeActivity's cluster does). */
@RunWith(RobolectricTestRunner.class)
public class ParseClusterJobsTest {
    /**
     * commitNow adds the fragment at once, and the idle that follows runs anything its setup
     * posted to the main looper.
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
        shadowOf(Looper.getMainLooper()).idle();

        // The parse adds a ParsePicFragment as the first child, and that child holds the typed
        // link.
        ParsePicFragment pic = (ParsePicFragment) fragment.getChildFragmentManager().getFragments().get(0);
        assertEquals("http://127.0.0.1/gallery/page.html", pic.url);
        // Hands the fragment page HTML with two relative images, as the page script would.
        pic.new InJavaScriptLocalObj().showSource("<title>Cats</title><img src='a.jpg'><img src='b.png'>");
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(PicFilterListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1/gallery/a.jpg", "http://127.0.0.1/gallery/b.png"),
                next.getExtras().getStringArrayList(""));
    }

    @Test
    public void pageLinkParseRefusesAnEmptyLink() {
        ParseFragment fragment = host(new ParseFragment());
        // With no link typed, the click must add no child fragment and show a toast.
        fragment.mRootView.findViewById(R.id.parseBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shortVideoParseStopsAtTheVipGateForNonMembers() {
        // Before any config is saved, the lookup gives back the default the caller passes.
        assertEquals("1", PrefsStore.getPrefString("", "1")); // before any config is saved: the caller's default
        PrefsStore.savePrefJson("{\"\":\"0\"}"); // the online config: no platform flags set
        SingleParseFragment fragment = host(new SingleParseFragment());
        fragment.linkInput.setText("https://v.example/s/abc123/");
        fragment.mRootView.findViewById(R.id.parse2Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The link is kept in parseUrl before the gate stops the parse, and the gate shows a
        // dialog instead of adding a parse fragment.
        assertEquals("https://v.example/s/abc123/", fragment.parseUrl);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void crawlerServiceStopsWithoutTheHomeScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BgService.class).putExtra("", "http://127.0.0.1/");
        BgService service = Robolectric.buildService(BgService.class, intent).create().startCommand(0, 1).get();
        // Without the home screen, the service starts no download and stops itself.
        assertNull(service.downloadTask);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** FileProvider keeps each authority's roots for the whole process, and each test has folders of its own. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map from authority to roots, reached by
        // reflection so it can be cleared.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void downloadedFileIsSharedAsAContentLink() throws Exception {
        forgetFileProviderRoots();
        ParseFragment fragment = host(new ParseFragment());
        File file = new File(Environment.getExternalStorageDirectory(), "Download/clip.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "a video".getBytes());
        // open shows a dialog whose positive button shares the file.
        fragment.open(new FileHolder(file));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(fragment.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", share.getData().getScheme());
        // The receiving app can read the content link only with this read permission flag set.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        forgetFileProviderRoots();
    }

    @Test
    public void liveResultWithoutFlvOffersOnlyItsM3u8Entries() {
        ParseLiveEvent event = new ParseLiveEvent("http://127.0.0.1/live/room", "room");
        // An empty FLV list and a single M3U8 entry.
        event.flvList = new ArrayList<>();
        event.m3u8List = new ArrayList<>();
        event.m3u8List.add(new SimpleEntity("HD", "http://127.0.0.1/live/hd.m3u8"));
        LiveRsFragment fragment = host(LiveRsFragment.newInstance(event));
        View m3u8 = fragment.mRootView.findViewById(R.id.m3u8Rb);
        assertTrue(m3u8.isShown());
        assertFalse(fragment.mRootView.findViewById(R.id.flvRb).isShown());
        m3u8.performClick();
        // After the M3U8 choice, the group holds one radio button, one for each M3U8 entry.
        assertEquals(1, ((RadioGroup) fragment.mRootView.findViewById(R.id.radioGroup)).getChildCount());
    }
}
