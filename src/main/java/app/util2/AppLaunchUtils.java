/*
 * Checks whether one target package is installed, and launches content by filling a URI template
 * and parsing it into an intent. The package name and the template are decoded once, when the
 * class loads, and are shared by every call.
 */
package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.URISyntaxException;

import app.StringDecoder;

public class AppLaunchUtils {
    public static final String targetPackage = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String uriTemplate = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static boolean isAppInstalled(Context context) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // A NameNotFoundException is caught below and leaves info null, so an absent package
            // makes the method return false.
            info = pm.getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    public static boolean launchAppScheme(Activity activity, String magnet_url) {
        // String.replace swaps every occurrence of the decoded placeholder in the template, not
        // just the first one.
        String uri = uriTemplate.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), magnet_url);
        return startIntentUri(activity, uri);
    }

    public static boolean startIntentUri(Activity activity, String uri) {
        try {
            // URI_INTENT_SCHEME parses an intent-style URI, so the filled template itself sets the
            // action, data and target. A malformed URI, or no activity that can handle it, returns
            // false instead of throwing.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            activity.startActivity(intent);
            return true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
