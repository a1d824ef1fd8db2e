/*
 * Keeps a list of recent query strings in a SQLite table reached through the shared DatabaseHelper
 * instance. addQuery writes a row with the query text and the current time in milliseconds, clear
 * runs one stored statement, and getAllQueries collects one column from each row a stored query
 * returns. The only state kept between calls is the context, because each method fetches its
 * database handle again.
 */
package app.cache.store;

import app.StringDecoder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentQueryStore {

    /**
     * Set once by the constructor and passed to DatabaseHelper on every call.
     */
    public Context context ;

    // 表名常量

    public final String tableName= StringDecoder.decode(new byte[]{},new byte[]{});
    public RecentQueryStore(Context context) {
        this.context=context;
    }

    /**
     * 添加查询记录
     *
     * @param name 名字
     */
    public void addQuery(String name) {


        // The handle is fetched before the empty check, so a null or empty name still opens the
        // database but writes nothing.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // 如果查询语句为空则不记录
        if(TextUtils.isEmpty(name)) return;

            ContentValues values = new ContentValues();
            // 存储关键字
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), name);
            // 存储时间戳
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), System.currentTimeMillis());
            // 插入记录（冲突时替换）
            db.insertWithOnConflict(tableName, StringDecoder.decode(new byte[]{},new byte[]{}), values, SQLiteDatabase.CONFLICT_REPLACE);

    }
    /**
     * 清空表
     */
    public void clear() {


        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

            String sqlClear=StringDecoder.decode(new byte[]{},new byte[]{});
            // The statement takes no bind arguments, so its effect is fixed by the decoded text
            // alone.
            db.execSQL(sqlClear, new String[]{});


    }

    /**
     * 获取所有查询
     *
     * @return {@link List<String>}
     */
    public List<String> getAllQueries() {

        SQLiteDatabase db=DatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = StringDecoder.decode(new byte[]{},new byte[]{});
        Cursor cursor = db.rawQuery(sql, new String[]{});

            ArrayList<String> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                String columnName = StringDecoder.decode(new byte[]{},new byte[]{});
                // The value is looked up by column name on every row, so the list keeps the row
                // order the stored query gives.
                list.add(cursor.getString(cursor.getColumnIndex(columnName)));
            }

            // Returns an empty list, never null, when no rows come back.
            return list;


    }

}
