/*
 * Robolectric tests of the start path: the launcher intent must resolve to WelcomeActivity, whose
 * privacy dialog either stores an agreed flag through SPUtil and runs APP.init, or finishes the
 * screen. SplashActivity moves on to HomeActivity after a timer. installSigned runs before each
 * test so the package has a signature. The agreement test turns System.exit into an exception so
 * the test process survives it.
 */
package com.cyrovia.md5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.StringDecoder;

import com.cyrovia.md5.app.home.HomeActivity;
import com.qunxun.baselib.utils.SPUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher → WelcomeActivity's privacy dialog → (APP.init) → SplashActivity → HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The flag key comes from StringDecoder and is read back with a Boolean default, so SPUtil.get
     * returns a Boolean that can be cast.
     */
    private static final String AGREED_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * A distinct type lets the catch below tell an exit request from any other runtime failure.
     */
    private static class ExitRequested extends SecurityException {
        ExitRequested() {
            super("System.exit");
        }
    }

    @Before
    public void installSigned() {
        // an installed app carries its signing certificate (APP.init checks it)
        Context context = RuntimeEnvironment.getApplication();
        // The bytes are arbitrary; only the presence of a signature is set up here.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
    }

    private WelcomeActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This asserts the manifest's launcher entry, so a changed launcher activity fails here
        // first.
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The privacy dialog is already showing after setup, before any click.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return welcome;
    }

    /** APP.init's signing check digests with an algorithm whose name is a hidden (empty) string, so it ends the app. */
    @Test
    public void agreeingSetsTheFlagThenAppInitsSignatureCheckEndsTheApp() {
        launch();
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, including installing this manager and restoring the
        // old one later; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitRequested();
            }
        });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws AssertionError, an Error rather than a RuntimeException, so the catch
            // below does not swallow it.
            fail("APP.init ran to its end");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !(t instanceof ExitRequested)) t = t.getCause();
            if (t == null) throw e;
        } finally {
            // The old manager is restored in finally, so later tests run without this one.
            System.setSecurityManager(before);
        }
        // The flag is checked after the exit, so it must have been stored before APP.init's check
        // ran.
        assertTrue((Boolean) SPUtil.get(AGREED_KEY, false));
    }

    @Test
    public void refusingClosesWithoutTheFlag() {
        WelcomeActivity welcome = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing finishes the welcome screen and leaves the flag at its default of false.
        assertTrue(welcome.isFinishing());
        assertFalse((Boolean) SPUtil.get(AGREED_KEY, false));
    }

    /** Not the first run: after its 700 ms timer SplashActivity opens HomeActivity (a first run needs the network). */
    @Test
    public void splashGoesOnToHome() {
        TestScheduler clock = new TestScheduler();
        // Computation-scheduler timers run on the virtual clock, so the 700 ms pass only when
        // advanceTimeBy moves it; io work runs at once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The flag lives in a preference file named after SplashActivity; writing false before the
        // activity starts selects the path that needs no network.
        RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Before the clock moves, nothing has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        clock.advanceTimeBy(700, TimeUnit.MILLISECONDS);
        // The plugins are reset before idling so later tests get the real schedulers; the
        // main-thread work the timer posted runs in the idle below.
        RxJavaPlugins.reset();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Opening HomeActivity also finishes the splash screen.
        assertTrue(splash.isFinishing());
    }
}
