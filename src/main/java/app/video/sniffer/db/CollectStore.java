package app.video.sniffer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器Collect记录（SQLite），一个网址一条，按时间倒序
 */
public class CollectStore extends SQLiteOpenHelper {
    public static final String TABLE = "collect";

    public CollectStore(Context context) {
        super(context, "xt_collect.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void remove(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }

    public boolean isCollected(String url) {
        if (url == null) {
            return false;
        }
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"url"}, "url = ?", new String[]{url}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public List<UrlRecord> list(int limit) {
        List<UrlRecord> records = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"title", "url", "time"}, null, null, null, null, "time DESC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                records.add(new UrlRecord(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return records;
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
