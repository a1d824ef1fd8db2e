/*
 * Stores one JSON string in private SharedPreferences and reads single string values back from it
 * by key.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.StringDecoder;

import com.cyrovia.md5.APP;

import org.json.JSONObject;

public class PrefsStore {
    /**
     * Any failure, such as nothing stored yet or unparsable text, returns defaultValue.
     */
    public static String getPrefString(String key, String defaultValue) {
        try {
            String prefString = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            return new JSONObject(prefString).optString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Null or empty input is ignored, so this never clears an earlier value; commit writes
     * synchronously.
     */
    public static void savePrefJson(String pref) {
        SharedPreferences configFile = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(pref))
            configFile.edit().putString(StringDecoder.decode(new byte[]{}, new byte[]{}), pref).commit();
    }
}
