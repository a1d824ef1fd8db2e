/*
 * Reads and writes one JSON configuration string kept in private SharedPreferences through the
 * application context. applyConfig commits that string, then derives static fields in AppConstants
 * and ApiConstants from it. The getters re-read and re-parse the stored string on every call, so
 * they see a new configuration only after applyConfig has committed it. The JSON lookups catch all
 * exceptions and return a fallback.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.StringDecoder;
import app.source.model.ApiConstants;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigStore {
    public static String getConfigValue(String key) {
        return getConfigValueOrDefault(key, "");
    }

    /**
     * Looks key up in a nested object of the stored JSON. Any failure, including a missing nested
     * object or unparsable text, returns an empty string rather than defaultValue.
     */
    public static String getConfigValueOrDefault(String key, String defaultValue) {
        try {
            String configJson = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            return new JSONObject(configJson).optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})).optString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Collects the strings of a stored JSON array; a missing array or a bad entry stops the loop,
     * and the entries read so far are returned.
     */
    public static List<String> getSavedList() {
        List<String> namelist = new ArrayList<String>();
        try {
            String  configJson = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{102, -103, 97, -120, 124, -110, 114}, new byte[]{}), Context.MODE_PRIVATE).getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            JSONArray jsonArray = new JSONObject(configJson).optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for(int i = 0; i < jsonArray.length(); i++){
                namelist.add(jsonArray.getString(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return namelist;
    }


    /**
     * A missing or empty value, or any failure, yields the same decoded fallback string.
     */
    public static String getConfigString(String key) {
        try {
            String configJson = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            String count = new JSONObject(configJson).optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})).optString(key);
            return TextUtils.isEmpty(count)?StringDecoder.decode(new byte[]{}, new byte[]{}):count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    public static boolean isFlagEnabled() {
        return (Boolean)SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.FALSE);
    }

    /**
     * Null or empty json changes nothing. commit writes synchronously, so the getConfigValue calls
     * below read the new text. enabledFlag defaults to true when its key is absent, and it keeps
     * its old value when the text does not parse.
     */
    public static void applyConfig(String json) {
        SharedPreferences configFile = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(json)) {
            configFile.edit().putString(StringDecoder.decode(new byte[]{}, new byte[]{}), json).commit();

            try {
                AppConstants.enabledFlag = new JSONObject(json).optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both fields get the same value, which then serves as the default for the next
            // lookup.
            AppConstants.emptyText = ApiConstants.OKJX_PARSE_URL = getConfigValue(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ApiConstants.YUELIANG_PARSE_URL = getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.emptyText);

            // Which key is read depends on whether the platform meta-data equals the decoded name,
            // ignoring case; an empty result leaves mimeText as it was.
            String platform = AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String text;
            if ((StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(platform))) {
                text = getConfigValue(StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                text = getConfigValue(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            if (!TextUtils.isEmpty(text)) {
                AppConstants.mimeText = text;
            }
        }
    }
}
