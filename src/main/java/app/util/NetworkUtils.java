/*
 * Answers connectivity questions from the ConnectivityManager's active network: whether it is
 * mobile and connected, wifi and connected, wifi at all, or available. Every check returns false
 * when getActiveNetworkInfo gives null, meaning no active network.
 */
package app.util;

import app.StringDecoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 辅助判断联网情况的工具类
 */

public class NetworkUtils {

    public static ConnectivityManager getConnectivityManager(
            Context context) {
        return (ConnectivityManager) context
                .getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context)
                .getActiveNetworkInfo();
        return (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info
                .isConnected());
    }

    /**
     * Unlike the other checks it uses the application context and null-checks the manager, and it
     * tests isAvailable rather than isConnected, so it does not require the active network to be
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getApplicationContext().getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isAvailable();

    }

    /**
     * Checks only the active network's type, so it is true for wifi that is still connecting,
     * where isWifiConnected would be false.
     */
    public static boolean isWifiActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        return activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Requires both wifi type and a connected state on the active network.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getConnectivityManager(context)
                .getActiveNetworkInfo();
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info
                .isConnected());
    }
}
