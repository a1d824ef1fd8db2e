/*
 * Robolectric tests of the MD5 changer screens. One test follows a single video from the Matisse
 * picker request with code 162 to Md5RsActivity, which shows the picked path. The other confirms a
 * batch over three files and waits for the off-thread work to show the result card. The helpers
 * write content into files in the temporary folder and turn each file's MD5 digest into a string,
 * so contents before and after can be compared with equals.
 */
package com.cyrovia.md5.app.md5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.szn.xmt.R;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/** The MD5 changer: picking a file, and changing every file of a folder. */
@RunWith(RobolectricTestRunner.class)
public class Md5ChangerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    private static String md5(File f) throws Exception {
        // Arrays.toString gives the digest bytes as text, so two digests compare by value rather
        // than by array identity.
        return Arrays.toString(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())));
    }

    /** The video button opens the picker for a video; the picked file's path is shown with the MD5 controls. */
    @Test
    public void pickedVideoIsShownForChanging() throws Exception {
        File video = file("clip.mp4", "a video of more than ten bytes");
        Md5Activity home = Robolectric.buildActivity(Md5Activity.class).setup().get();
        // The click handler is called directly, without a view.
        home.selectVideo(null);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The picker is started for a result with request code 162, and the same code is passed to
        // onActivityResult below.
        assertEquals(162, request.requestCode);
        assertEquals(MatisseActivity.class.getName(), request.intent.getComponent().getClassName());

        Intent picked = new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH,
                new ArrayList<>(Arrays.asList(video.getPath())));
        // The picked path is given to a separate Md5RsActivity, whose onActivityResult is called
        // directly with request code 162 and RESULT_OK.
        Md5RsActivity result = Robolectric.buildActivity(Md5RsActivity.class, new Intent()).setup().get();
        result.onActivityResult(162, Activity.RESULT_OK, picked);
        assertEquals(video.getPath(), result.filePath);
        assertTrue(((TextView) result.findViewById(R.id.pathTv)).getText().toString().contains(video.getName()));
        // A successful pick makes the MD5 controls visible.
        assertEquals(View.VISIBLE, result.findViewById(R.id.controlCl).getVisibility());
    }

    /** Confirming the batch changes the MD5 of each of the folder's three files and shows the result card. */
    @Test
    public void batchChangesEveryFile() throws Exception {
        File[] files = {file("a.mp4", "first video"), file("b.mp4", "second video"), file("c.mp4", "third video")};
        String[] before = {md5(files[0]), md5(files[1]), md5(files[2])};
        Md5RsActivity activity = Robolectric.buildActivity(Md5RsActivity.class, new Intent()).setup().get();

        // Opens the batch confirmation for all three files. The 0 and "3 files" are passed as the
        // screen takes them.
        activity.showBatchDg(files, 0, "3 files");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 500 times at 10 ms, about 5 seconds, running main-thread messages until the
        // batch card appears.
        for (int i = 0; i < 500 && activity.findViewById(R.id.batchCv).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10); // the batch runs off the main thread
            ShadowLooper.idleMainLooper();
        }

        for (int i = 0; i < files.length; i++) {
            // Each file's digest must differ from its digest before the batch.
            assertFalse(files[i].getName(), before[i].equals(md5(files[i])));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.batchCv).getVisibility());
    }
}
