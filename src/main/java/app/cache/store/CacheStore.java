/*
 * Every operation first calls open, which takes the writable database from DatabaseHelper and runs
 * CREATE TABLE IF NOT EXISTS, so the table exists before any insert or query without a separate
 * set-up step. insertRecord stamps each row with status 1000 and the current time. queryByStatus
 * returns the rows of one status, newest first, rebuilt as CacheItem objects.
 */
package app.cache.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cache.store.model.CacheItem;

import com.qunxun.baselib.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded short videos, kept in a table of DatabaseHelper's database.
 * insertRecord stores a finished download; the list screen reads them back with queryByStatus(1000).
 */
public class CacheStore {
    public static final String TABLE = "cache_item";
    public static final int STATUS_DOWNLOADED = 1000;
    public Context context;

    public CacheStore() {
        // The context is taken from BaseApplication.mContext when the store is built and is used
        // for every later open.
        context = BaseApplication.mContext;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // This runs on every call; IF NOT EXISTS makes the repeats do nothing once the table is
        // there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, local_path TEXT, thumb TEXT, status INTEGER, time INTEGER)");
        return db;
    }

    public void insertRecord(CacheItem item) {
        ContentValues values = new ContentValues();
        values.put("path", item.getPath());
        // The local_path column gets getMimeType, the slot in which CacheItem keeps the local
        // file.
        values.put("local_path", item.getMimeType());
        values.put("thumb", item.getThumbPath());
        // Every insert gets STATUS_DOWNLOADED, whatever the item holds.
        values.put("status", STATUS_DOWNLOADED);
        values.put("time", System.currentTimeMillis());
        open().insert(TABLE, null, values);
    }

    public List<CacheItem> queryByStatus(int status) {
        List<CacheItem> list = new ArrayList<>();
        // The status is bound as a parameter, and ORDER BY time DESC puts the most recent insert
        // first.
        Cursor cursor = open().rawQuery("SELECT path, local_path, thumb FROM " + TABLE + " WHERE status = ? ORDER BY time DESC", new String[]{String.valueOf(status)});
        try {
            while (cursor.moveToNext()) {
                // The SELECT's column order matches the constructor's order of path, mimeType and
                // thumbPath.
                list.add(new CacheItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The finally block closes the cursor even if building an item throws.
            cursor.close();
        }
        return list;
    }
}
