/*
 * Robolectric tests of the VIP code screen, the invite screen, the Me tab, the reward video screen
 * and the licence cache. refusingServer starts a local HttpServer that records each request as its
 * method and body and answers 403. Tests point AppConstants.currentKey or defaultKey at that
 * server. These are static fields, so tearDown puts back the values saved when the test instance
 * was built and also turns debugEnabled off. waitFor idles the main looper while it polls, because
 * background work reports back through main-thread messages such as toasts.
 */
package com.cyrovia.md5.app.buyvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.cache.result.FlaggedText;
import app.cache.LicenseCache;
import app.util.DigestUtils;
import app.util2.AppConstants;
import app.vip.VipTrialManager;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cyrovia.md5.app.home.ui.notifications.MeFragment;
import com.cyrovia.md5.app.PageWebActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.sun.net.httpserver.HttpServer;
import com.szn.xmt.R;

import io.reactivex.disposables.Disposables;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** VIP code, invite and reward points, with the licence checks in force. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
    private HttpServer server;
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    /**
     * JUnit builds a new instance for each test, so these fields hold the values from before that
     * test changes them.
     */
    private final String licenceServer = AppConstants.currentKey;
    private final String statsServer = AppConstants.defaultKey;

    /** The licence server's stand-in on this machine: it records what it is sent and refuses every request. */
    private String refusingServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at the end of the body, so the whole body is
                // recorded even when it spans several reads.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            // An entry looks like "POST " followed by the request body.
            posts.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            // A length of -1 tells the JDK server that the reply has no body.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        // Unlike serve() in HttpAndCacheTest, this base address ends with "/".
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        AppConstants.currentKey = licenceServer;
        AppConstants.defaultKey = statsServer;
        AppConstants.debugEnabled = false;
        if (server != null) server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds. It returns quietly on timeout, so the
        // assertions that follow report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void codeRefusedByTheLicenceServerIsReportedAndNoLicenceIsStored() throws Exception {
        AppConstants.currentKey = refusingServer();
        BuyVipActivity activity = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        // Gives the startup work time to finish, then runs what it posted to the main thread.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the clock check leaves the screen open", activity.isFinishing());

        // a typed code stops at the network check (its system service name is hidden): nothing is sent
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.secretEt)).setText(" VIPCODE-2024-ABCDEF ");
        // The typed code has spaces around it. The click must give exactly one toast, and the
        // single request counted below shows that this click sent nothing.
        activity.findViewById(R.id.submitBtn).performClick();
        assertEquals(1, ShadowToast.shownToastCount());

        // past that check the code goes to the licence server, which refuses it
        ShadowToast.reset();
        // Calling verifyKami directly skips the button's network check and sends the code without
        // spaces.
        activity.verifyKami("VIPCODE-2024-ABCDEF");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(1, posts.size());
        // The one recorded request must be a POST whose body carries the code.
        assertTrue(posts.get(0), posts.get(0).startsWith("POST") && posts.get(0).contains("VIPCODE-2024-ABCDEF"));
        assertNotNull("the screen says the code was rejected", ShadowToast.getTextOfLatestToast());
        // An empty token means the refusal stored no licence.
        assertEquals("", new LicenseCache().getToken());
        assertFalse(new VipTrialManager().isVip());
    }

    @Test
    public void shopPageAndKeyFetcherHandTheirCodeToTheCodeField() {
        BuyVipActivity activity = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        EditText code = activity.findViewById(R.id.secretEt);

        activity.findViewById(R.id.onlineBtn).performClick();
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PageWebActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The shop page is started for a result with request code 888, and the next step answers
        // that request.
        assertEquals(888, shop.requestCode);
        // receiveResult delivers this intent to the activity's onActivityResult with RESULT_OK.
        // The extra's key is "" as it stands.
        shadowOf(activity).receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("", "SHOP-ORDER-CODE-1"));
        assertEquals("SHOP-ORDER-CODE-1", code.getText().toString());
        assertTrue(activity.fromWebResult);

        FlaggedText found = new FlaggedText();
        found.selected = true;
        found.text = "FETCHED-KEY-12345";
        // Posting a FlaggedText with selected true on the default bus must put its text into the
        // code field before post returns.
        EventBus.getDefault().post(found);
        assertEquals("FETCHED-KEY-12345", code.getText().toString());
    }

    @Test
    public void shopPageErrorReportedByThePageScriptShowsItsDialog() throws Exception {
        PageWebActivity page = Robolectric.buildActivity(PageWebActivity.class).setup().get();
        // An empty disposable lets the test see showSource dispose it.
        page.disposable = Disposables.empty(); // the poll that runs the page script
        List<Throwable> thrown = new ArrayList<>();
        // the WebView calls the bridge on a thread of its own
        Thread bridge = new Thread(() -> page.new InJavaScriptLocalObj().showSource("<p>sold out</p>"));
        // An exception on another thread would not fail the test by itself, so the handler
        // collects it for the assertion below.
        bridge.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
        bridge.start();
        bridge.join();
        // Runs what showSource posted to the main thread, including the dialog checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(thrown.toString(), thrown.isEmpty());
        assertTrue(page.disposable.isDisposed());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuShowsTheStoredCodeAndClearForgetsIt() {
        BuyVipActivity activity = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        // The code is stored after the screen is set up, so the menu must read it when the item is
        // chosen.
        new VipTrialManager().saveValue(true, "STORED-CODE-123456");

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_kami));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) shown.findViewById(android.R.id.message)).getText().toString().contains("STORED-CODE-123456"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        assertEquals("", new LicenseCache().getToken());
        ShadowToast.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_kami));
        // With the code cleared, the same menu item shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void inviteShowsTheDeviceIdPostsTheStatsAndOpensTheShareScreen() throws Exception {
        AppConstants.defaultKey = refusingServer();
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The invite screen posts its stats when it starts, so the wait ends with the first
        // recorded request.
        waitFor(() -> !posts.isEmpty());

        String deviceId = DigestUtils.getDeviceId(activity);
        // The id label may carry text before the device id, so only its ending is compared.
        assertTrue(((TextView) activity.findViewById(R.id.uuidTv)).getText().toString().endsWith(deviceId));
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).startsWith("POST"));
        assertFalse("nothing to redeem", activity.findViewById(R.id.consumeBtn).isEnabled());

        activity.findViewById(R.id.shareBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void meTabRefreshesNoLicenceWithoutVipAndItsSignatureCheckClosesTheScreen() throws Exception {
        AppConstants.currentKey = refusingServer();
        new VipTrialManager().saveValue(true, "STORED-CODE-123456");
        // an installed app always carries its signing certificate; Robolectric's package has none
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info gets one signature, so the signature check has a
        // certificate to digest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches MeFragment at once, so its views exist before the sleep and idle let
        // its startup work run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commitNow();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the licence refresh runs only for a VIP", posts.isEmpty());
        // the certificate digest's algorithm name is hidden, so the digest is null and the check closes the screen
        assertTrue(host.isFinishing());
        // The VIP card still opens BuyVipActivity after the screen has started finishing.
        host.findViewById(R.id.vipCv).performClick();
        assertEquals(BuyVipActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** A reward video the test itself hands to the screen's loader, as the ad SDK would once one is cached. */
    private static final class DeliveredAd implements TTRewardVideoAd {
        /**
         * Set by the screen before it shows the ad. showRewardVideoAd calls it with onAdShow and
         * then onRewardArrived(true, 0, an empty Bundle).
         */
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            listener.onAdShow();
            listener.onRewardArrived(true, 0, new Bundle());
        }
    }

    @Test
    public void rewardPointComesOnlyWithAnAd() {
        AppConstants.debugEnabled = true; // ads on, as APP.init sets it once the user has agreed
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class).setup().get();
        TextView points = activity.findViewById(R.id.jifenTv);
        // A click on the load button without a delivered ad gives no point: the count stays 0 and
        // the label ends in "0".
        activity.findViewById(R.id.loadBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AdManager.getCount());
        assertTrue(points.getText().toString().endsWith("0"));

        // Handing the ad to the listener shows it at once, and its reward takes the count from 0
        // to 1 and the label's last digit to "1".
        activity.rewardListener.onRewardVideoCached(new DeliveredAd());
        assertEquals(1, AdManager.getCount());
        assertTrue(points.getText().toString().endsWith("1"));
    }

    @Test
    public void expiredLicenceFileOfThisDeviceLeavesVipOff() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "licence.json");
        LicenseCache cache = new LicenseCache();
        // Points the cache's filePath at a file in the app's files folder, so the test controls
        // what the cache reads.
        java.lang.reflect.Field path = LicenseCache.class.getField("filePath");
        path.setAccessible(true);
        path.set(cache, file.getPath());
        // the record's keys are hidden, so its fields stand under one key; its expiry is no time in the future
        try (PrintStream out = new PrintStream(file)) {
            // Writes one JSON object whose only key is "" and whose value is this device's id.
            out.println("{\"\":\"" + DigestUtils.getDeviceId(RuntimeEnvironment.getApplication()) + "\"}");
        }

        // The record is refused, and the VipTrialManager checks that follow report no VIP of any
        // length and 0 days left.
        assertFalse(cache.verifyCache());
        assertFalse(new VipTrialManager().isVip());
        assertFalse(new VipTrialManager().isLongVip());
        assertFalse(new VipTrialManager().isLifetimeVip());
        assertEquals(0, new VipTrialManager().getRemainingDays());
        // the reader's charset name is hidden, so the file is never read and stays
        assertTrue(file.exists());
    }
}
