// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp, not served by Maven Central): builds
// GET requests that run on one shared OkHttp client (OkHttp 3.14.9, served).
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.request.GetBuilder;

import okhttp3.OkHttpClient;

public final class OkHttpUtils {
    private static volatile OkHttpClient client;

    private OkHttpUtils() {
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (OkHttpUtils.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }
}
