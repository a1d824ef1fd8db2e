package app.cache.store;

import app.StringDecoder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.cache.store.model.CacheRecord;

import com.cyrovia.md5.APP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDao {
    public final String tableName = StringDecoder.decode(new byte[]{}, new byte[]{});
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
    public Context context;

    public RecordDao() {
        context = APP.context;
    }

    public void insert(CacheRecord cacheRecord) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), cacheRecord.getType());
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), cacheRecord.getPath());
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), cacheRecord.getMimeType());
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), cacheRecord.getTitle());
        contentValues.put(StringDecoder.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis());

        db.insertWithOnConflict(tableName, StringDecoder.decode(new byte[]{}, new byte[]{}), contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteById(int id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        db.delete(tableName, StringDecoder.decode(new byte[]{}, new byte[]{}), new String[]{id + ""});
    }

    public void deleteByIds(List<Integer> ids) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // rewrite the list's text form into the id list of the where clause
        String strIds = ids.toString().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})).replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        db.delete(tableName, StringDecoder.decode(new byte[]{}, new byte[]{}) + strIds, null);
    }

    public void deleteAll() {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        db.delete(tableName, "", new String[]{});
    }

    public List<CacheRecord> queryByType(int type) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(StringDecoder.decode(new byte[]{}, new byte[]{}) + type, new String[]{});
        List<CacheRecord> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            CacheRecord record = new CacheRecord();
            int t = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String path = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String mimeType = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String thumb = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String title = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            record.setType(t);
            record.setPath(path);
            record.setMimeType(mimeType);
            if (title != null)
                record.setTitle(title);
            //check if its date
            if (!TextUtils.isEmpty(thumb) && thumb.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
                thumb = dateFormat.format(new Date(Long.valueOf(thumb)));

            record.setThumbPath(thumb);
            list.add(record);
        }
        return list;
    }
}
