/*
 * Robolectric test that feeds EncryptActivity the result a file chooser would deliver. It checks
 * that the path is stored and shown and that the run ends in a dialog.
 */
package com.cyrovia.md5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.szn.xmt.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** File hider: a file picked in the file chooser is taken in and the hiding runs to its result dialog.
 *  (The header inversion opens the file in a hidden mode, so the file itself stays as it was.) */
@RunWith(RobolectricTestRunner.class)
public class FileHiderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickedFileIsTakenInAndAnswered() throws Exception {
        File video = tmp.newFile("clip.mp4");
        // The file is given content so that it is not empty.
        Files.write(video.toPath(), "video bytes".getBytes());
        EncryptActivity activity = Robolectric.buildActivity(EncryptActivity.class).setup().get();

        // The test calls the result handler directly with request code 162 and the path under the
        // extra key file_choose.result.
        activity.onActivityResult(162, Activity.RESULT_OK, new Intent().putExtra("file_choose.result", video.getPath()));
        // Work the handler posted to the main looper runs here, before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(video.getPath(), activity.selectedPath);
        assertEquals(video.getPath(), ((TextView) activity.findViewById(R.id.pathTv)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
