// Stand-in for okhttputils' FileCallBack (com.zhy.http.okhttp.callback, not served by Maven
// Central): saves a response body as destFileName in destFileDir; the caller's inProgress,
// onError and onResponse run on the main thread.
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallBack {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** progress runs from 0 to 1; total is the body length in bytes (-1 when the server gives none). */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    public interface ProgressSink {
        void progress(float progress, long total);
    }

    /** Writes the body to the destination file, reporting each whole percent once. */
    public File saveFile(Response response, ProgressSink sink) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long sum = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    int percent = (int) (sum * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        sink.progress(sum * 1.0f / total, total);
                    }
                }
            }
        }
        if (total <= 0) {
            sink.progress(1f, sum);
        }
        return file;
    }
}
