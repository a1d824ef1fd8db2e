/*
 * Loads the URL passed in the fragment arguments into a WebView inside a dialog and gathers
 * candidate addresses into imgs from two sources: resource loads seen by ParseAudioWebClient and
 * passed to addUrl, and page HTML handed back through the JavaScript bridge to parseElements. The
 * result leaves only through finishWithUrls, which dismisses the dialog and posts imgs with the
 * page title on the EventBus. A 30-second timer started in onCreate calls it with whatever has
 * been gathered, and addUrl calls it as soon as one new matching address arrives. onDestroy
 * cancels the timer and tears down the WebView.
 */
package com.cyrovia.md5.fragment;

import app.StringDecoder;
import app.cache.result.LabeledList;
import app.util2.AppSignature;
import app.util2.CommonUtils;
import app.util2.LoadingDialog;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.nodes.Element;

import us.codecraft.xsoup.Xsoup;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 音频解析Fragment
 */
public class ParseAudioFragment extends DialogFragment {
    public WebView webView;
    public String url;
    /**
     * pageTitle is filled by the WebChromeClient's onReceivedTitle and can still be null when the
     * result is posted if no title has arrived yet.
     */
    public String sourceUrl = StringDecoder.decode(new byte[]{}, new byte[]{}), pageTitle;
    /**
     * Collected addresses in insertion order; addUrl skips ones already present, parseElements
     * appends without checking, and the list itself is posted in finishWithUrls.
     */
    public ArrayList<String> imgs = new ArrayList<>();
    public final static String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Handle of the timeout timer, kept so onDestroy can cancel it once the dialog is gone.
     */
    public Disposable disposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 超时后结束解析，返回已找到的地址
        Observable.timer(30, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe stores the handle before the timer can emit, so disposable is
                    // set even if the fragment is destroyed early.
                    this.disposable = disposable;
                }).subscribe(
                        aLong -> {
                            // Fires once, on the main thread because of observeOn, and posts imgs
                            // as it stands, which may be empty.
                            finishWithUrls();
                        }
                );
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside does not close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.fragment_parse_video, container, false);
        webView = v.findViewById(R.id.webview);
        // Without arguments there is no URL to load, so the dialog dismisses itself and the
        // WebView is never configured.
        if (getArguments() != null) {
            url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // initWebView must run before loadUrl so the bridge and both clients are attached
            // before the first page starts.
            initWebView();
            webView.loadUrl(url);
        } else {
            dismiss();
        }
        return v;
    }

    public final void initWebView() {
        webView.clearFocus();
        WebSettings settings = webView.getSettings();

        // Registers the bridge whose showSource passes HTML from the page into parseElements; the
        // name given here is the one page script has to use.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));

        settings.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式：默认
        settings.setPluginState(WebSettings.PluginState.ON);//启用html5插件
        settings.setDisplayZoomControls(false);//隐藏缩放控制条
        settings.setUseWideViewPort(true);
        /**
         * 文件保存在哪里保存的是file，那么就无论怎么样都是file开头
         * ，所以方法setAllowFileAccess(true)的含义应该是：设置是否允许 WebView 使用 File 协议；
         * 如果是：项目工程下面的 asset 目录，用 file：///android_asset/ ，使用 file协议 的文件访问 android 文件系统 和 网络资源
         */
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setAllowContentAccess(true);//启用或禁止WebView访问内容URL。
        settings.setSupportZoom(true); //支持缩放
        settings.setAllowContentAccess(true); //是否可访问Content Provider的资源，默认值 true
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        //缩放操作
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); //缩放至屏幕的大小


        settings.setSavePassword(true); //保存密码
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100); //设置文本的缩放倍数，默认为 100
        settings.setDomStorageEnabled(true); //设置 DOM storage API 是否可用

        // 支持通过JS打开新窗口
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

        settings.setJavaScriptCanOpenWindowsAutomatically(false); //不允许js自动打开窗口
        settings.setLoadsImagesAutomatically(true); //自动加载图片

        ///设置应用程序缓存API是否可用
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());
        //设置数据库是否可用
        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).getPath());
        settings.setGeolocationEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // Before API 21 a CookieSyncManager instance has to exist before cookies are synced.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // This client sends every loaded resource URL to addUrl and filters navigation, so it
        // drives most of the collection.
        webView.setWebViewClient(new ParseAudioWebClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageTitle = title;
            }
        });
        // setupCookies applies the same cookie acceptance as the lines above.
        setupCookies(webView);
    }


    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            parseElements(html);
        }
    }

    public final void finishWithUrls() {
        AppSignature.trackThree(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + imgs);
        // Dismissing leads to onDestroy, where the timer is disposed.
        dismiss();
        // Subscribers receive the imgs list together with pageTitle.
        EventBus.getDefault().post(new LabeledList<String>(imgs, pageTitle));
    }

    public final void setupCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

    }

    /**
     * Selects elements with an XPath through Xsoup and, for each one, takes the absolute URL of
     * one attribute, falling back to a second attribute when the first gives an empty string;
     * absUrl yields empty when the attribute is missing or cannot be resolved.
     */
    public final void parseElements(String html) {
        // Closes the shared loading dialog once page source has arrived, whether or not anything
        // matches.
        LoadingDialog.dismissDialog();

        String xPath = StringDecoder.decode(new byte[]{}, new byte[]{});
        us.codecraft.xsoup.XElements p = Xsoup.select(html, xPath);
        ArrayList<Element> elements = p.getElements();
        // No matches leaves imgs unchanged; this path never calls finishWithUrls, so these
        // addresses are posted only when the timer or addUrl ends the dialog.
        if (elements != null && elements.size() > 0) {
            for (Element element : elements) {
                String url = element.absUrl(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (TextUtils.isEmpty(url)) {
                    url = element.absUrl(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                if (!TextUtils.isEmpty(url)) {
                    imgs.add(url);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Disposing stops the timer from calling finishWithUrls after the fragment is destroyed.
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

    /**
     * Only URLs accepted by CommonUtils.matchesSpecialPattern count, and the first new one ends
     * the dialog at once. Example: imgs is empty and the page loads matching URL A, so imgs
     * becomes [A] and [A] is posted; a second load of A is ignored.
     */
    public final void addUrl(String url) {
        if (!CommonUtils.matchesSpecialPattern(url)) return;
        if (!imgs.contains(url)) {
            imgs.add(url);
            finishWithUrls();
        }
    }


    /**
     * 音频解析 解析WebView
     */
    public class ParseAudioWebClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            // Called for every resource the page requests; addUrl does the filtering.
            super.onLoadResource(view, url);
            Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),
                    StringDecoder.decode(new byte[]{}, new byte[]{}) + view
                            + StringDecoder.decode(new byte[]{}, new byte[]{}) + url
                            + StringDecoder.decode(new byte[]{}, new byte[]{}));
            addUrl(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Issued after every finished page load, so whatever it triggers in the page repeats
            // on redirects and reloads.
            view.loadUrl(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means pages with certificate errors do not load, so nothing from them is
            // collected.
            handler.cancel();
        }

        //目的是：在网页加载过程中，发现url跳转的时候做相应的处理。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs starting with either prefix are consumed by returning true, so the WebView does
            // not navigate to them; all other URLs get default handling.
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same prefix rule as the String overload, for API 21 and above, where the WebView
            // passes a request object.
            if (!request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Both interception overloads defer to the default, so no response is replaced.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }
}
