/*
 * Shows a web page in a WebView and collects a list of video entries from it. Once each page load
 * finishes, the page is scrolled down one screen at a time. When a request whose URL matches a
 * fixed pattern is seen, a script starts running once per second. HTML handed back through
 * showSource is parsed into JSON items, which are posted on the default EventBus, and the same
 * call decides whether to finish the activity, ask the user, or keep going. The scroll loop, the
 * poll subscription, the growth counters and the exit dialog are shared fields; onDestroy and the
 * dialog's positive button both stop the first two.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import app.util.DisplayUtils;
import app.util.SecureHttpClient;
import app.StringDecoder;
import app.util2.UiUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import okhttp3.OkHttpClient;

import org.jsoup.nodes.Element;
import org.greenrobot.eventbus.EventBus;

import app.model.api.ApiResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.codecraft.xsoup.Xsoup;

import org.json.JSONObject;
import org.jsoup.nodes.Document;

/**
 * Built through newInstance so the page address arrives in the arguments bundle; nothing loads
 * when no arguments are set.
 */
public class BatchDyFragment extends Fragment {

    public static final String ARG_URL = StringDecoder.decode(new byte[]{}, new byte[]{});
    String url;
    WebView webView;
    private Handler handler = new Handler();

    private Disposable disposable;
    /**
     * Self-reposting scroll task; kept so it can be removed before a restart, on destroy, or from
     * the dialog.
     */
    private Runnable scrollRunnable; //用来轮询scroll，加载更多

