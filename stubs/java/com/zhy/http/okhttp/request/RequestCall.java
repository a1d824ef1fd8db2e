// Stand-in for okhttputils' RequestCall (com.zhy.http.okhttp.request, not served by Maven Central):
// runs the GET on OkHttp's dispatcher, streams the body into the callback's file and reports
// progress, the failure or the finished file to the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public final class RequestCall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;

    RequestCall(String url) {
        this.url = url;
    }

    public void execute(final FileCallBack callback) {
        final int id = 0;
        final Call call;
        try {
            call = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).get().build());
        } catch (IllegalArgumentException e) {
            MAIN.post(() -> callback.onError(null, e, id));
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                MAIN.post(() -> callback.onError(c, e, id));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    File file = callback.saveFile(response, (progress, total) ->
                            MAIN.post(() -> callback.inProgress(progress, total, id)));
                    MAIN.post(() -> callback.onResponse(file, id));
                } catch (Exception e) {
                    MAIN.post(() -> callback.onError(c, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
