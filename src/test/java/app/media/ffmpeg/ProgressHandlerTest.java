/*
 * Robolectric tests of ProgressHandler.showResult, which reads an int code or a string from a
 * Bundle. Depending on a login state made of AppConstants.emptyText and a stored flag, it starts a
 * screen, shows a toast or updates the shared progress dialog. Each test builds that state itself,
 * and tearDown resets it.
 */
package app.media.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.util2.AppConstants;
import app.util2.LoadingDialog;

import com.cyrovia.md5.app.videoeditor.EditorResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The result of an editor job: a result screen, a cancel or error toast, or (logged out) the progress dialog's text. */
@RunWith(RobolectricTestRunner.class)
public class ProgressHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wraps a result code under the key that showResult reads it from.
     */
    private static Bundle code(int code) {
        Bundle b = new Bundle();
        b.putInt("", code);
        return b;
    }

    private void logIn() {
        // Sets the first part of the logged-in state; the commit below writes the flag
        // synchronously before any showResult call.
        AppConstants.emptyText = "user";
        // the preference file and the welcome/wizard flags are named by hidden strings
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("", true).commit();
    }

    @After
    public void tearDown() {
        AppConstants.emptyText = "";
        LoadingDialog.progressDialog = null; // the static dialog would outlive this test's activity
    }

    @Test
    public void loggedInResultCodes() {
        logIn();
        ProgressHandler.showResult(code(0));
        // Code 0 opens EditorResultActivity from the application context; getNextStartedActivity
        // also removes that intent, so the null check after code 255 sees only what that call
        // started.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorResultActivity.class.getName(), shown.getComponent().getClassName());
        ProgressHandler.showResult(code(255));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", ShadowToast.getTextOfLatestToast());
        ProgressHandler.showResult(code(1));
        // Code 1 shows its own number as the toast text.
        assertEquals("1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutShowsTheBundlesTextInTheProgressDialog() {
        // There is no logIn here, so showResult takes the logged-out path, which needs a progress
        // dialog already showing on a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.showLoadingWithMessage(activity, "working");
        Bundle result = new Bundle();
        result.putString("", "/out/clip.mp4");
        ProgressHandler.showResult(result);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The message passed to showLoadingWithMessage has been replaced by the bundle's string.
        assertEquals("/out/clip.mp4", shadowOf(LoadingDialog.getProgressDialog()).getMessage().toString());
    }
}
