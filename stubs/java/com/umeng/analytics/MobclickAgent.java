// Stand-in for the Umeng analytics SDK (com.umeng, not served): calls are accepted, nothing is sent.
package com.umeng.analytics;

import android.content.Context;

/** Page and event statistics: accepted and dropped, nothing is sent. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
