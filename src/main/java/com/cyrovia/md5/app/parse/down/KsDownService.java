/*
 * Runs as a foreground service that walks a list of page URLs through one hidden WebView and saves
 * the files those pages request. onStartCommand copies the static downloadUrls into urlQueue,
 * starts a thread pool and loads the first page with startLoading. Each resource request the
 * WebView makes goes to processUrl, which either submits downloadFile to the pool, opens
 * WebviewActivity, or counts the page as done; the first and last of these then load the next
 * queued page with loadNextUrl. Progress events travel over EventBus to updateNum, which rewrites
 * the notification and stops the service one second after the two counts match.
 */
package com.cyrovia.md5.app.parse.down;

import app.activity.ActivityStack;
import app.util.SecureHttpClient;
import app.StringDecoder;
import app.download.Progress;
import app.util2.AppSignature;
import app.util2.FileUtils;
import app.util2.UiUtils;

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
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.just.agentweb.WebViewClient;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

public class KsDownService extends Service {
    /**
     * Tag passed to AppSignature.trackOne in onDestroy and onStartCommand.
     */
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String channelId = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String channelName = StringDecoder.decode(new byte[]{}, new byte[]{});
    public WebView webView;
    /**
     * Static, so it must be filled before the service starts; onStartCommand iterates it, and
     * processUrl and downloadFile use its size as the total.
     */
    public static ArrayList<String> downloadUrls;
    /**
     * startForeground and updateNum both use this id, so each progress update replaces the
     * foreground notification instead of adding a new one.
     */
    public final int notificationId = 368;
    public int pendingCount = 0;
    public String currentUrl;
    /**
     * Filled from the pool threads in downloadFile and from processUrl; its size is the finished
     * count sent in each Progress.
     */
    public ArrayList<String> finishedUrls = new ArrayList<>();
    public Queue<String> urlQueue = new LinkedList<String>();
    /**
     * Holds file names already submitted, so each name is queued for download at most once per
     * service instance.
     */
    public ArrayList<String> seenNames = new ArrayList<>();
    public org.reactivestreams.Subscription subscription;
    public ThreadPoolExecutor executor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is what lets updateNum receive the Progress events posted by processUrl and
        // downloadFile.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSignature.trackOne(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Teardown removes the foreground notification, stops event delivery and cancels the
        // subscription before the static list and the WebView are released.
        stopForeground(true);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (subscription != null) {
            subscription.cancel();
        }
        if (downloadUrls != null) {
            // Clearing the static list empties it for every reader, not just this instance.
            downloadUrls.clear();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppSignature.trackOne(logTag,
                StringDecoder.decode(new byte[]{}, new byte[]{}) + intent +
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + flags +
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + startId +
                        StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // The service works only while a HomeActivity is on the activity stack; otherwise it
            // stops at once and asks not to be restarted.
            if (null == intent || null == ActivityStack.getInstance().getActivityOfClass(HomeActivity.class)) {
                KsDownService.this.stopSelf();
                return START_NOT_STICKY;
            } else {
                // A null downloadUrls throws here; the catch below logs it and the method still
                // returns START_REDELIVER_INTENT.
                for (String url : downloadUrls) {
                    urlQueue.add(url);
                }
                // Because the work queue is unbounded, the pool never grows past its 5 core
                // threads, so at most 5 downloads run at once.
                executor = new ThreadPoolExecutor(5, 6, 0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
                // The first page starts loading before startForeground posts the initial
                // notification.
                startLoading(finishedUrls);
                startForeground(notificationId, buildNotification(StringDecoder.decode(new byte[]{}, new byte[]{})));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_REDELIVER_INTENT;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNum(Progress progress) {
        String text = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), progress.total, progress.current);
        // Once the two counts are equal, the text is replaced by a completion message and a
        // one-second timer calls stopSelfDelayed.
        if (progress.total == progress.current) {
            text = StringDecoder.decode(new byte[]{}, new byte[]{});
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Observable.timer(1L, TimeUnit.SECONDS).subscribe(this::stopSelfDelayed);
        }
        Notification notification = buildNotification(text);
        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        notificationManager.notify(notificationId, notification);
    }
    private void stopSelfDelayed(Long aLong) throws Exception {
        KsDownService.this.stopSelf();
    }

    public class UrlInterceptWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // shouldInterceptRequest sees every resource the page fetches, not just top-level
            // navigations; WebView calls it off the main thread, so processUrl runs there too. The
            // response is left to the default handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                processUrl(url);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Navigations to URLs lacking this prefix are blocked by returning true; only matching
            // ones load normally.
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    public final Notification buildNotification(String content) {
        Intent resultIntent = new Intent(KsDownService.this, HomeActivity.class);
        resultIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification;
        // On API 26 and up a silent channel is created on every call; creating a channel that
        // already exists has no effect. Older versions build without a channel and add a large
        // icon and timestamp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(KsDownService.this, channelId)
                    .setContentIntent(PendingIntent.getActivity(KsDownService.this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(channelName)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.icon)
                    .setStyle(new Notification.BigTextStyle().setBigContentTitle(channelName).bigText(content))
                    .setNumber(1)
                    .setAutoCancel(true);

            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, resultIntent, 0))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.mipmap.icon))
                    .setContentTitle(channelName)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        // Overwrites defaults on the built notification for both branches.
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }

    /**
     * Applies the same cookie settings as the end of configureWebView; configureWebView calls it
     * again on the service's WebView.
     */
    public final void enableCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Precondition: this.webView must already exist; startLoading creates it just before calling
     * here.
     */
    public final void configureWebView() {
        Context context = getApplicationContext();
        WebView webView = this.webView;
        webView.clearFocus();
        WebSettings settings = webView.getSettings();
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
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 设置模式为ALWAYS_ALLOW，允许所有内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 设置WebView是否需要用户手势才能播放媒体，设置为true则需要用户手势
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // 设置是否允许访问文件URL的File协议，设置为true则允许访问
            settings.setAllowFileAccessFromFileURLs(false);
            // 设置是否允许文件URL中的脚本访问任意来源的内容，设置为true则允许访问
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        // Network images are blocked, so pages load without fetching pictures; other resource
        // requests still reach shouldInterceptRequest.
        settings.setBlockNetworkImage(true);

        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        cookieManager.setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // The user agent is replaced entirely by SecureHttpClient.clientKey rather than appended
        // to the default.
        webView.getSettings().setUserAgentString(SecureHttpClient.clientKey);

        // This client is what routes intercepted requests into processUrl.
        webView.setWebViewClient(new UrlInterceptWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        enableCookies(KsDownService.this.webView);
    }

    /**
     * The URL is polled on the caller's thread, often the WebView's background thread, and the
     * load is posted to the main thread, where the WebView must be driven.
     */
    public final void loadNextUrl() {
        if (urlQueue.size() > 0) {
            currentUrl = urlQueue.poll();
            Observable.just(currentUrl).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String _currentUrl) throws Exception {
                    KsDownService.this.webView.stopLoading();
                    Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})
                            + _currentUrl + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // The load reads the field currentUrl when the consumer runs, while the log
                    // line uses the value passed into the consumer.
                    KsDownService.this.webView.loadUrl(StringDecoder.decode(new byte[]{}, new byte[]{}) + currentUrl);
                }
            });
        }
    }

    /**
     * Sorts each intercepted URL by which marker string it contains. The first match wins, so a
     * URL holding several markers takes only the earliest branch.
     */
    public final void processUrl(String temp) {
        String url = temp;
        if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            int cut = url.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // indexOf returns -1 when the cut marker is missing; that case and a match at index 0
            // both keep the whole URL.
            if (cut <= 0) {
                cut = url.length();
            }
            final String aaa = url.substring(0, cut);
            // Keeps the text after the last separator. For example, with "/" as separator, "a/b/c"
            // becomes "c", and lastIndexOf -1 plus 1 keeps the whole string.
            String ts = aaa.substring(aaa.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
            if (ts.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // This trim starts at the marker itself, so the marker stays at the front of the
                // name.
                ts = ts.substring(ts.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
            }
            // 同名文件只下载一次
            if (seenNames.contains(ts)) {
                return;
            }
            seenNames.add(ts);
            final String tt = ts + StringDecoder.decode(new byte[]{}, new byte[]{});
            Runnable runnable = () -> {
                downloadFile(tt, url);
            };
            // The download runs on the pool while the WebView moves on to the next page right
            // away; pages are not held until their files finish.
            executor.submit(runnable);
            loadNextUrl();
        } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // The toast is posted to the main thread because this branch can run on the WebView's
            // background thread.
            Observable.just(StringDecoder.decode(new byte[]{}, new byte[]{})).observeOn(AndroidSchedulers.mainThread()).subscribe(UiUtils::showLongToast,
                    e -> e.printStackTrace());
            Intent intent = new Intent(KsDownService.this, WebviewActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Reopens the page that was loading when this URL was seen, using currentUrl with the
            // prefix, in a visible activity. The queue does not advance in this branch.
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + currentUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // A page reaching this branch counts as finished with no file saved, and the queue
            // advances.
            finishedUrls.add(url);
            EventBus.getDefault().post(new Progress(finishedUrls.size(), downloadUrls.size()));
            loadNextUrl();
        }
    }


    /**
     * Called on a pool thread. The Progress it posts carries the finished count from before this
     * URL is added, and the service stops once every URL is counted and the queue is empty.
     */
    private void downloadFile(String fileName, String url) {
        File video_fold = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!video_fold.exists()) {
            video_fold.mkdirs();
        }
        File file = new File(video_fold, fileName);
        // 文件不存在或体积过小时重新下载
        if (!file.exists() || file.length() <= 500 * 1024) {
            FileUtils.downloadFile(url, file.getParent(), fileName);
            // Assumes FileUtils.downloadFile returns only after writing the file; files over 10240
            // bytes are handed to the media scanner so they show up in galleries.
            long l = file.length();
            if (l > 10 * 1024) {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
            }
        }
        EventBus.getDefault().post(new Progress(finishedUrls.size(), downloadUrls.size()));
        finishedUrls.add(url);
        if (finishedUrls.size() >= downloadUrls.size()) {
            if (urlQueue.size() == 0) {
                KsDownService.this.stopSelf();
            }
        }
    }

    public final void startLoading(ArrayList<String> urls) {
        // The WebView is created and configured only once per service instance, so later calls
        // reuse it.
        if (null == webView) {
            webView = new WebView(getApplicationContext());
            configureWebView();
        }
        if (urlQueue.size() > 0) {
            currentUrl = urlQueue.poll();
            // Only the first URL is loaded here; loadNextUrl, driven from processUrl, loads the
            // rest.
            webView.loadUrl(StringDecoder.decode(new byte[]{}, new byte[]{}) + currentUrl);
        } else {
            // An empty queue means nothing to do, so the service stops itself.
            KsDownService.this.stopSelf();
        }
    }

}
