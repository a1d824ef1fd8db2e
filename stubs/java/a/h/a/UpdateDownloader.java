// Stand-in for the unidentified update-dialog library's APK downloader (obfuscated package a.h.a;
// no served library matches its calls): fetches the update over OkHttp (served) into the app's
// external cache folder and tells the listener on the main thread.
package a.h.a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class UpdateDownloader {
    public interface Listener {
        /** file is null when the download failed; message says what happened. */
        void onDownloaded(String url, File file, String message);
    }

    private UpdateDownloader() {
    }

    public static void download(Context context, String url, Listener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, name == null || name.isEmpty() ? "update.apk" : name);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            main.post(() -> listener.onDownloaded(url, null, e.getMessage()));
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onDownloaded(url, null, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response; InputStream in = r.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    main.post(() -> listener.onDownloaded(url, file, "ok"));
                } catch (IOException e) {
                    file.delete();
                    main.post(() -> listener.onDownloaded(url, null, e.getMessage()));
                }
            }
        });
    }
}
