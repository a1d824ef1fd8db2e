/*
 * Tests EditPicActivity. On creation it starts the Matisse picker for images with request code
 * 503, and a picked path is shown in pathTv and kept in imagePath. Crop opens a confirm dialog,
 * and confirming starts the cropper with a content URI from the app's file provider. Results are
 * delivered by calling onActivityResult directly, so no real picker runs.
 */
package com.cyrovia.md5.app.editpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;


import com.szn.xmt.R;
import com.zhihu.matisse.ui.MatisseActivity;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Picture tools: the screen asks for a picture first, then shows it; crop hands it to the cropper. */
@RunWith(RobolectricTestRunner.class)
public class PictureToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a solid blue PNG of w by h pixels into the temporary folder. The size is part of the
     * file name because TemporaryFolder.newFile throws if the file already exists, so two calls
     * with different sizes don't clash.
     */
    private File png(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = tmp.newFile("pic" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** On start the screen opens the image picker; the picked picture's path is shown. */
    @Test
    public void picksAPictureAndShowsIt() throws Exception {
        File picture = png(300, 200);
        EditPicActivity activity = Robolectric.buildActivity(EditPicActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 503 is the request code the activity uses for the picker, and the same code is later
        // passed back to onActivityResult.
        assertEquals(503, request.requestCode);
        assertEquals(MatisseActivity.class.getName(), request.intent.getComponent().getClassName());
        // Every requested MIME type must be an image type. The type itself is the assertion
        // message, so a failure names the offending type.
        for (String type : request.intent.getStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES)) {
            assertTrue(type, type.startsWith("image/"));
        }

        Intent picked = new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH,
                new ArrayList<>(Collections.singletonList(picture.getPath())));
        // Delivering the result with the same request code is what makes the activity take the
        // path. Another code would not exercise this branch.
        activity.onActivityResult(503, Activity.RESULT_OK, picked);
        assertEquals(picture.getPath(), ((TextView) activity.findViewById(R.id.pathTv)).getText().toString());
        assertEquals(picture.getPath(), activity.imagePath);
    }

    /** Crop hands the picked picture, from external storage, to the cropper through the app's file provider. */
    @Test
    public void cropHandsThePictureOnThroughTheFileProvider() throws Exception {
        // The picture must sit under external storage so the file provider can map it to its
        // "external" root. The temporary PNG is moved there with renameTo.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/a.png");
        picture.getParentFile().mkdirs();
        png(30, 20).renameTo(picture);
        EditPicActivity activity = Robolectric.buildActivity(EditPicActivity.class).setup().get();
        activity.onActivityResult(503, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // Consumes the picker request started at creation, so the next read returns the cropper's
        // request.
        shadowOf(activity).getNextStartedActivityForResult();

        activity.findViewById(R.id.cropBtn).performClick();
        // Lets the dialog posted by the crop click show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureTv).performClick();

        Uri uri = shadowOf(activity).getNextStartedActivityForResult().intent.getData();
        // The expected URI is the provider authority, then the root name for external storage,
        // then the path relative to that root, for example Pictures/a.png.
        assertEquals("content://com.szn.xmt/external/Pictures/a.png", uri.toString());
    }
}