    /**
     * Largest item count seen so far; starting at -1 makes the first showSource call record a
     * time, since any size, even 0, exceeds it.
     */
    private int lastCount = -1;
    /**
     * Time of the last growth in item count; showSource measures idle time against it.
     */
    private long lastUpdateTime = -1;
    private AlertDialog exitDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the page is scrolled and polled without touch input; onDestroy
        // clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batch_dy, container, false);
        webView = view.findViewById(R.id.webview);
        if (getArguments() != null) {
            url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The loaded address is the trimmed string from AliNative with the argument appended,
            // not the argument alone.
            url = new AliNative().getStr().trim() + url;


            // Settings, the JavaScript bridge and both clients are installed before loadUrl, so
            // the first page load already uses them.
            configureWebView();
            webView.loadUrl(url);
        }

        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops the scroll loop first, so no queued run scrolls the WebView after it is destroyed
        // below.
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }

        if (webView != null) {
            webView.stopLoading();
        }
        // Disposing the interval stops further pollPage calls, which would otherwise run scripts
        // on the destroyed WebView.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
    }

    private void startPolling() {
        // Matching requests can arrive many times, but only one interval runs while disposable is
        // set; after cancelPendingWork clears it, a later match starts a new one.
        if (disposable != null)
            return;
        // Ticks come from the io scheduler and are observed on the main thread, so
        // evaluateJavascript runs on the UI thread as WebView requires.
        Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscriber -> {

                    // doOnSubscribe stores the handle before the first tick, so a second
                    // startPolling call is already ignored.
                    setDisposable(subscriber);
                })
                .subscribe(time -> {

                    pollPage(time);
                });
    }

    private void pollPage(Long time) throws Exception {
        String js = StringDecoder.decode(new byte[]{}, new byte[]{});

        // 执行轮询的js
        webView.evaluateJavascript(js, value -> {
        });
    }



    private void configureWebView() {

        WebView localWebView = this.webView;
        //不获取焦点
        localWebView.clearFocus();

        WebSettings webSettings = localWebView.getSettings();
        // Page scripts can call showSource on this object, which is the only path by which scraped
        // HTML reaches the Java code.
        localWebView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));

        // 设置默认编码格式
        webSettings.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);//是否显示缩放按钮，默认false
        webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setAllowFileAccess(false); //不允许访问本地文件
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setAllowContentAccess(true); //是否允许在WebView中访问内容URL（Content Url），默认允许。
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。
        webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);// 保存表单数据
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);// 设置文本的缩放倍数，默认为 100

        /* 开启 DOM storage API 功能 */
        webSettings.setDomStorageEnabled(true);

        //support multiple windows
        webSettings.setSupportMultipleWindows(true);
        // Lets an https page load http sub-resources in the browser's compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }

        if (Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 不允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 使用 WebView加载显示图片。
        webSettings.setLoadsImagesAutomatically(true);
        // 支持应用缓存。
        webSettings.setAppCacheEnabled(true);
        // 缓存路径
        webSettings.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // 设置定位数据库路径
        webSettings.setGeolocationDatabasePath(
                APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath());
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);

        CookieManager cookieManager = CookieManager.getInstance();
        // Before Lollipop the cookie sync manager has to exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }

        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(localWebView, true);
        }

        // The page sees SecureHttpClient.clientToken as its user agent instead of the WebView
        // default.
        localWebView.getSettings().setUserAgentString(SecureHttpClient.clientToken);
        localWebView.setWebViewClient(new BatchDyWebViewClient());
        localWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        configureCookies(localWebView);

        return;
    }

    private void configureCookies(WebView webView) {

        CookieManager localCookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(APP.context);
        }
        localCookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            localCookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    private void startAutoScroll() {

        // onPageFinished can fire several times, so the old loop is removed before a new one is
        // made; otherwise loops would stack and scroll faster.
        handler.removeCallbacks(scrollRunnable);
        scrollRunnable = new Runnable() {

            @Override
            public void run() {

                // Each run scrolls one full screen height, then reposts itself every 800 ms until
                // removed; the first run waits 200 ms.
                getWebView().scrollBy(0, DisplayUtils.getScreenHeight(APP.context));
                getHandler().postDelayed(this, 800);
            }
        };
        handler.postDelayed(scrollRunnable, 200);
    }

    private void setDisposable(Disposable subscriber) throws Exception {

        disposable = subscriber;
    }

    private WebView getWebView() {

        return webView;
    }

    private Handler getHandler() {

        return handler;
    }

    private int getLastCount() {

        return lastCount;
    }

    private int setLastCount(int size) {

        lastCount = size;
        return lastCount;
    }

    private long getLastUpdateTime() {

        return lastUpdateTime;
    }

    private long setLastUpdateTime(long currentTimeMillis) {

        lastUpdateTime = currentTimeMillis;
        return lastUpdateTime;
    }

    /**
     * Its methods are called from page JavaScript on a WebView background thread, not the UI
     * thread.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String html) {

            // The whole page HTML is parsed, then one XPath picks the item elements and another
            // reads a total count string.
            Document mdoc = org.jsoup.Jsoup.parse(html, StringDecoder.decode(new byte[]{}, new byte[]{}));
            ArrayList<Element> elements =
                    Xsoup.select(mdoc, StringDecoder.decode(new byte[]{}, new byte[]{})).getElements();
            //检查一下count的值，更新时间
            String count = Xsoup.select(mdoc, StringDecoder.decode(new byte[]{}, new byte[]{})).get();

            Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})+ elements.size() + StringDecoder.decode(new byte[]{}, new byte[]{}) + count);
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{})+ elements.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Only growth updates the timestamp, so a page whose item count holds still ages
            // toward the 3200 ms idle limit.
            if (elements.size() > getLastCount()) {
                setLastCount(elements.size());
                setLastUpdateTime(System.currentTimeMillis());
            }

            try {
                List<JSONObject> feeds = new LinkedList<>();
                // Items with an empty id are skipped, so feeds can be shorter than elements; the
                // finish check below uses feeds.
                for (Element item : elements) {

                    JSONObject it = new JSONObject();

                    String id = Xsoup.select(item, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    it.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);

                    String title = Xsoup.select(item, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                    it.put(StringDecoder.decode(new byte[]{}, new byte[]{}), title);

                    String cover = Xsoup.select(item, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                    it.put(StringDecoder.decode(new byte[]{}, new byte[]{}), cover);
                    feeds.add(it);
                }
                ApiResponse apiCre = new ApiResponse();
                apiCre.items = feeds;
                // The whole list collected so far is posted on each call, not just the new items.
                EventBus.getDefault().post(apiCre);

                // A count that is digits only and above 1 means several videos are expected; an
                // empty, non-numeric, 0 or 1 count takes the single-video branch.
                if (!TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count) && Integer.valueOf(count) > 1) {//多条视频

                    Integer total = Integer.valueOf(count);

                    // Finishes once every expected item is present: count "5" with 5 feeds gives 5
                    // + 1 > 5. With 3 feeds and no growth for 4000 ms, the dialog is asked for
                    // instead.
                    if (feeds.size() + 1 > total) {

                        getActivity().finish();
                    } else if (System.currentTimeMillis() - getLastUpdateTime() > 3200) {

                        showExitDialogOnUiThread();
                    }
                } else {//单条视频
                    // A single video ends the activity once the list has not grown for more than
                    // 3200 ms.
                    if (System.currentTimeMillis() - getLastUpdateTime() > 3200) {
                        getActivity().finish();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Called from the JavaScript bridge thread, so the dialog is built on the UI thread; once
     * exitDialog is set, later calls do nothing.
     */
    private void showExitDialogOnUiThread() {

        if (exitDialog == null) {
            getActivity().runOnUiThread(() -> {
                showExitDialog();
            });
        }
    }

    private void showExitDialog() {

        // The positive button keeps the user on the page and stops the automation; the negative
        // button closes the activity.
        exitDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> cancelPendingWork(dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> onExitConfirmed(dialog, which))
                .show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {

        getActivity().finish();
    }

    /**
     * Clearing disposable lets a later matching request start polling again through startPolling.
     */
    private void cancelPendingWork(DialogInterface dialog, int which) {

        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public static BatchDyFragment newInstance(String url) {

        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        BatchDyFragment fragment = new BatchDyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private class BatchDyWebViewClient extends WebViewClient {

        OkHttpClient cookieJar = new OkHttpClient();

        public BatchDyWebViewClient() {

        }

        @Override
        @RequiresApi(api = 21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // URLs starting with either of two prefixes are consumed by returning true, so the
            // WebView does not navigate to them; all others load normally.
            if (request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Any certificate error cancels that load instead of going on.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            // Runs off the UI thread; when a request URL contains the pattern it starts polling,
            // and the request itself still loads through the default path.
            if (Build.VERSION.SDK_INT >= 21) {
                String url = request.getUrl().toString();
                if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})+ url);
                    onDyDetected(BatchDyFragment.this);
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            // Each finished page load restarts the scroll loop through startAutoScroll.
            onPageLoaded(BatchDyFragment.this);
        }
    }

    private static void onDyDetected(BatchDyFragment batchDyFragment) {
        batchDyFragment.startPolling();
    }

    private static void onPageLoaded(BatchDyFragment batchDyFragment) {
        batchDyFragment.startAutoScroll();
    }

}
