/*
 * Carries one download outcome on the EventBus: a success flag and, as posted in this code, the
 * task's original link.
 */
package app.download;

/**
 * 下载完成结果
 */
public class DownloadResult {

    public boolean success;
    public String path;

    public DownloadResult(boolean success, String path) {
        this.success = success;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSuccess() {
        return success;
    }
}
