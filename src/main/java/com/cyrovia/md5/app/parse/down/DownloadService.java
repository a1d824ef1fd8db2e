/*
 * Works through a list of page links one at a time in an off-screen WebView, reads structured data
 * out of each page and saves the pictures it finds to storage, running as a foreground service
 * with a progress notification. onStartCommand copies the static urlList into pendingUrls, builds
 * a worker pool and calls startLoading, which sets up the WebView once and loads the first link.
 * The queue moves on when the JavaScript bridge's showSource finishes or when
 * shouldInterceptRequest matches a request; both call advance, which loads the next link on the
 * main thread. Both paths also add to doneUrls and post a Progress event, which updateNum turns
 * into a toast and a notification. currentUrl is shared between WebView callbacks and worker
 * tasks, so each path copies it before handing work to the pool.
 */
package com.cyrovia.md5.app.parse.down;

import app.activity.ActivityStack;
import app.util.DigestUtils;
import app.util.SecureHttpClient;
import app.StringDecoder;
import app.download.Progress;
import app.util2.UiUtils;
import app.util2.FileUtils;
import app.util2.AppSignature;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import io.reactivex.Observable;

import com.just.agentweb.WebViewClient;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.szn.xmt.R;

import okhttp3.OkHttpClient;

import org.reactivestreams.Subscription;

