// Stand-in for the Bugly crash-report SDK (com.tencent.bugly, not served): init works, nothing is reported.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean debug) {
    }
}
