/*
 * Keeps page addresses with titles in one SQLite table, one row per address. add inserts the row
 * or replaces it with the current time, and list reads the newest rows first. remove, clear and
 * isCollected work on the same table. Subclasses choose the database file and table name, and the
 * table is created on first open.
 */
package app.video.sniffer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器网址记录（SQLite，收藏和历史各一个库），一个网址一条，按时间倒序
 */
public class UrlStore extends SQLiteOpenHelper {
    private final String table;

    public UrlStore(Context context, String name, String table) {
        // Schema version 1 with no cursor factory; onUpgrade does nothing.
        super(context, name, null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, which is what lets add replace a row instead of duplicating it.
        db.execSQL("CREATE TABLE " + table + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE drops the row with the same url and inserts the new one. Adding an
        // address again therefore updates its title and moves it to the top of list.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String url) {
        getWritableDatabase().delete(table, "url = ?", new String[]{url});
    }

    public boolean isCollected(String url) {
        if (url == null) {
            return false;
        }
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"url"}, "url = ?", new String[]{url}, null, null, null)) {
            // True only when a row with exactly this url exists.
            return cursor.moveToFirst();
        }
    }

    public List<UrlRecord> list(int limit) {
        List<UrlRecord> records = new ArrayList<>();
        // Newest time first, capped at limit rows. Columns are read by their order in the
        // projection: 0 title, 1 url, 2 time.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"title", "url", "time"}, null, null, null, null, "time DESC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                records.add(new UrlRecord(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return records;
    }

    public void clear() {
        getWritableDatabase().delete(table, null, null);
    }
}
