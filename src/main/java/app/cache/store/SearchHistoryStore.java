/*
 * Keeps search-history rows in a SQLite table and searches them page by page. insertKeyword stores
 * a name, url and key with a timestamp and replaces any conflicting row. deleteKeyword, searchPage
 * and queryByKeyAndType each wrap their arguments between decoded prefix and suffix strings before
 * binding them. searchPage first reads five counts from one query to choose which of four url
 * columns to return, then fetches the requested page. Every method gets a fresh handle from
 * DatabaseHelper using the context taken from APP.context in the constructor.
 */
package app.cache.store;

import app.StringDecoder;
import app.model.api.UrlInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyrovia.md5.APP;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStore {

    /**
     * Captured once from APP.context and used for every database call.
     */
    public Context context;

    public final String tableName= StringDecoder.decode(new byte[]{},new byte[]{});


    public SearchHistoryStore() {

        this.context = APP.context;
    }

    /**
     * 插入关键字
     *
     * @param name 名字
     * @param url  url
     * @param key  key
     * @return boolean
     */
    public boolean insertKeyword(String name, String url,String key) {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), name);
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), url);
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), key);
            // 时间戳
            values.put(StringDecoder.decode(new byte[]{},new byte[]{}), System.currentTimeMillis());
            // 插入记录（冲突时替换）
            long res = db.insertWithOnConflict(tableName, StringDecoder.decode(new byte[]{},new byte[]{}), values, SQLiteDatabase.CONFLICT_REPLACE);


            // insertWithOnConflict returns -1 on error and the row id otherwise, so true means a
            // row with a positive id was written.
            return res > 0;

    }

    /**
     * 清空历史记录
     */
    public void clear() {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
         // An empty where clause leaves WHERE out, so every history row is deleted.
         db.delete(tableName, "", new String[]{});
    }

    /**
     * 删除指定关键词的记录
     *
     * @param name 名字
     */
    public void deleteKeyword(String name) {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            // The name is wrapped between decoded prefix and suffix strings and bound as the one
            // selection argument.
            db.delete(tableName, StringDecoder.decode(new byte[]{},new byte[]{}), new String[]{StringDecoder.decode(new byte[]{},new byte[]{}) + name + StringDecoder.decode(new byte[]{},new byte[]{})});

    }

    /**
     * 获取所有关键字
     *
     * @return {@link List<String>}
     */
    public List<String> getAllKeywords() {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            String sql = StringDecoder.decode(new byte[]{},new byte[]{});
            Cursor cursor = db.rawQuery(sql, new String[]{});
            List<String> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                String columnName = StringDecoder.decode(new byte[]{},new byte[]{});
                list.add(cursor.getString(cursor.getColumnIndex(columnName)));
            }

            // Returns an empty list, not null, when the table has no rows.
            return list;
    }

    /**
     * 搜索页面
     *
     * @param keyword  关键字
     * @param page     页码
     * @param pageSize 页面大小
     * @return {@link List<UrlInfo>}
     */
    public List<UrlInfo> searchPage(String keyword, int page,int pageSize) {

            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            // -1 means no url column passed the test, and the row's main url column is used in
            // that case.
            int flag=-1;
            String sqlCount=StringDecoder.decode(new byte[]{},new byte[]{});
            // The keyword is wrapped the same way as in the page query below, so the counts
            // describe the same set of matching rows.
            Cursor cursorCount= db.rawQuery(sqlCount, new String[]{StringDecoder.decode(new byte[]{},new byte[]{}).concat(keyword).concat(StringDecoder.decode(new byte[]{},new byte[]{}))});
            if(cursorCount.moveToNext()) {
                // All five counts come from the single result row. If there is no row, flag stays
                // -1.
                int count=cursorCount.getInt(cursorCount.getColumnIndex(StringDecoder.decode(new byte[]{},new byte[]{})));
                int count1= cursorCount.getInt(cursorCount.getColumnIndex(StringDecoder.decode(new byte[]{},new byte[]{})));
                int count2 = cursorCount.getInt(cursorCount.getColumnIndex(StringDecoder.decode(new byte[]{},new byte[]{})));
                int count3 = cursorCount.getInt(cursorCount.getColumnIndex(StringDecoder.decode(new byte[]{},new byte[]{})));
                int count4 = cursorCount.getInt(cursorCount.getColumnIndex(StringDecoder.decode(new byte[]{},new byte[]{})));
                // 超过总数 80% 的列决定使用哪个 url 列
                if(count>1)
                {
                    float chuzhi=count*0.8F;
                    if(count1>chuzhi&&count1>1)
                    {
                        flag=0;
                    }
                    if(count2>chuzhi&&count2>1)
                    {
                        flag=1;
                    }
                    if(count4>chuzhi&&count4>1)
                    {
                        flag=2;
                    }
                    // count3 is considered only when none of the three earlier checks passed. It
                    // has no separate greater-than-1 test.
                    if(flag==-1&&count3>chuzhi)
                    {
                        flag=3;
                    }
                }

            }
            cursorCount.close();


            // The offset assumes a 1-based page. For example, page=3 and pageSize=10 append "10"
            // and then "20", so the first two pages are skipped.
            String sql = StringDecoder.decode(new byte[]{},new byte[]{}) + pageSize + StringDecoder.decode(new byte[]{},new byte[]{}) + (page-1)*pageSize;

            // Uses the same bound argument as the count query, so the choice of flag applies to
            // these rows.
            Cursor cursor = db.rawQuery(sql, new String[]{StringDecoder.decode(new byte[]{},new byte[]{}).concat(keyword).concat(StringDecoder.decode(new byte[]{},new byte[]{}))});
            List<UrlInfo> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                UrlInfo item = new UrlInfo();
                String columnNameKey = StringDecoder.decode(new byte[]{},new byte[]{});
                String name = cursor.getString(cursor.getColumnIndex(columnNameKey));
                String columnTokenKey = StringDecoder.decode(new byte[]{},new byte[]{});
                String token = cursor.getString(cursor.getColumnIndex(columnTokenKey));
                String columnKeyKey = StringDecoder.decode(new byte[]{},new byte[]{});
                String key = cursor.getString(cursor.getColumnIndex(columnKeyKey));
                String columnUrlKey = StringDecoder.decode(new byte[]{},new byte[]{});
                String url = cursor.getString(cursor.getColumnIndex(columnUrlKey));
                String columnUrl1Key = StringDecoder.decode(new byte[]{},new byte[]{});
                String url1 = cursor.getString(cursor.getColumnIndex(columnUrl1Key));
                String columnUrl2Key = StringDecoder.decode(new byte[]{},new byte[]{});
                String url2 = cursor.getString(cursor.getColumnIndex(columnUrl2Key));
                String columnUrl3Key = StringDecoder.decode(new byte[]{},new byte[]{});
                String url3 = cursor.getString(cursor.getColumnIndex(columnUrl3Key));
                // flag -1 or 0 uses url, 1 uses url1, 2 (from count4) uses url3, and 3 (from
                // count3) uses url2. All four url columns are read on every row, whichever one is
                // kept.
                if(flag==-1||flag==0) {
                    item.url = url;
                }else if(flag==1) {
                    item.url = url1;
                }else if(flag==2)
                {
                    item.url=url3;
                }
                else if(flag==3)
                {
                    item.url=url2;
                }

                // Name, token and key are copied from every row, whatever the flag.
                item.name = name;
                item.token= token;
                item.key=key;

                list.add(item);
            }

            return list;

    }

    /**
     * Runs one decoded statement with the key bound as its only argument. Nothing is returned, so
     * the caller cannot tell whether any row changed.
     */
    public void bumpUsage(String key) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        String sql=StringDecoder.decode(new byte[]{},new byte[]{});
        db.execSQL(sql,new String[]{key});

    }

    /**
     * Wraps key and token between decoded prefix and suffix strings and binds them in that order.
     * Each matching row becomes a UrlInfo with its name, url, token and key, and the result is an
     * empty list when nothing matches.
     */
    public List<UrlInfo> queryByKeyAndType(String key, String token) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        String sql=StringDecoder.decode(new byte[]{},new byte[]{});
        Cursor cursor = db.rawQuery(sql, new String[]{StringDecoder.decode(new byte[]{},new byte[]{}).concat(key).concat(StringDecoder.decode(new byte[]{},new byte[]{})),StringDecoder.decode(new byte[]{},new byte[]{}) + token + StringDecoder.decode(new byte[]{},new byte[]{})});
        List<UrlInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            UrlInfo item = new UrlInfo();
            String columnNameKey = StringDecoder.decode(new byte[]{},new byte[]{});
            String name = cursor.getString(cursor.getColumnIndex(columnNameKey));
            String columnUrlKey = StringDecoder.decode(new byte[]{},new byte[]{});
            String url = cursor.getString(cursor.getColumnIndex(columnUrlKey));
            String columnTokenKey = StringDecoder.decode(new byte[]{},new byte[]{});
            // token2 keeps the row's token apart from the token argument used in the filter.
            String token2 = cursor.getString(cursor.getColumnIndex(columnTokenKey));
            String columnKeyKey = StringDecoder.decode(new byte[]{},new byte[]{});
            String keyValue = cursor.getString(cursor.getColumnIndex(columnKeyKey));

            item.name = name;
            item.url = url;
            item.token = token2;
            item.key = keyValue;
            list.add(item);
        }

        return list;
    }
}
