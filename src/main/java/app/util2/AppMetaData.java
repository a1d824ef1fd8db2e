/*
 * Reads one string value from the app's own manifest meta-data through the shared application
 * context, returning an empty string when the package lookup fails.
 */
package app.util2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyrovia.md5.APP;

public class AppMetaData {
    public static String getMetaData(String key) {
        String data = "";

        try {
            ApplicationInfo appInfo = APP.context.getPackageManager().getApplicationInfo(APP.context.getPackageName(), PackageManager.GET_META_DATA);
            // getString yields null when the key is absent, so callers can get null as well as an
            // empty string.
            data = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return data;
    }
}
