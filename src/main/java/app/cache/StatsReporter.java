/*
 * Posts this device's ID, a manifest meta-data value and the app version code as form data to an
 * endpoint built from AppConstants.defaultKey. fetchStatsJson does this synchronously and returns
 * the parsed reply. markFirstRun reports in the background until a report succeeds. It uses a file
 * in app-private storage as the done flag and, when a runtime permission is granted, a second
 * marker file at a fixed path; either marker being present stops the report.
 */
package app.cache;

import app.StringDecoder;
import app.util.DigestUtils;
import app.util.HttpUtils;
import app.util2.AppConstants;
import app.util2.AppMetaData;
import app.util2.CommonUtils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cyrovia.md5.APP;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatsReporter {

    public StatsReporter() {
    }

    /**
     * 提交设备信息并返回服务器的 JSON 结果，失败时返回空对象。
     */
    @NonNull
    public JSONObject fetchStatsJson() {
        // Runs on the caller's thread and blocks for the whole network call.
        try {
            Map<String, String> params = new HashMap<>();
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DigestUtils.getDeviceId(APP.context));
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})));
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + CommonUtils.getVersionCode(APP.context));

            String apiUrl = AppConstants.defaultKey + StringDecoder.decode(new byte[]{}, new byte[]{});
            String response = HttpUtils.postFormData(apiUrl, params);
            return new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a reply that is not JSON, yields an empty object instead of null,
        // which keeps the @NonNull promise.
        return new JSONObject();
    }

    // 已有标记文件时不再上报；否则在后台上报，成功后创建标记文件
    public void markFirstRun() {

        // The permission only governs the fixed-path marker file; the private flag file is used
        // either way.
        boolean permissionGranted = ContextCompat.checkSelfPermission(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED;

        File statFile = APP.context.getFileStreamPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // When the private flag exists, the other marker is also created so the two stay in step;
        // a failure there is only logged.
        if (statFile.exists()) {
            if (permissionGranted) {
                try {
                    File markerFile = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    markerFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // The fixed-path marker alone also suppresses the report, even when the private flag is
        // missing.
        if (permissionGranted) {
            File markerFile = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (markerFile.exists()) {
                return;
            }
        }

        new Thread(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DigestUtils.getDeviceId(APP.context));
                params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})));
                params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + CommonUtils.getVersionCode(APP.context));
                String apiUrl = AppConstants.defaultKey + StringDecoder.decode(new byte[]{}, new byte[]{});

                String response = HttpUtils.postFormData(apiUrl, params);
                if (!TextUtils.isEmpty(response)) {
                    // Success is judged by a substring test on the raw reply, not by parsing JSON.
                    // Only a successful report creates the private flag, so a failed one is
                    // retried on the next call.
                    boolean success = response.contains(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (success) {
                        statFile.createNewFile();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

}
