/*
 * Stores name-keyed records in one SQLite table through a single writable handle opened at
 * construction, using the context held in APP. insertRecord adds a row with a zeroed counter and
 * skips rows that break a constraint. popValue takes the first row for a name and deletes it
 * before returning one of its columns. getCount and queryRecords read by name, while updateValue
 * and deleteByKey act on rows that match a key. All statement, column and table names come from
 * StringDecoder.
 */
package app.cache.store;

import app.StringDecoder;
import app.model.api.Item2;
import app.util2.AppSignature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyrovia.md5.APP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordStore {
    public Context context;

    // 日志标签常量
    public static final String logTag = StringDecoder.decode(new byte[]{},new byte[]{});
    // 表名常量
    public final String tableName= StringDecoder.decode(new byte[]{},new byte[]{});
    // 数据库实例
    public SQLiteDatabase db;
    // 日期格式化器
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{},new byte[]{}));
    public RecordStore() {
        this.context = APP.context;
        // The handle is built from whatever APP.context holds at the moment of construction.
        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * 插入记录
     *
     * @param name name
     * @param url  url
     * @param id id
     * @param md5  md5
     * @param kind kind
     */
    public void insertRecord(String name, String url,String id,String md5,String kind) {


            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), name);
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), url);


            // Optional columns are added only when they are non-empty, so a null or empty id, md5
            // or kind leaves that column to the table's default.
            if(!TextUtils.isEmpty(id))
            {
                values.put(StringDecoder.decode(new byte[]{},new byte[]{}),  id);
            }
            if(!TextUtils.isEmpty(md5))
            {
                values.put(StringDecoder.decode(new byte[]{},new byte[]{}),  md5);
            }
            if(!TextUtils.isEmpty(kind))
            {
                values.put(StringDecoder.decode(new byte[]{},new byte[]{}), kind);
            }
            // 初始值为 0
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), 0);
            // 插入记录（冲突时忽略）
            long res = db.insertWithOnConflict(tableName,StringDecoder.decode(new byte[]{},new byte[]{}), values, SQLiteDatabase.CONFLICT_IGNORE);
            // The insert result is passed to AppSignature.trackOne under logTag, so both skipped
            // and stored inserts are reported.
            AppSignature.trackOne(logTag, StringDecoder.decode(new byte[]{},new byte[]{})+res);

    }

    /**
     * 清空表
     */
    public void clear() {

            // With an empty where clause the WHERE part is left out, so every row in the table is
            // removed.
            db.delete(tableName, "", new String[] {});

    }


    /**
     * 根据key删除记录
     *
     * @param key key
     */
    public void deleteByKey(String key) {


            // The key is bound as the only selection argument of the decoded where clause.
            db.delete(tableName, StringDecoder.decode(new byte[]{},new byte[]{}), new String[]{key});
        }


    /**
     * 弹出指定 name 的记录值，并删除记录
     *
     * @param name name
     * @return String
     */
    public String popValue(String name) {


            String sql=StringDecoder.decode(new byte[]{},new byte[]{});
            Cursor cursor = db.rawQuery(sql, new String[]{name});

            // Only the first matching row is used. If no row matches, the method closes the cursor
            // and returns null.
            if (cursor.moveToNext()) {
                String columnName = StringDecoder.decode(new byte[]{},new byte[]{});
                String id = cursor.getString(cursor.getColumnIndex(columnName));
                // The id from the row is appended to the decoded statement text instead of being
                // bound.
                String deleteSql = StringDecoder.decode(new byte[]{},new byte[]{}) + id;
                db.execSQL(deleteSql);
                String columnKey = StringDecoder.decode(new byte[]{},new byte[]{});
                // The value is read after the delete has run, so this depends on the cursor still
                // holding the row it already fetched.
                String value = cursor.getString(cursor.getColumnIndex(columnKey));
                cursor.close();
                return value;
            }
            cursor.close();


        return null;
    }

    /**
     * 获取指定 name 的总数
     *
     * @param name name
     * @return int
     */
    public int getCount(String name) {


            String sql=StringDecoder.decode(new byte[]{},new byte[]{});
            Cursor cursor = db.rawQuery(sql, new String[]{name});

            // Only the first result row is read. If nothing comes back, the result is 0.
            if (cursor.moveToNext()) {
                String columnKey = StringDecoder.decode(new byte[]{},new byte[]{});
                return cursor.getInt(cursor.getColumnIndex(columnKey));
            }


        return 0;
    }


    /**
     * 查询记录
     *
     * @param name     名字
     * @param pageSize 页大小
     * @param page     页码
     * @return {@link List<Item2>}
     */
    public List<Item2> queryRecords(String name, int page,int pageSize) {
            // pageSize and page are appended as they stand. For example, page=2 and pageSize=20
            // append "20" and then "2". Unlike searchPage, page is not converted to a row offset
            // here.
            String sql=StringDecoder.decode(new byte[]{},new byte[]{}) + pageSize + StringDecoder.decode(new byte[]{},new byte[]{}) + page;
            Cursor cursor2=db.rawQuery(sql, new String[] { name });
            List<Item2> list = new ArrayList<>();
            while (cursor2.moveToNext()) {
                Item2 item = new Item2();
                item.url = cursor2.getString(cursor2.getColumnIndex(StringDecoder.decode(new byte[]{},new byte[]{})));
                // name and size come from the arguments and not from the row, so every item
                // carries pageSize and not a row count.
                item.name=name;
                item.size=pageSize;
                list.add(item);
            }
            return list;


    }

    /**
     * 根据 key 更新值
     *
     * @param key  key
     * @param value value
     * @return boolean
     */
    public boolean updateValue(String key, int value) {

            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), value);
            // 根据key更新值
            int update = db.update(tableName, values,StringDecoder.decode(new byte[]{},new byte[]{}), new String[]{key});
            // True when at least one row changed. False when no row matched the key.
            return update > 0;
    }

}
