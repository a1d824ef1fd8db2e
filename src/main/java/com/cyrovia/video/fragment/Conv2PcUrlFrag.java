/*
 * Shows a dialog holding a WebView that loads a given URL and reports the address the page moves
 * to. onCreateView reads the URL that newInstance stored in the arguments, configures the WebView,
 * loads the page and starts polling. checkUrlChanged compares the WebView's current URL with the
 * starting one every 100 ms after a 50 ms delay. On the first difference, or once the tick counter
 * passes 19, it hands the current URL to the UrlCallback and dismisses the dialog, and onDestroy
 * disposes the polling and destroys the WebView.
 */
package com.cyrovia.video.fragment;

import app.util.DisplayUtils;
import app.util.SecureHttpClient;
import app.res.LayoutIds;
import app.res.ViewIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class Conv2PcUrlFrag extends DialogFragment {

    public WebView webView;
    public String url;
    public View rootView;
    public Disposable disposable;
    public Context context;
    public UrlCallback callback;

    /**
     * This is called from doOnSubscribe, so the handle is stored before the first tick and
     * onDestroy can stop the polling.
     */
    private void setDisposable(Disposable d) throws Exception {
        disposable = d;
    }

    /**
     * Ticks count from 0, so l > 19 first holds on tick 20, about 50 + 20 × 100 = 2050 ms after
     * subscribing. From then on the callback receives whatever the current URL is, even if it is
     * unchanged or empty.
     */
    private void checkUrlChanged(Long l) throws Exception {
        String u = webView.getUrl();
        if ((!TextUtils.isEmpty(u) && !u.equals(url) || l > 19)) {
            if (callback != null) {
                callback.onUrlCaptured(u);
            }
            dismiss();
        }
    }

    public interface UrlCallback {
        void onUrlCaptured(String prvUrl);
    }

    /**
     * The URL goes into the fragment arguments. onCreateView dismisses the dialog at once when the
     * arguments are missing.
     */
    public static Conv2PcUrlFrag newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Conv2PcUrlFrag frag = new Conv2PcUrlFrag();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Before Lollipop, CookieSyncManager is created using the context field. From Lollipop on,
     * third-party cookies are enabled for this specific WebView.
     */
    public final void configureCookies(WebView view) {
        CookieManager cm = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        cm.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cm.setAcceptThirdPartyCookies(view, true);
        }
    }

    /**
     * This must run after webView is assigned in onCreateView. It also sets the context field that
     * configureCookies and onResume read.
     */
    public final void setupWebView() {
        context = getActivity().getApplicationContext();
        webView.clearFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 开启对视频的支持
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);

        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        //support zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        //设置是否允许执行Js, 默认false
        webSettings.setJavaScriptEnabled(true);
        //默认的字体大小 = 100
        webSettings.setTextZoom(100);

        webSettings.setDomStorageEnabled(true);

        // 多窗口
        webSettings.setSupportMultipleWindows(true);

        // 5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 视频播放是否需要用户手势，默认是true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        //是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //缓存
        webSettings.setAppCacheEnabled(true);
        // The cache path and the geolocation database path are both placed in the app's private
        // storage.
        final String cachePath = context.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cachePath);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        // Images are not fetched, because this WebView is only watched for URL changes.
        webSettings.setBlockNetworkImage(true);//屏蔽掉图片加载

        configureCookies(webView);
        // The user agent string is taken from SecureHttpClient.clientToken.
        webView.getSettings().setUserAgentString(SecureHttpClient.clientToken);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        configureCookies(webView);
    }

    public void setCallback(UrlCallback cb) {
        callback = cb;
    }

    /**
     * Returning true for URLs that start with either blocked prefix stops that navigation, so the
     * WebView stays on its current page. The String overload handles devices below API 21.
     */
    public class UrlWebViewClient extends WebViewClient {
        public UrlWebViewClient() {
        }

        @Override
        @RequiresApi(api = 21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().startsWith("intent") || request.getUrl().toString().startsWith("youku")) {
                return true;// 拦截intent和youku协议的跳转
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent") || url.startsWith("youku")) {
                return true;// 拦截intent和youku协议的跳转
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading any page whose certificate fails validation, so
            // such a page cannot produce a URL change.
            handler.cancel();
        }
    }

    /**
     * The interval runs on the io scheduler, but ticks are delivered on the main thread because
     * checkUrlChanged reads the WebView, which must be used from the UI thread.
     */
    public final void startUrlPolling() {
        Observable.interval(50, 100, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(d -> setDisposable(d))
            .subscribe(l -> checkUrlChanged(l), t -> t.printStackTrace());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Touching outside the dialog does not close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(LayoutIds.CONV2PC_LAYOUT, container, false);
        webView = rootView.findViewById(ViewIds.WEB_VIEW);
        // setupWebView runs before loadUrl so the settings, client and cookies apply to the first
        // request. The url field is set before polling starts because checkUrlChanged compares
        // against it.
        if ( getArguments() != null ) {
            setupWebView();
            url = getArguments().getString("url");
            webView.loadUrl(url);
            startUrlPolling();
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        if (webView != null) {
            webView.stopLoading();
        }

        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is sized to the full screen width and half the screen height each time it
        // resumes; a 1080×2400 screen gives a 1080×1200 dialog.
        int height = DisplayUtils.getScreenHeight(context);
        int width = DisplayUtils.getScreenWidth(context) ;
        Window window = getDialog().getWindow();
        window.setLayout(width, height / 2);
    }

}
