// Stand-in for the Umeng analytics SDK (com.umeng, not served): calls are accepted, nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

/** Analytics SDK configuration: pre-init (before consent) and init (after it). Nothing leaves the device. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
