/*
 * Queries the external audio table and builds one Item per row from its id, title, file path as a
 * URI, and MIME type.
 */
package app.media.core.content;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import org.fourthline.cling.support.model.item.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's audio files (MediaStore) as items to offer a renderer; an item's id is the MediaStore id.
 */
public class MediaItemLoader {
    private final Activity activity;

    public MediaItemLoader(Activity activity) {
        this.activity = activity;
    }

    public List<Item> loadItems() {
        List<Item> items = new ArrayList<>();
        // The projection's order fixes the column indexes 0 to 3 read below. With no selection or
        // sort, every row comes back in provider order.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE},
                null, null, null);
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                // The DATA path becomes a file URI, e.g. /sdcard/a.mp3 gives file:/sdcard/a.mp3.
                items.add(new Item(String.valueOf(cursor.getLong(0)), cursor.getString(1),
                        new File(cursor.getString(2)).toURI().toString(), cursor.getString(3)));
            }
        } finally {
            // Closes the cursor even when building an item throws.
            cursor.close();
        }
        return items;
    }
}
