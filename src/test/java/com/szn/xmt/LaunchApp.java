/*
 * Takes the app's entry activity through its lifecycle up to visible inside a Robolectric sandbox
 * with native graphics, lets the main looper drain, then hands the activity to Screenshots.save
 * and prints where the PNG went. main runs the same test through JUnitCore so it can run as a
 * program, and start reads three system properties in order: qualifiers before anything is built,
 * then activity to override the manifest's launcher, then shot for the output path.
 */
package com.szn.xmt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would (MAIN/LAUNCHER intent of the manifest) under Robolectric
 * and saves a screenshot. Not a test of the suite (the name does not match Surefire's includes).
 *
 * <pre>mvn -q test-compile exec:exec@start [-Dactivity=com.cyrovia.md5.app.SplashActivity] [-Dshot=target/screenshots/start.png] [-Dqualifiers=w360dp-h640dp-xhdpi]</pre>
 * With -Dactivity the named activity is started instead of the launcher's, as {@code am start -n} would.
 * or the JUnit way: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        // JUnitCore still honours @RunWith, so the Robolectric runner and its sandbox are set up
        // here just as they are under Surefire.
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        // The exit status is 0 only when every test passed, so a build step that runs main fails
        // on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // optional device shape, e.g. -Dqualifiers=w360dp-h640dp-xhdpi (default: w320dp-h470dp-mdpi)
        String qualifiers = System.getProperty("qualifiers", "");
        // This is set before the application and activity are built, so their resources and window
        // size use this shape; an empty property keeps Robolectric's default.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's MAIN/LAUNCHER filter supplies the intent; when it is null the run ends
        // here, even if -Dactivity names another activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        String name = launch.getComponent().getClassName();
        String asked = System.getProperty("activity", "");
        if (!asked.isEmpty()) {
            name = asked;
            // A fresh explicit intent replaces the launcher's, so its MAIN action and LAUNCHER
            // category are not carried over to the named activity.
            launch = new Intent().setClassName(context, name);
        }
        // The cast is unchecked: an unknown name makes Class.forName throw ClassNotFoundException,
        // and a class that is not an Activity fails only later, inside Robolectric.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, postCreate, resume and visible; the try block closes the
        // controller once the screenshot has been saved.
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup()) {
            // This lets work posted during setup, such as layout passes, run first, so the window
            // has a size when Screenshots.save checks it.
            shadowOf(Looper.getMainLooper()).idle();
            File png = Screenshots.save(controller.get(),
                    new File(System.getProperty("shot", "target/screenshots/start.png")));
            System.out.println("started " + name + " (application " + context.getClass().getName()
                    + "), screenshot: " + png.getAbsolutePath());
        }
    }
}
