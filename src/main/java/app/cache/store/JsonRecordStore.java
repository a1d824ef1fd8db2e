package app.cache.store;

import app.StringDecoder;
import app.util2.AppConstants;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyrovia.md5.APP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecordStore {

  public final String tableName = StringDecoder.decode(new byte[] {  },
      new byte[] {  });

  public final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[] {  },
      new byte[] {  }));

  public Context context;

  public JsonRecordStore() {
    context = APP.context;
  }

  public static boolean isLoggedIn() {

    if (TextUtils.isEmpty(AppConstants.emptyText)) return false;

    SharedPreferences prefs = APP.context.getSharedPreferences(StringDecoder.decode(new byte[] {  },
        new byte[] {  }), Context.MODE_PRIVATE);

    boolean welcomeComplete = prefs.getBoolean(StringDecoder.decode(new byte[] {  },
        new byte[] {  }), false);

    if (!welcomeComplete) return false;

    boolean wizardComplete = prefs.getBoolean(StringDecoder.decode(new byte[] {  }, new byte[] {  }), false);
    if (!wizardComplete) return false;

    return true;
  }

  public void insert(ContentValues contentValues) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
    contentValues.put(StringDecoder.decode(new byte[] {  }, new byte[] {  }),
        System.currentTimeMillis());

    db.insertWithOnConflict(tableName,
        StringDecoder.decode(new byte[] {  }, new byte[] {  }), contentValues,
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  public Boolean exists(String query) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

    Cursor cursor = db.rawQuery(StringDecoder.decode(new byte[] {  }, new byte[] {  }),
        new String[] { query });
    return cursor.moveToNext();
  }

  public List<JSONObject> queryJsonList(int type) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
    Cursor cursor =
        db.rawQuery(StringDecoder.decode(new byte[] {  }, new byte[] {  }) + type, new String[] {  });
    List<JSONObject> list = new ArrayList<>();
    while (cursor.moveToNext()) {
      JSONObject data = new JSONObject();

      int id = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      String key = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      String content =
          cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      String privateContent =
          cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      String created =
          cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      int isPrivate =
          cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));

      try {
        data.putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), id)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), key)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), content)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), created)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), isPrivate);

        if (isPrivate == 1) {
          data.putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }),
              privateContent);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      list.add(data);
    }
    cursor.close();
    return list;
  }

  public JSONObject queryJsonByKey(String key) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
    Cursor cursor = db.rawQuery(StringDecoder.decode(new byte[] {  }, new byte[] {  }),
        new String[] { key });

    JSONObject data = null;

    if (cursor.moveToNext()) {
      data = new JSONObject();
      int id = cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      String content =
          cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      String privateContent =
          cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      String created =
          cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));
      int isPrivate =
          cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[] {  }, new byte[] {  })));

      try {
        data.putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), id)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), key)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), content)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), created)
            .putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }), isPrivate);

        if (isPrivate == 1) {
          data.putOpt(StringDecoder.decode(new byte[] {  }, new byte[] {  }),
              privateContent);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return data;
  }

  public boolean clearById(int id) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put(StringDecoder.decode(new byte[] {  }, new byte[] {  }), "");
    contentValues.put(StringDecoder.decode(new byte[] {  }, new byte[] {  }), "");

    int row = db.update(tableName, contentValues,
        StringDecoder.decode(new byte[] {  }, new byte[] {  }) + id, new String[] {  });
    if (row > 0) {
      return true;
    }
    return false;
  }
}
