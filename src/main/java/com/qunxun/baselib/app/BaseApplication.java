/*
 * Stores the running Application in a static field during onCreate so getContext can reach it from
 * anywhere; before that, getContext returns null.
 */
package com.qunxun.baselib.app;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the app's base library: keeps the application context for code that has no other.
 */
public class BaseApplication extends Application {

    public static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
}
