/*
 * Tests that Record4Activity's image picker shows only images and that the picked paths come back
 * in pick order. A fake content provider registered under the authority "media" answers the
 * picker's query. The test opens the picker activity from the intent the screen started, clicks
 * grid items in a chosen order and presses the confirm button. It then hands the picker's result
 * back to the screen and checks imagePaths.
 */
package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** Record4Activity's image picker lists only the device's images and adds the picked ones in the order picked. */
@RunWith(RobolectricTestRunner.class)
public class Record4PickTest {

    /** The device's media: two photos and a video, answering the picker's MIME-type query. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row has two values, an id and a path, so the projection the picker asks for has
            // to have exactly two columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The selection arguments are read as the MIME types asked for; a row is added only
            // when its type is among them.
            List<String> types = Arrays.asList(args);
            if (types.contains("image/jpeg")) {
                // Rows come out in a fixed order: a.jpg, then clip.mp4, then b.png, skipping any
                // type that was not asked for.
                cursor.addRow(new Object[]{1L, "/sdcard/DCIM/a.jpg"});
            }
            if (types.contains("video/mp4")) {
                cursor.addRow(new Object[]{2L, "/sdcard/DCIM/clip.mp4"});
            }
            if (types.contains("image/png")) {
                cursor.addRow(new Object[]{3L, "/sdcard/DCIM/b.png"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedImagesAreAddedInPickOrder() {
        // The fake provider is registered under "media", so queries against that authority reach
        // it.
        Robolectric.setupContentProvider(Media.class, "media");
        Record4Activity activity = Robolectric.buildActivity(Record4Activity.class).setup().get();

        activity.selectImg(null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);

        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, started.intent).setup().get();
        AdapterView<?> grid = find(picker.getWindow().getDecorView(), AdapterView.class);
        // Two items means clip.mp4 was filtered out: the picker asked only for image types,
        // leaving a.jpg at position 0 and b.png at position 1.
        assertEquals(2, grid.getAdapter().getCount());
        // b.png at position 1 is picked first and a.jpg at position 0 second, so the expected
        // order is the reverse of the row order.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The first Button found in the decor view is taken to be the picker's confirm button,
        // which sets the picker's result.
        find(picker.getWindow().getDecorView(), Button.class).performClick();

        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList("/sdcard/DCIM/b.png", "/sdcard/DCIM/a.jpg"), activity.imagePaths);
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, the root
     * included, or null when none matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
