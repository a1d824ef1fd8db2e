package app.cache.store;

import app.StringDecoder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public String createRecordsTable = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String createPagesTable = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String createTagsTable = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String createTagsIndex = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String createMetaTable = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String createSettingsTable = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static int databaseVersion = 11;
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, context.getExternalFilesDir(null).getAbsolutePath() + StringDecoder.decode(new byte[]{}, new byte[]{}), null, databaseVersion);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createRecordsTable);
        sqLiteDatabase.execSQL(createPagesTable);
        sqLiteDatabase.execSQL(createTagsTable);
        sqLiteDatabase.execSQL(createTagsIndex);
        sqLiteDatabase.execSQL(createMetaTable);
        sqLiteDatabase.execSQL(createSettingsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // cases fall through so every later migration step is applied too
            switch (oldVersion) {
                case 7:
                    db.execSQL(createPagesTable);
                case 8:
                    db.execSQL(createTagsTable);
                    db.execSQL(createTagsIndex);
                case 9:
                    db.execSQL(createMetaTable);
                case 10:
                    db.execSQL(createSettingsTable);
            }
        }
    }
}
