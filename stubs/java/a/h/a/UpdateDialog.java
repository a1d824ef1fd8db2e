// Stand-in for the unidentified update-dialog library's dialog (obfuscated package a.h.a; no served
// library matches its calls): shows the new version's title, message and change log, and offers
// the download (UpdateDownloader). A forced update cannot be dismissed without downloading.
package a.h.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

public final class UpdateDialog {
    private UpdateDialog() {
    }

    public static final class Builder {
        private final Activity activity;
        private String title;
        private String downloadUrl;
        private String message;
        private boolean force;
        private String[] updateLog = new String[0];

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            this.downloadUrl = url;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder setUpdateLog(String[] updateLog) {
            this.updateLog = updateLog;
            return this;
        }

        public AlertDialog show() {
            StringBuilder text = new StringBuilder(message == null ? "" : message);
            for (String line : updateLog) {
                if (!TextUtils.isEmpty(line)) {
                    text.append(text.length() > 0 ? "\n" : "").append("• ").append(line);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(text)
                    .setCancelable(!force)
                    .setPositiveButton("Download", (dialog, which) -> download());
            if (!force) {
                builder.setNegativeButton("Later", null);
            }
            return builder.show();
        }

        private void download() {
            if (TextUtils.isEmpty(downloadUrl)) {
                Toast.makeText(activity, "No download address", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "Downloading…", Toast.LENGTH_SHORT).show();
            UpdateDownloader.download(activity, downloadUrl, (url, file, result) ->
                    Toast.makeText(activity, file != null ? "Saved to " + file.getPath() : "Download failed: " + result,
                            Toast.LENGTH_LONG).show());
        }
    }
}