import us.codecraft.xsoup.Xsoup;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service {

    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Link the WebView is loading. onPageFinished compares against it, and both completion paths
     * use it as the page key. shouldInterceptRequest appends a suffix before calling advance, so
     * when no link is left the finished page no longer equals currentUrl.
     */
    public String currentUrl;
    public WebView webView;
    /**
     * Created in onStartCommand and null before that. The queue is an unbounded
     * LinkedBlockingQueue, so the pool runs at most its 5 core threads and never reaches the
     * maximum of 6.
     */
    public ThreadPoolExecutor executor;
    /**
     * Cancelled in onDestroy when non-null.
     */
    public Subscription pendingTask;


    /**
     * Static input list of page links. onStartCommand copies it into pendingUrls, its size is the
     * total in every Progress event, and onDestroy clears it.
     */
    public static ArrayList<String> urlList;

    /**
     * startForeground and updateNum share this id, so each progress notice replaces the foreground
     * notification instead of adding another.
     */
    public final int NOTIFICATION_ID = 369;
    public static final String CHANNEL_ID = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CHANNEL_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});


    public int loadedCount = 0;


    /**
     * FIFO of links not yet loaded. startLoading and loadNextUrl check its size before polling, so
     * poll never returns null here.
     */
    public Queue<String> pendingUrls = new LinkedList<>();
    /**
     * Grows by one for each image-bearing JSON key in showSource and for each intercepted request.
     * Its size is the current count in each Progress event.
     */
    public ArrayList<String> doneUrls = new ArrayList<>();
    public OkHttpClient store = new OkHttpClient();


    /**
     * Registered on the WebView by configureWebView so page scripts can call showSource. Such
     * calls arrive on a WebView background thread, not the main thread.
     */
    public final class InJavaScriptLocalObj {

        /**
         * Selects one node of the page source with an Xsoup expression, URL-decodes it into JSON
         * and walks the top-level keys, skipping empty keys and one fixed key. Each key whose
         * nested object holds an image list becomes an SvInfo whose pictures are downloaded on the
         * pool.
         */
        @JavascriptInterface
        public void showSource(String html) {

            try {
                String json =
                        URLDecoder.decode(
                                Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get(),
                                StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Invalid JSON throws here and lands in the catch; the finally block still moves
                // the queue on.
                JSONObject body = new JSONObject(json);
                Iterator<String> keys = body.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key) && !StringDecoder.decode(new byte[]{}, new byte[]{}).equals(key)) {
                        // A key whose value is not an object throws here, which ends the loop for
                        // the remaining keys.
                        JSONObject thisPage = body.getJSONObject(key);
                        if (thisPage != null) {


                            JSONObject object = thisPage.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            if (object != null) {
                                JSONObject status = object.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                String videoTitle = status.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                JSONArray i_image_list = status.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));

                                if (i_image_list != null) {

                                    com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo info = new com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo();
                                    // Marks the result as a picture set. fillSvInfo below fills
                                    // picList from the same status object.
                                    info.setPic(true);
                                    info.setTitle(videoTitle);

                                    fillSvInfo(info, status);

                                    // the page's own link: currentUrl moves on to the next page before the images are saved
                                    final String pageUrl = currentUrl;
                                    // Recorded once per matching key, not once per page. A page
                                    // with two image-bearing keys therefore adds two entries.
                                    doneUrls.add(pageUrl);

                                    // Progress current is doneUrls.size() and total is
                                    // urlList.size(). For example, with 3 links, after the first
                                    // page the event is Progress(1, 3).
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new Progress(doneUrls.size(), urlList.size()));

                                    // Downloads run on the pool so this bridge call returns
                                    // quickly. The finally block can then load the next page while
                                    // the pictures are still being fetched.
                                    getExecutor(DownloadService.this).submit(() -> {
                                        // mkdirs runs only when the folder is absent, so it runs
                                        // once before the first file is written.
                                        File file = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                        if (!file.exists()) {
                                            file.mkdirs();
                                        }
                                        ArrayList<String> picList = info.getPicList();
                                        for (int i = 0; i < picList.size(); i++) {

                                            String originalPicUrl = picList.get(i);
                                            // Name is the digest of the page link plus the picture
                                            // index, so pictures of one page are numbered 0, 1, 2.
                                            // Reloading the same link produces the same names.
                                            String fileName = DigestUtils.digestHex(pageUrl) + StringDecoder.decode(new byte[]{}, new byte[]{})
                                                    + i + StringDecoder.decode(new byte[]{}, new byte[]{});
                                            // URLs containing a fixed substring get a different
                                            // name built from the same digest and index.
                                            if (originalPicUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                                fileName = DigestUtils.digestHex(pageUrl) + StringDecoder.decode(new byte[]{}, new byte[]{})
                                                        + i + StringDecoder.decode(new byte[]{}, new byte[]{});
                                            }
                                            final File child = new File(file, fileName);


                                            // downloadFile takes directory and file name
                                            // separately; child exists only to join them.
                                            FileUtils.downloadFile(originalPicUrl, child.getParent(), child.getName());

                                            // Registers each saved file with the media scanner so
                                            // gallery apps list it. No MIME types or callback are
                                            // passed.
                                            MediaScannerConnection.scanFile(DownloadService.this.getApplicationContext(), new String[]{
                                                    child.getAbsolutePath()
                                            }, null, null);
                                        }

                                    });
                                }

                            }

                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success, after a page without images and after any exception, so one
                // bad page does not stall the queue.
                advance(DownloadService.this);
            }
        }
    }

    /**
     * For each entry of the image array it keeps only the last URL of that entry's url_list, and
     * skips entries whose list is missing or empty. For example, a list [a, b, c] contributes c.
     * When the image array is absent, info is left untouched.
     */
    public final void fillSvInfo(com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo info, JSONObject status) {
        JSONArray i_image_list = status.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ArrayList<String> picList = new ArrayList<>();
        if (i_image_list != null) {
            for (int i = 0; i < i_image_list.length(); i++) {
                JSONObject image = i_image_list.optJSONObject(i);
                JSONArray url_list = image.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (url_list != null && url_list.length() > 0) {
                    String url = url_list.optString(url_list.length() - 1);
                    picList.add(url);
                }
            }
            info.setPicList(picList);
            info.setTitle(status.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
    }


    /**
     * Called once from startLoading, right after the WebView is created and before the first
     * loadUrl. This ordering puts the bridge, the clients and the settings in place before any
     * page runs.
     */
    public final void configureWebView() {

        Context appContext = getApplicationContext();

        WebView webView2 = webView;


        webView2.clearFocus();
        WebSettings settings = webView2.getSettings();
        settings.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));


        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);

        settings.setAllowContentAccess(true);
        settings.setSupportZoom(true);
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }


        settings.setJavaScriptCanOpenWindowsAutomatically(false);


        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);

        settings.setAppCachePath(appContext.getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(appContext.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).getPath());
        settings.setGeolocationEnabled(true);

        // The WebView itself fetches no network images; the pictures saved here go through
        // FileUtils.downloadFile.
        settings.setBlockNetworkImage(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // Below Lollipop, CookieSyncManager must be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(appContext);
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView2, true);
        }

        // Uses the same user-agent constant that SecureHttpClient exposes.
        webView2.getSettings().setUserAgentString(SecureHttpClient.USER_AGENT);

        // Name under which page JavaScript reaches InJavaScriptLocalObj. It takes effect from the
        // next page load, which is why this runs before startLoading loads anything.
        webView2.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));

        webView2.setWebViewClient(new DownloadWebClient());
        webView2.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        });
        // Repeats the cookie setup above; webView and webView2 are the same instance.
        enableCookies(webView);
    }

    /**
     * Static accessors used by the inner classes to read and write the service's fields.
     */
    public static String getCurrentUrl(DownloadService service) {
        return service.currentUrl;
    }

    public static String setCurrentUrl(DownloadService service, String parameter) {
        service.currentUrl = parameter;
        return parameter;
    }

    public static WebView getWebView(DownloadService service) {
        return service.webView;
    }

    public static ThreadPoolExecutor getExecutor(DownloadService service) {
        return service.executor;
    }


    /**
     * Entry point for both completion paths: showSource's finally block and
     * shouldInterceptRequest.
     */
    public static void advance(DownloadService service) {
        service.loadNextUrl();
    }

    public static Queue getPendingUrls(DownloadService service) {
        return service.pendingUrls;
    }

    public static void fillSvInfoFrom(DownloadService service, com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo info, JSONObject status) {
        service.fillSvInfo(info, status);


    }

    /**
     * Ends a page when a matching request is seen, runs a script when the current page finishes,
     * and filters navigation.
     */
    public class DownloadWebClient extends WebViewClient {

        /**
         * Runs on the pool. o is the intercepted request URL and ori is the page link that was
         * current when the request was seen.
         */
        private void cacheAndRecord(final String o, final String ori) {
            final String url2 = o;
            File cacheFile = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            // File name is the URL's String.hashCode plus a suffix, so the same request URL always
            // maps to the same cache file.
            String md5 = url2.hashCode() + StringDecoder.decode(new byte[]{}, new byte[]{});
            File picCacheFile = new File(cacheFile, md5);

            // download when missing or when the cached copy is small
            if ((!picCacheFile.exists() || picCacheFile.length() <= 512000L) && !TextUtils.isEmpty(url2)) {
                // Downloads under a temporary name first. Only a result over 10 bytes is renamed
                // to picCacheFile and scanned. For example, a cached copy of 400000 bytes is under
                // the 512000-byte limit and is fetched again.
                final File tmp = new File(cacheFile, md5 + StringDecoder.decode(new byte[]{}, new byte[]{}));
                File file = FileUtils.downloadFile(url2, tmp.getParent(), tmp.getName());
                if (file != null && file.length() > 10L) {
                    file.renameTo(picCacheFile);
                    MediaScannerConnection.scanFile(DownloadService.this.getApplicationContext(), new String[]{
                            picCacheFile.getAbsolutePath()
                    }, null, null);
                }
            }
            // Recorded even when nothing was downloaded, so every intercepted page still counts
            // toward progress.
            doneUrls.add(ori);

            org.greenrobot.eventbus.EventBus.getDefault().post(new Progress(doneUrls.size(), urlList.size()));

            // The completed-task count covers earlier tasks from both this method and showSource,
            // since they share one pool. The service stops when that count reaches the link total
            // and no link is queued.
            if (getExecutor(DownloadService.this).getCompletedTaskCount() >= urlList.size()
                    && getPendingUrls(DownloadService.this).size() == 0) {
                stopSelf();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);


            // Only the page equal to currentUrl gets the script; other URLs reported here, or a
            // page whose currentUrl was already suffixed, are skipped. The script's return value
            // is ignored.
            if (url.equals(getCurrentUrl(DownloadService.this))) {
                String js4 = StringDecoder.decode(new byte[]{}, new byte[]{});
                getWebView(DownloadService.this).evaluateJavascript(js4, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        }

        /**
         * Called on a WebView background thread. On Lollipop and later, a request containing a
         * fixed substring ends the current page. It is logged, currentUrl is suffixed, a cache
         * task is queued and the next link is loaded. The request itself still proceeds through
         * super.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {

                    AppSignature.trackThree(
                            StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{})
                                    + url.split(StringDecoder.decode(new byte[]{}, new byte[]{}))[3]
                                    + StringDecoder.decode(new byte[]{}, new byte[]{})
                                    + DownloadService.getCurrentUrl(DownloadService.this));

                    // Captured before currentUrl is changed so that cacheAndRecord records the
                    // page link itself.
                    String ori = getCurrentUrl(DownloadService.this);
                    setCurrentUrl(DownloadService.this, getCurrentUrl(DownloadService.this)
                            + StringDecoder.decode(new byte[]{}, new byte[]{}));

                    getExecutor(DownloadService.this).submit(
                            () -> cacheAndRecord(url, ori));
                    // This runs on the background thread, but loadNextUrl posts the actual loadUrl
                    // to the main thread.
                    advance(DownloadService.this);
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Blocks navigation to any URL that lacks the fixed prefix by returning true. URLs with
         * the prefix get default handling.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String tmp = request.getUrl().toString();
            boolean urlLoading = tmp.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (!urlLoading) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }


    }

    /**
     * Builds the notification that opens HomeActivity with one extra. On O and later it creates
     * the channel first and uses a big-text style. Earlier versions use a large icon and a
     * timestamp.
     */
    public final Notification buildNotification(String msg) {
        Intent nfIntent = new Intent(this, HomeActivity.class);
        nfIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}));
        nfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title = StringDecoder.decode(new byte[]{}, new byte[]{});
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            extracted(CHANNEL_NAME, CHANNEL_ID);

// 通过builder的ID和文字创建一个新的通知
            builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentIntent(PendingIntent.getActivity(this, 0, nfIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(title) // 设置标题
                    .setContentText(msg) // 消息摘要
                    .setSmallIcon(R.mipmap.icon)
                    .setStyle(new Notification.BigTextStyle().setBigContentTitle(title).bigText(msg))

                    .setNumber(1) // 这里显示几个消息
                    .setAutoCancel(true);
        } else {
            builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon)) // 设置Bar显示的图标
                    .setContentTitle(title) // 设置标题
                    .setSmallIcon(R.mipmap.icon) // 设置小图标
                    .setContentText(msg) // 通知里面的详细内容
                    .setWhen(System.currentTimeMillis()); // 通知生成的时间
        }

        Notification notification = builder.build(); // 获取构建好的Notification
        // From O on, the channel, created without sound, decides the sound, so this default
        // applies only before O.
        notification.defaults = Notification.DEFAULT_SOUND; // 设置为默认的声音

        return notification;
    }

    /**
     * Creates the channel with default importance and no sound. Repeat calls with the same id do
     * not add a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void extracted(String channelName, String channelId) {
        NotificationChannel notificationChannel = new NotificationChannel(
                channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setSound(null, null);// 设置通知出现时的声音
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers for EventBus so updateNum receives Progress events; onDestroy unregisters.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        org.greenrobot.eventbus.EventBus.getDefault().register(this);

    }

    /**
     * Removes the foreground notification, finishes any ParseVideoActivity instances, unregisters
     * from EventBus and clears the static urlList so a later start begins empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));

        stopForeground(true);
        ActivityStack.getInstance().finishActivitiesOfClass(ParseVideoActivity.class);
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        if (pendingTask != null) {
            pendingTask.cancel();
        }

        if (urlList != null) {
            urlList.clear();
        }
    }

    /**
     * Stops without work when the intent is null or HomeActivity is not in the activity stack.
     * Otherwise it queues the links, builds the pool, starts loading and goes to the foreground.
     * Exceptions are printed and the redeliver flag is still returned.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + intent
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + i
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + j
                + StringDecoder.decode(new byte[]{}, new byte[]{}));

        try {
            if (intent == null || ActivityStack.getInstance().getActivityOfClass(HomeActivity.class) == null) {
                stopSelf();
                return Service.START_NOT_STICKY;
            }
            for (String item :
                    urlList) {
                pendingUrls.add(item);
            }
            // Each start command builds a new pool.
            executor = new ThreadPoolExecutor(5, 5 + 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            startLoading();

            startForeground(NOTIFICATION_ID, buildNotification(StringDecoder.decode(new byte[]{}, new byte[]{})));

        } catch (Exception e) {
            e.printStackTrace();
        }


        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Polls on whichever thread calls it, which may be a WebView background thread. The load is
     * then moved to the main thread, where WebView calls must run. When the queue is empty it does
     * nothing.
     */
    public final void loadNextUrl() {
        if (pendingUrls.size() > 0) {
            currentUrl = pendingUrls.poll();
            Observable.just(currentUrl).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::logAndLoadUrl);
        }
    }

    /**
     * Loads the field currentUrl, which loadNextUrl set just before posting, rather than the
     * argument s.
     */
    private void logAndLoadUrl(String s) throws Exception {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + s
                + StringDecoder.decode(new byte[]{}, new byte[]{}));

        webView.loadUrl(currentUrl);
    }


    /**
     * Creates the WebView on the first call only, then loads the first queued link. With an empty
     * queue it stops the service immediately.
     */
    public final void startLoading() {

        if (webView == null) {
            webView = new WebView(getApplicationContext());
            configureWebView();
        }


        if (pendingUrls.size() > 0) {
            String url = pendingUrls.poll();
            currentUrl = url;
            webView.loadUrl(url);

            return;
        }
        stopSelf();
    }

    /**
     * Runs on the main thread. The format gets total before current. When they are equal, as in
     * Progress(3, 3), it shows a finishing message and stops the service a second later. Otherwise
     * it toasts the progress text. Either way it reposts the notification under NOTIFICATION_ID.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNum(Progress progress) {
        String msg = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), progress.total, progress.current);
        if (progress.total == progress.current) {
            msg = StringDecoder.decode(new byte[]{}, new byte[]{});

            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // Observable.timer emits on RxJava's computation scheduler, and stopSelf may be called
            // from there.
            Observable.timer(1L, TimeUnit.SECONDS).subscribe(aLong -> stopSelfDelayed(aLong));
        } else {
            UiUtils.showLongToast("" + msg);
        }

        Notification notification = buildNotification(msg);
        NotificationManager mNM = (NotificationManager)
                getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        mNM.notify(NOTIFICATION_ID, notification);
    }

    private void stopSelfDelayed(Long aLong) throws Exception {
        stopSelf();
    }

    /**
     * Turns on cookies for the whole process; third-party cookies for web can be set only on
     * Lollipop and later.
     */
    public final void enableCookies(WebView web) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(web, true);
        }
    }

}
