/*
 * Shows a dialog that loads a given URL in a WebView and reports the URL the page ends up at.
 * newInstance stores the URL in the arguments, and onCreateView configures the WebView, loads the
 * URL and starts a polling timer. Each tick compares webView.getUrl() with initialUrl; once they
 * differ, or after about two seconds, the current URL goes to the callback and the dialog
 * dismisses. The timer's disposable is kept in a field so that onDestroy can stop it before
 * tearing down the WebView. setCallback should be called before the first result tick, because a
 * null callback makes the result be dropped.
 */
package com.cyrovia.md5.fragment;

import app.util.SecureHttpClient;
import app.StringDecoder;
import app.util2.ScreenUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.util.concurrent.TimeUnit;

public class Conv2PcUrlFrag extends DialogFragment {
    
    public static final String decodedText = StringDecoder.decode(new byte[]{}, new byte[]{});
    
    /**
     * Polling subscription, stored through doOnSubscribe and disposed in onDestroy so that no tick
     * reads a destroyed WebView.
     */
    public Disposable disposable;
    /**
     * May be null; checkPageLoaded then only dismisses.
     */
    public UrlCallback callback;
    public WebView webView;
    public View rootView;
    /**
     * The URL exactly as passed in; any different non-empty string from getUrl() counts as a
     * navigation.
     */
    public String initialUrl;
    
    // Callback interface
    public interface UrlCallback {
        void onUrlResult(String url);
    }
    
    public Conv2PcUrlFrag() {
    }
    
    public static Conv2PcUrlFrag newInstance(String url) {
        Bundle args = new Bundle();
        // The key is decoded again in onCreateView, and both decodes must yield the same key for
        // the URL to be found.
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        Conv2PcUrlFrag fragment = new Conv2PcUrlFrag();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A title-less window has to be requested before DialogFragment installs the returned view
        // as the dialog content, so this stays in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.frag_conv_pc_url, container, false);
        webView = rootView.findViewById(R.id.webview);
        
        // Without arguments there is no URL, so the dialog closes at once. configureWebView runs
        // before loadUrl so that the client, user agent and cookie settings already apply to the
        // first request.
        if (getArguments() != null) {
            configureWebView();
            initialUrl = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            webView.loadUrl(initialUrl);
            startPolling();
        } else {
            dismiss();
        }
        
        return rootView;
    }
    
    public final void configureWebView() {
        // 清除焦点
        webView.clearFocus();
        WebSettings webSettings = webView.getSettings();
        
        // 设置字符编码
        webSettings.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 移除放大缩小控制按钮
        webSettings.setDisplayZoomControls(false);
        // 是否自适应
        webSettings.setUseWideViewPort(true);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        //设置是否支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置内置的缩放控件(若为false，则该WebView不可缩放)
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        //激活 WebSettings用于保存表单数据
        webSettings.setSaveFormData(true);
        // 设置支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //激活 APP caching 功能启用缓存功能
        webSettings.setAppCacheEnabled(true);
        //设置 HTML5 localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        // 设置Web view支持使用地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath());
        //5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 设置是否需要手势播放媒体
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptEnabled(true);
        //不允许支持JavaScript代开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 文字缩放比例
        webSettings.setTextZoom(100);
        //禁止加载图片
        webView.getSettings().setBlockNetworkImage(true);
        
        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21 CookieSyncManager has to exist before cookies are used. From API 21,
        // third-party cookies are enabled per WebView.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        
        // The WebView sends the same agent string as SecureHttpClient.userAgent.
        webView.getSettings().setUserAgentString(SecureHttpClient.userAgent);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // Repeats the cookie setup done just above.
        enableCookies(webView);
    }
    
    public final void startPolling() {
        // The first tick comes after 50 ms and later ones every 100 ms, emitting 0, 1, 2 and so
        // on. Tick 20 arrives at about 50 + 20 × 100 = 2050 ms, which sets the timeout. Ticks are
        // observed on the main thread because WebView methods must be called there.
        Observable.interval(50, 100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::setDisposable)
                .subscribe(this::checkPageLoaded, Throwable::printStackTrace);
    }
    
    private void checkPageLoaded(Long aLong) {
        String currentUrl = webView.getUrl();
        // && binds tighter than ||, so this reads (URL non-empty and changed) or tick > 19. If the
        // URL is unchanged at tick 20, the callback receives whatever getUrl() returns, which may
        // be the initial URL itself.
        if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals(initialUrl) || aLong > 19) {
            // URL changed or polling timed out
            if (callback != null) {
                callback.onUrlResult(currentUrl);
            }
            dismiss();
        }
    }
    
    /**
     * Both overloads refuse navigation to URLs that start with either of two decoded prefixes by
     * returning true, so the WebView stays on its current page. The WebResourceRequest overload
     * serves API 21 and above, and the String overload serves older devices.
     */
    public class UrlWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 页面加载完成
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // 页面开始加载
        }
        
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (
                    request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ||
                            request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
            ) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ||url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
            ) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
        
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }
        
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling makes the load fail, so the page behind a certificate error is never
            // shown.
            sslErrorHandler.cancel();
        }
        
    }
    
    /**
     * Same cookie setup as in configureWebView. The CookieManager is a process-wide singleton, so
     * these settings also reach other WebViews.
     */
    public final void enableCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21) CookieSyncManager.createInstance(APP.context);
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21)
            cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
    
    public void setCallback(UrlCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is disposed first so that no later tick calls getUrl() on a destroyed WebView.
        // clearCache(true) also removes disk-cached files.
        if (disposable != null) {
            disposable.dispose();
        }
        if (webView != null) {
            // 停止加载
            webView.stopLoading();
        }
        // 清除缓存
        webView.clearCache(true);
        // 清除历史记录
        webView.clearHistory();
        // 清除表单数据
        webView.clearFormData();
        webView.destroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Point p = ScreenUtil.getRealScreenSize(APP.context);
        // The dialog gets full screen width and half the height, for example 1080×2340 becomes
        // 1080×1170. This is reapplied on each resume.
        getDialog().getWindow().setLayout(p.x, p.y / 2);
    }
    
    /**
     * Referenced by doOnSubscribe in startPolling.
     */
    private void setDisposable(Disposable d) {
        disposable = d;
    }
}
