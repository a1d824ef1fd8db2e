/*
 * Robolectric tests that drive the batch, VIP page, PoJie, XiguaActivity, IqiyiActivity,
 * BatchRsKsActivity and the TikFragment and XgFragment dialogs up to their gates. Most tests click
 * a button and then, through pressAndGetStarted, press a button of the newest dialog and read the
 * activity that press started. Some screens are only created or started, not resumed, so that
 * their resume step never runs. The last two tests call a dialog's WebViewClient directly to check
 * how it reports a found video address and a failed fetch.
 */
package com.cyrovia.md5.app.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.parse.down.KsDownService;
import com.cyrovia.md5.app.parse.shortvideo.BatchRsDyActivity;
import com.cyrovia.md5.app.parse.shortvideo.BatchRsKsActivity;
import com.cyrovia.md5.app.parse.shortvideo.frag.BatchKsFragment;
import com.cyrovia.md5.app.parse.shortvideo.frag.BatchParseFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.cyrovia.md5.app.parse.shortvideo.plat.TikFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.XgFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.szn.xmt.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The batch, "VIP" page, PoJie, Xigua and Iqiyi jobs, run to where their gates or hidden strings stop them. */
@RunWith(RobolectricTestRunner.class)
public class ParseGateJobsTest {
    /**
     * commitNow attaches the fragment at once, and idle runs what its setup posted, so its views
     * can be used when host returns.
     */
    private static <T extends Fragment> T host(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * Presses the given button of the newest dialog, runs the main-thread work it posted, and
     * returns the next activity started, or null if there is none.
     */
    private static Intent pressAndGetStarted(int button, android.app.Activity activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void batchParseOfAProfileStopsAtTheVipGate() {
        BatchParseFragment fragment = host(new BatchParseFragment());
        fragment.urlInput.setText("https://v.example/profile/abc");
        fragment.mRootView.findViewById(R.id.batchParse2Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gate stops the parse before any address is kept, so url stays null.
        assertNull(fragment.url);
        Intent next = pressAndGetStarted(DialogInterface.BUTTON_POSITIVE, fragment.getActivity());
        assertEquals(BuyVipActivity.class.getName(), next.getComponent().getClassName());

        // the screen the gate guards: its one-time tip, then the frame that hosts the profile page
        Intent profile = new Intent().putExtra("", "http://127.0.0.1/user/u1");
        // The profile address is passed under the key "" as it stands. The screen first shows its
        // tip dialog, whose positive button opens FrameActivity.
        BatchRsDyActivity batch = Robolectric.buildActivity(BatchRsDyActivity.class, profile).setup().get();
        next = pressAndGetStarted(DialogInterface.BUTTON_POSITIVE, batch);
        assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void vipPageParseWithoutQuotaOffersTheRewardAd() {
        ParseFragment fragment = host(new ParseFragment());
        ((EditText) fragment.mRootView.findViewById(R.id.linkEt)).setText("http://127.0.0.1/show/ep1.html");
        fragment.mRootView.findViewById(R.id.vipParseBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without quota, the parse adds no child fragment, and the dialog's negative button opens
        // the reward video screen.
        assertTrue(fragment.getChildFragmentManager().getFragments().isEmpty());
        Intent next = pressAndGetStarted(DialogInterface.BUTTON_NEGATIVE, fragment.getActivity());
        assertEquals(RewardVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void poJieTilesComeFromTheSavedListAndOpenTheSiteBrowser() {
        // Saves a list of two sites, so the grid below has two tiles and tile 1 is site2.
        SPUtil.put("", "[{\"\":\"http://127.0.0.1/site1\"},{\"\":\"http://127.0.0.1/site2\"}]");
        PoJieFragment fragment = host(new PoJieFragment());
        RecyclerView list = fragment.recyclerView;
        list.measure(0, 0);
        // Measuring and laying out the list creates its view holders, so
        // findViewHolderForAdapterPosition can return tile 1.
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MediaWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/site2", next.getStringExtra(""));

        // the site browser, whose page script reaches the app's bridge, takes no script over plain http into a secure page
        MediaWebActivity site = Robolectric.buildActivity(MediaWebActivity.class, next).setup().get();
        WebView web = site.findViewById(R.id.webview);
        // In compatibility mode the WebView may load some plain http content into a secure page,
        // but not scripts.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    @Test
    public void xiguaPageDownloadStopsAtTheVipGate() {
        XiguaActivity activity = Robolectric.buildActivity(XiguaActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.siteEt)).setText("https://127.0.0.1/video/1");
        activity.findViewById(R.id.handleBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gate stops the download before any fragment is added, and its positive button opens
        // BuyVipActivity.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        Intent next = pressAndGetStarted(DialogInterface.BUTTON_POSITIVE, activity);
        assertEquals(BuyVipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void iqiyiPageTakesTheLinkAndStopsAtItsOwnVipDialog() {
        Intent intent = new Intent().putExtra("", "https://127.0.0.1/v_1.html");
        IqiyiActivity activity = Robolectric.buildActivity(IqiyiActivity.class, intent).setup().get();
        // The link passed in the intent is shown in the site field when the screen starts.
        assertEquals("https://127.0.0.1/v_1.html", ((EditText) activity.findViewById(R.id.siteEt)).getText().toString());
        activity.findViewById(R.id.handleBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = pressAndGetStarted(DialogInterface.BUTTON_POSITIVE, activity);
        assertEquals(BuyVipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void kuaishouBatchDownloadAllBeforeAnyResultStartsAnEmptyDownload() {
        // created only: its parse dialog stops, once resumed, at the hidden name of the window service
        BatchRsKsActivity activity = Robolectric.buildActivity(BatchRsKsActivity.class, new Intent().putExtra("", "https://127.0.0.1/profile/1")).create().get();
        // Choosing download-all before any parse result opens a confirmation dialog.
        shadowOf(activity).clickMenuItem(R.id.action_downall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(KsDownService.class.getName(), service.getComponent().getClassName());
        // The service still starts, but its static list of addresses is empty.
        assertTrue(KsDownService.downloadUrls.isEmpty());
    }

    @Test
    public void kuaishouBatchPageLoadedTwiceKeepsOneScrollLoop() {
        BatchKsFragment fragment = new BatchKsFragment();
        // BatchWebViewClient is an inner class, so it is made from a fragment instance and shares
        // that fragment's handler and scrollTask.
        BatchKsFragment.BatchWebViewClient client = fragment.new BatchWebViewClient();
        client.onPageFinished(null, "http://127.0.0.1/");
        Runnable first = fragment.scrollTask;
        client.onPageFinished(null, "http://127.0.0.1/");
        // The second page load removes the first loop's callback and posts a new one, so exactly
        // one loop stays queued.
        assertFalse(fragment.handler.hasCallbacks(first));
        assertTrue(fragment.handler.hasCallbacks(fragment.scrollTask));
    }

    public static class SvInfoCounter {
        final java.util.List<SvInfo> seen = new java.util.ArrayList<>();
        /**
         * Starts true, and &= turns it false for good once any delivery arrives off the main
         * looper.
         */
        boolean allOnMain = true;

        @Subscribe
        public void onEvent(SvInfo info) {
            seen.add(info);
            allOnMain &= Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void tiktokVideoAddressFoundTwiceOffThreadIsPostedOnceFromTheMainThread() throws Exception {
        // started, not resumed: the dialog's resume asks for a window service whose name is hidden
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().start().get();
        TikFragment dialog = TikFragment.newInstance("https://v.example/video/1");
        dialog.show(activity.getSupportFragmentManager(), "tik");
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the client the dialog set on its WebView, so the test can call it the way the
        // WebView would.
        WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
        WebResourceRequest request = ParseJobsTest.get("https://cdn.example/video/1.mp4");
        SvInfoCounter counter = new SvInfoCounter();
        EventBus.getDefault().register(counter);
        try {
            // Two intercepts of the same address run on one background thread, as a WebView calls
            // shouldInterceptRequest off the main thread.
            Thread loader = new Thread(() -> {
                client.shouldInterceptRequest(dialog.webView, request);
                client.shouldInterceptRequest(dialog.webView, request);
            });
            loader.start();
            loader.join();
            shadowOf(Looper.getMainLooper()).idle();
            // The repeated address yields one event, delivered on the main thread, with the
            // intercepted address as the video URL.
            assertEquals(1, counter.seen.size());
            assertTrue(counter.allOnMain);
            assertEquals("https://cdn.example/video/1.mp4", counter.seen.get(0).getVideoUrl());
            // Finding the address also closes the dialog.
            assertTrue(dialog.isRemoving() || !dialog.isAdded());
        } finally {
            EventBus.getDefault().unregister(counter);
        }
    }

    @Test
    public void xiguaVideoInfoThatCannotBeFetchedIsReported() {
        // Making the io scheduler a trampoline runs the info fetch on the calling thread, so the
        // toast is posted by the time the next idle runs. The finally block resets the hook.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().start().get();
            XgFragment dialog = XgFragment.newInstance("https://v.example/video/2");
            dialog.show(activity.getSupportFragmentManager(), "xg");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowToast.reset();
            // a page's own address that no HTTP client can fetch
            shadowOf(dialog.webView).getWebViewClient().shouldInterceptRequest(dialog.webView, ParseJobsTest.get("about:blank"));
            shadowOf(Looper.getMainLooper()).idle();
            // The failure toast must include the address that could not be fetched, here
            // about:blank.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("about"));
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
