/*
 * Downloads a URL to a local file asynchronously through one shared OkHttp client, reporting
 * failure, percentage progress and completion through DownloadCallback. download queues the
 * request, and OkHttp then runs the Callback on its own worker thread. That thread creates the
 * target's parent directories, streams the body to disk in 4096-byte chunks and reports back. The
 * callback methods therefore run off the calling thread, so callers that touch the UI have to
 * switch threads themselves.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Log;

import app.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static FileDownloader instance;
    public final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Creates the shared instance on the first call; later calls return the same object and so
     * share its client.
     */
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(String urlString, final String targetPath, final DownloadCallback callback) {
        Request request;
        // An empty or null URL returns at once without any callback.
        if (!TextUtils.isEmpty(urlString)) {
            try {
                request = new Request.Builder().url(urlString).build();

                Call call = this.httpClient.newCall(request);
                // enqueue returns immediately; the outcome arrives later in one of the two methods
                // below.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(((StringDecoder) null).decode(new byte[]{}, new byte[]{}), ((StringDecoder) null).decode(new byte[]{}, new byte[]{}) + e.getMessage());
                        callback.onFailure();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        byte[] buffer = new byte[4096];
                        // Directories are created before the file stream opens, because
                        // FileOutputStream fails when the parent does not exist.
                        FileDownloader.this.makeParentDirs(targetPath);
                        try {
                            long total;
                            is = response.body().byteStream();
                            // A non-2xx status is turned into an IOException carrying the status
                            // code, so it reaches the catch below and ends in onFailure.
                            if (!response.isSuccessful()) {
                                throw new IOException(String.valueOf(response.code()));
                            }
                            total = response.body().contentLength();
                            File file = new File(targetPath);
                            fos = new FileOutputStream(file);
                            long current = 0;
                            while (true) {
                                int len = is.read(buffer);
                                if (len != -1) {
                                    fos.write(buffer, 0, len);
                                    current += (long) len;
                                    // Progress is the percentage of contentLength written so far
                                    // and is sent after every chunk; for example, 2048 of 8192
                                    // bytes gives 25.
                                    callback.onProgress((int) ((((float) current) * 1.0f) / ((float) total) * 100.0f));
                                } else {
                                    // At end of stream the output is flushed before onSuccess, so
                                    // the file holds every byte when the callback reads it.
                                    fos.flush();
                                    callback.onSuccess(file);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(((StringDecoder) null).decode(new byte[]{}, new byte[]{}), ((StringDecoder) null).decode(new byte[]{}, new byte[]{}) + e.getMessage());
                            callback.onFailure();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e3) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e4) {
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A malformed URL makes the request builder throw here; the error is only printed
                // and the callback is never called.
                e.printStackTrace();

            }

        }
    }

    public final void makeParentDirs(String targetPath) {
        File file = new File(targetPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    public interface DownloadCallback {
        void onFailure();

        void onProgress(int i);

        void onSuccess(File file);
    }
}
