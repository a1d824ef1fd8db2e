/*
 * Downloads the media behind one link, picking a path by substring checks in start2, and reports
 * outcomes as DownloadResult events on the EventBus carrying the original link. start2 sends the
 * link to fetchInfo, resolveRemote or downloadByType, and the first two end in downloadFile.
 * Failures fall through a chain: a failed downloadFile goes to downloadByType, a failed or
 * unparsable downloadByType goes to downloadAlternate, and downloadAlternate posts failure without
 * retrying. Files land under the public Downloads directory, and single-file successes save a
 * CacheItem of link, local path and cover on a new thread.
 */
package app.download;

import app.cache.DownloadLauncher;
import app.cache.store.CacheStore;
import app.cache.store.JsonRecordStore;
import app.cache.store.model.CacheItem;
import app.parse.video.ShortVideoParser;
import app.util.DigestUtils;
import app.util.HttpUtils;
import app.util.SecureHttpClient;
import app.util2.UiUtils;
import app.util2.AppConstants;
import app.util2.AppSignature;
import app.util2.CommonUtils;
import app.util2.FileDownloader;
import app.util2.FileUtils;

import app.StringDecoder;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import io.reactivex.Observable;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTask2 implements Runnable {

    /**
     * Tag passed to AppSignature.trackThree when resolveRemote logs the remote response.
     */
    public static final String TAG = StringDecoder.decode(new byte[]{},new byte[]{});
    /**
     * Link supplied by the caller; every posted result and saved record uses it, even when the
     * file itself comes from a URL derived from it.
     */
    public String url;

    public DownloadTask2(String value) {
        url = value;
    }

    /**
     * 外部传入的URL
     */
    public static String getUrl(DownloadTask2 task) {
        // These static helpers let the anonymous download callbacks reach this task through
        // DownloadTask2.this.
        return task.url;
    }

    /**
     * 根据类型下载
     */
    public static void startByType(DownloadTask2 task){
        // Called from downloadFile's failure callback to retry through downloadByType.
        task.downloadByType();
    }

    /**
     * 使用备用解析方式下载
     */
    public static void retryAlternate(DownloadTask2 task){
        // Called from downloadByType's single-file failure callback to fall back to the alternate
        // parser.
        task.downloadAlternate();
    }

    private void onInfoFetched(CacheItem info)throws Exception{
        // Success consumer of fetchInfo; RxJava routes an exception thrown here to fetchInfo's
        // error consumer, which posts a failure.
        downloadFile(info);
    }

    private void downloadBatch(JSONArray array){
        // 任一链接出错即停止后续下载
        try{
            // Runs on the thread started in downloadByType, so each FileUtils.downloadFile call
            // stays off the caller's thread.
            for (int i = 0; i < array.length(); i++) {
                String link = array.getString(i);
                String target = getTargetPath(link);
                File output=new File(target);
                FileUtils.downloadFile(link, output.getParent(), output.getName());
                // Each finished file goes to the media scanner so it appears in media listings.
                MediaScannerConnection.scanFile(APP.context, new String[]{ output.toString() }, new String[]{}, null);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Posted once after the loop, whether the loop finished or stopped early.
        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadResult(true, url));
    }

    public final void fetchInfo() {
        // No scheduler is set, so the fetch and the map run synchronously on the thread that calls
        // fetchInfo.
        Observable
                .just(url)
                .map(url -> {
                    // An exception from this fetch escapes the map and reaches the error consumer,
                    // which posts a failed DownloadResult.
                    String raw = app.util2.HttpUtils.fetchString(DownloadLauncher.withPrefix(url), true);
                    CacheItem info = new CacheItem();
                    // JSON errors are caught here, so a malformed body yields a CacheItem with
                    // nothing set that still goes on to onInfoFetched.
                    try {
                        JSONObject node = new JSONObject(raw);
                        int code = node.optInt(StringDecoder.decode(new byte[]{},new byte[]{}));
                        // Any code other than 200 returns the item unfilled, without reading the
                        // entity.
                        if (code != 200) return info;
                        JSONObject entity = node.optJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
                        String description=entity.optString(StringDecoder.decode(new byte[]{},new byte[]{}));
                        String coverUrl=entity.optString(StringDecoder.decode(new byte[]{},new byte[]{}));
                        info.setThumbPath(coverUrl);
                        // The description string becomes the item's path, which downloadFile then
                        // uses as the video URL.
                        info.setPath(description);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return info;
                }).subscribe(this::onInfoFetched, e -> org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadResult(false, url)));
    }

    /**
     * 由链接生成本地文件名
     */
    public final String buildFileName(String link) {
        // lastIndexOf gives -1 when the delimiter is absent, so the +1 starts the substring at 0
        // and keeps the whole link.
        String filename = link.substring(link.lastIndexOf(StringDecoder.decode(new byte[]{},new byte[]{})) + 1);
        if (filename.contains(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            // Cuts the name at the first occurrence of the marker, dropping it and everything
            // after it.
            filename = filename.substring(0, filename.indexOf(StringDecoder.decode(new byte[]{},new byte[]{})));
        }
        if (!filename.contains(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            // Names lacking this substring are replaced by the hex digest of the whole link plus a
            // fixed suffix.
            return DigestUtils.digestHex(link) + StringDecoder.decode(new byte[]{},new byte[]{});
        } else if (filename.matches(StringDecoder.decode(new byte[]{},new byte[]{})))
        {
            // Names matching the pattern are kept unchanged.
            return filename;
        } else {
            // Otherwise the name is the absolute String hashCode plus the suffix, so distinct
            // names can share one hash.
            return Math.abs(filename.hashCode()) + StringDecoder.decode(new byte[]{},new byte[]{});
        }
    }

    /**
     * The parameter shadows the url field, so the path follows whichever link is passed, not the
     * task's own.
     */
    public final String getTargetPath(String url) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String filename = buildFileName(url);
        // A fixed prefix goes before the file name, and File(dir, child) resolves the result under
        // the Downloads directory.
        String fullPath = StringDecoder.decode(new byte[]{},new byte[]{}) + filename;
        File targetFile = new File(dir, fullPath);
        return targetFile.getAbsolutePath();
    }

    /**
     * 延时后通过接口解析链接并下载
     */
    public final void resolveRemote() {
        try {
            // 1500 * 10 is 15000 ms, so the calling thread blocks for 15 seconds before any
            // request.
            Thread.sleep(1500 * 10);
            // The resolved value is sent as a header and also feeds the signature.
            String result = HttpUtils.resolveRedirect(url, SecureHttpClient.clientKey);
            HashMap<String, String> headers = new HashMap<>();
            headers.put(StringDecoder.decode(new byte[]{},new byte[]{}), result);
            String pkg = APP.context.getPackageName();
            // The version code becomes a string by appending an empty string.
            headers.put(StringDecoder.decode(new byte[]{},new byte[]{}), CommonUtils.getVersionCode(APP.context) + "");
            headers.put(StringDecoder.decode(new byte[]{},new byte[]{}), pkg);
            headers.put(StringDecoder.decode(new byte[]{},new byte[]{}), url);
            AliNative nativeLib = new AliNative();
            // The signature comes from AliNative.md5 over the resolved value followed by the
            // package name.
            String sign = nativeLib.md5(result + pkg);
            headers.put(StringDecoder.decode(new byte[]{},new byte[]{}), sign);
            // An empty Headers object is passed alongside the header map.
            okhttp3.Headers config = new okhttp3.Headers.Builder()
                    .build();
            // The endpoint is AppConstants.currentKey with one substring replaced and a fixed path
            // appended.
            String baseUrl =AppConstants. currentKey.replace(StringDecoder.decode(new byte[]{},new byte[]{}), StringDecoder.decode(new byte[]{},new byte[]{}))+ StringDecoder.decode(new byte[]{},new byte[]{});
            String responseBody = app.util2.HttpUtils.postWithHeaders(baseUrl, headers, config);
            AppSignature.trackThree(TAG, StringDecoder.decode(new byte[]{},new byte[]{})+responseBody);
            JSONObject json = new JSONObject(responseBody);
            String videoUrl = json.optString(StringDecoder.decode(new byte[]{},new byte[]{}));
            String coverUrl=json.optString(StringDecoder.decode(new byte[]{},new byte[]{}));
            downloadFile(new CacheItem(videoUrl,"",coverUrl));
        } catch (Exception e) {
            // Exceptions here, including an interrupted sleep, are only printed, so this path
            // posts no DownloadResult.
            e.printStackTrace();
        }
    }

    public final void downloadFile(CacheItem info) {
        String videoUrl = info.getPath();
        String coverUrl=info.getThumbPath();
        // The local file name is derived from the video URL, not from the task's link.
        String target = getTargetPath(videoUrl);
        FileDownloader.getInstance().download(videoUrl, target, new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                if(((JsonRecordStore) null).isLoggedIn()) {
                    MediaScannerConnection.scanFile(APP.context, new String[]{file.toString()}, null, null);
                }
                // Success is posted before the record is written, and the insert runs on a new
                // thread, so listeners can see the event before the record exists.
                org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadResult(true, getUrl(DownloadTask2.this)));
                new Thread(() -> {
                    saveRecord(target,coverUrl);
                }).start();
            }

            @Override
            public void onFailure() {
                // Falls back to downloadByType, which can in turn fall back to downloadAlternate,
                // the end of the chain.
                startByType(DownloadTask2.this);
            }

            @Override
            public void onProgress(int progress) {}

            // Stores the task's link, the local target path and the cover URL as one CacheItem.
            private void saveRecord(String path,String coverUrl2){
                CacheStore store=new CacheStore();
                store.insertRecord(new CacheItem(getUrl(DownloadTask2.this),path,coverUrl2));
            }
        });
    }

    /**
     * 使用备用解析接口下载
     */
    public final void downloadAlternate() {
        try {
            ShortVideoParser parser=new ShortVideoParser();
            // The nested getJSONObject and getString calls throw on missing keys, which reaches
            // the catch and posts a failure.
            String raw=parser.fetchPost(url);
            JSONObject root = new JSONObject(raw);
            String urls = root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}))
                    .getString(StringDecoder.decode(new byte[]{},new byte[]{}));
            String coverUrl=root.getJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}))
                    .getString(StringDecoder.decode(new byte[]{},new byte[]{}));
            String target = getTargetPath(urls);
            FileDownloader.getInstance().download(urls, target, new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    Log.d(StringDecoder.decode(new byte[]{},new byte[]{}), StringDecoder.decode(new byte[]{},new byte[]{}));
                    // Unlike downloadFile, this success path scans the file without any condition.
                    MediaScannerConnection.scanFile(APP.context, new String[]{file.toString()}, null, null);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadResult(true, getUrl(DownloadTask2.this)));
                    new Thread(() -> {
                        saveRecord(target,coverUrl);
                    }).start();
                }

                @Override
                public void onFailure() {
                    // Last step of the fallback chain: the failure is logged, shown and posted,
                    // with no further retry.
                    Log.d(StringDecoder.decode(new byte[]{},new byte[]{}), StringDecoder.decode(new byte[]{},new byte[]{}));
                    ((UiUtils) null).showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}));
                    org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadResult(false, getUrl(DownloadTask2.this)));
                }

                @Override
                public void onProgress(int progress) {
                    // Progress is only logged, between two fixed strings.
                    Log.d(StringDecoder.decode(new byte[]{},new byte[]{}), StringDecoder.decode(new byte[]{},new byte[]{})+progress+StringDecoder.decode(new byte[]{},new byte[]{}));
                }

                private void saveRecord(String path,String coverUrl){
                    CacheStore store=new CacheStore();
                    store.insertRecord(new CacheItem(getUrl(DownloadTask2.this),path,coverUrl));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors before the download starts post a failed result for the task's link.
            org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadResult(false, url));
        }
    }

    public final void start2(){
        // The first check wins; a link matching it is never tested against the other substrings.
        if (url.contains(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            fetchInfo();
        }else if(url.contains(StringDecoder.decode(new byte[]{},new byte[]{}))||
                url.contains(StringDecoder.decode(new byte[]{},new byte[]{})) ){
            // Either substring sends the link to resolveRemote, which first sleeps 15 seconds on
            // this thread.
            resolveRemote();
        }  else {
            //下载逻辑
            downloadByType();
        }
    }

    /**
     * 具体下载操作方式判断
     */
    public final void downloadByType(){
        ShortVideoParser parser=new ShortVideoParser();
        String raw=parser.fetchRaw(url);
        JSONObject json = null;
        try {
            json = new JSONObject(raw);
            // optJSONObject returns null for a missing key, and the optInt call then throws,
            // sending control to the catch and downloadAlternate.
            json = json.optJSONObject(StringDecoder.decode(new byte[]{},new byte[]{}));
            int type=json.optInt(StringDecoder.decode(new byte[]{},new byte[]{}));
            final String coverUrl= json.getString(StringDecoder.decode(new byte[]{},new byte[]{}));
            // Type 2 reads a list of links; any other type reads one URL.
            if(type==2){
                JSONArray array=json.optJSONArray(StringDecoder.decode(new byte[]{},new byte[]{}));
                // A missing or empty list falls back to the alternate parser instead of posting
                // anything.
                if(array==null||array.length()==0){
                    downloadAlternate();
                    return;
                }
                // The batch runs on its own thread, and downloadByType returns without waiting for
                // it.
                new Thread(()->{
                    downloadBatch(array);
                }).start();
            }else {
                final String urls = json.getString(StringDecoder.decode(new byte[]{},new byte[]{}));
                // The URL is percent-decoded first, so a%20b becomes a b, and that decoded form is
                // both downloaded and used for the file name.
                String decoded= URLDecoder.decode(urls, StringDecoder.decode(new byte[]{},new byte[]{}));
                final String target = getTargetPath(decoded);
                FileDownloader.getInstance().download(decoded, target, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(File file) {
                        MediaScannerConnection.scanFile(APP.context, new String[]{file.toString()}, null, null);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new DownloadResult(true, getUrl(DownloadTask2.this)));
                        new Thread(() -> {
                            saveRecord(target,coverUrl);
                        }).start();
                    }

                    @Override
                    public void onFailure() {
                        // A failed single download moves to downloadAlternate, which posts the
                        // final failure if it fails too.
                        retryAlternate(DownloadTask2.this);
                    }

                    @Override
                    public void onProgress(int progress) {}

                    private void saveRecord(String path,String coverUrl){
                        CacheStore store=new CacheStore();
                        store.insertRecord(new CacheItem(getUrl(DownloadTask2.this),path,coverUrl));
                    }
                });
            }
        } catch (Exception je) {
            je.printStackTrace();
            // Any exception here, including JSON errors, falls back to downloadAlternate.
            downloadAlternate();
        }
    }

    @Override
    public void run() {
        // Executing the task runs start2 on whichever thread calls run.
        start2();
    }
}
