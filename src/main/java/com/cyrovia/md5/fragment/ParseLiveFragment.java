/*
 * Shows a half-screen dialog whose WebView loads the URL passed to newInstance and watches the
 * page's sub-resource requests for a video address. LiveWebClient hands each request to the main
 * thread, where interceptRequest filters it, normalises it through addUrl and ends the dialog on
 * the first accepted URL. A 23-second RxJava timer started from initData ends the dialog anyway.
 * finishWithResult dismisses and, when videoUrls is not empty, posts a ParseLiveEvent with the
 * first URL and the latest page title. onCreateView must run initViews before initListener and
 * initData, because both use the views it finds.
 */
package com.cyrovia.md5.fragment;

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
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import app.StringDecoder;
import app.util2.CommonUtils;
import app.util2.AppSignature;
import app.util2.ScreenUtil;
import app.util2.UrlUtils;
import app.util.SecureHttpClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.m3u8.event.ParseLiveEvent;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseLiveFragment extends DialogFragment {
    /**
     * Used as the tag for the AppSignature tracking calls in finishWithResult and
     * interceptRequest.
     */
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Addresses gathered by addUrl. Only index 0 is ever reported, and interceptRequest stops
     * adding once the list is not empty.
     */
    public ArrayList<String> videoUrls = new ArrayList<>();
    public WebView webView;
    /**
     * Holds the timer subscription so onDestroy can cancel it. Without that, the timer could still
     * call finishWithResult on a destroyed dialog.
     */
    public Disposable disposable;
    public String url;
    public CheckBox checkBox;
    public View rootView;
    /**
     * Overwritten by the chrome client on every title change. Whatever it holds when
     * finishWithResult runs goes into the event, and that is null if no title has arrived yet.
     */
    public String pageTitle;

    /**
     * The URL is stored under a decoded key, and initData reads it back with its own decoded key,
     * so the two keys must stay equal.
     */
    public static ParseLiveFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        final ParseLiveFragment fragment = new ParseLiveFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * If the url passes isIdentityNumber and contains the decoded keyword past index 0, the text
     * from the keyword onward is searched with a decoded regex. The first match replaces the url
     * only when it also passes isIdentityNumber; otherwise the url is kept as given. The result is
     * appended only if it is not already in the list, so duplicates are dropped.
     */
    public final void addUrl(String url, List<String> urls) {
        String keyWord = StringDecoder.decode(new byte[]{}, new byte[]{});
        if (CommonUtils.isIdentityNumber(url)) {
            // Requiring more than 0 means a keyword at index 0 is not handled here, and a missing
            // keyword (-1) also skips the block.
            if (url.indexOf(keyWord) > 0) {
                String finalUrl = url.substring(url.indexOf(keyWord));
                String pattern = StringDecoder.decode(new byte[]{}, new byte[]{});
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(finalUrl);
                if (m.find()) {
                    String match = m.group();
                    if (CommonUtils.isIdentityNumber(match)) {
                        url = match;
                    }
                }
            }
        }

        if (!urls.contains(url)) {
            urls.add(url);
        }

    }

    /**
     * Both the timer and interceptRequest can reach this. The dialog is dismissed first, and the
     * event is posted only when a URL was found, so a timeout with nothing found just closes the
     * dialog.
     */
    public final void finishWithResult() {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + videoUrls);

        dismiss();

        if (videoUrls.size() > 0) {
            EventBus.getDefault().post(new ParseLiveEvent(videoUrls.get(0), pageTitle));
        }
    }

    /**
     * Before Lollipop, CookieSyncManager is created before cookies are used; from Lollipop on,
     * third-party cookies are also accepted for this WebView.
     */
    public final void enableCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    public final void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_parse_video, container, false);
        webView = rootView.findViewById(R.id.webview);
        checkBox = rootView.findViewById(R.id.checkbox);
        setupWebView();
    }

    /**
     * Configures the WebView, then installs LiveWebClient for request watching and a chrome client
     * that records page titles. The cookie steps repeat what enableCookies does, and enableCookies
     * is also called at the end.
     */
    public final void setupWebView() {
        webView.clearFocus();
        WebSettings webSetting = webView.getSettings();
        webSetting.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{})); //设置编码格式
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setDisplayZoomControls(false); //隐藏缩放按钮
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowFileAccess(true);  //设置可以访问文件
        webSetting.setAllowContentAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(true); //显示缩放按钮(wap网页不支持)
        webSetting.setUseWideViewPort(true); //支持双击缩放(wap网页不支持)
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);   //保存表单数据
        webSetting.setJavaScriptEnabled(true);
        webSetting.setTextZoom(100);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }
        //不自动打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);

        webSetting.setLoadsImagesAutomatically(true); //设置自动加载图片
        webSetting.setAppCacheEnabled(true);  //设置应用缓存
        webSetting.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());

        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationDatabasePath(APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).getPath());
        webSetting.setGeolocationEnabled(true);
        // Network images are blocked while the page is watched, so image requests are not fetched
        // from the network.
        webSetting.setBlockNetworkImage(true);

        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // The page is given the same user agent string as SecureHttpClient.USER_AGENT.
        webView.getSettings().setUserAgentString(SecureHttpClient.USER_AGENT);

        webView.setWebViewClient(new LiveWebClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageTitle = title;
            }
        });

        enableCookies(webView);
    }

    /**
     * Restores the checkbox from SPUtil, with a default of true, then reads the URL argument and
     * starts loading it. The switch row is hidden when UrlUtils.isUrlPattern rejects the URL. The
     * timeout starts only after loading begins. Arguments are expected to be set, as newInstance
     * does.
     */
    public final void initData() {

        boolean reqCheck = (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        checkBox.setChecked(reqCheck);

        url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

        loadPage(url);

        if (!UrlUtils.isUrlPattern(url)) {
            rootView.findViewById(R.id.switchLl).setVisibility(View.GONE);
        }
        startTimer();
    }

    public final void initListener() {

        rootView.findViewById(R.id.closeIv).setOnClickListener(v -> dismiss());

        // Each change is saved under the decoded key that initData reads, so the choice survives
        // the next dialog.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> SPUtil.put(
                StringDecoder.decode(new byte[]{}, new byte[]{}), isChecked));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before any content is set. Outside touches do not
        // cancel the dialog, so it ends only through closeIv, a match or the timer.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        initViews(inflater, container);
        initListener();
        initData();
        return rootView;
    }

    /**
     * Disposes the timer so it cannot fire after destruction, then stops the WebView, clears its
     * cache, history and form data, and destroys it.
     */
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

        //手动设置弹窗大小
        Point screenSize = ScreenUtil.getRealScreenSize(APP.context);

        Window window = getDialog().getWindow();
        // Uses the full real screen width and half its height; for example, a 1080×2400 screen
        // gives a 1080×1200 dialog. This runs on every resume.
        window.setLayout(screenSize.x,
                screenSize.y / 2);

    }

    public final void loadPage(String url) {
        webView.loadUrl(url);
    }

    /**
     * Navigation to either of two decoded prefixes is blocked by returning true, and the WebView
     * handles every other load. Every sub-request is passed to interceptRequest and the response
     * is left unchanged.
     */
    public class LiveWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The request is posted to the view so interceptRequest runs on the UI thread,
                // where videoUrls is changed and dismiss is called. The Lollipop check guards the
                // WebResourceRequest methods used there.
                view.post(() -> interceptRequest(request));
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // On any SSL error the load is cancelled rather than continued.
            sslErrorHandler.cancel();
        }

    }

    /**
     * Ignores URLs without the decoded prefix. For the rest, it tracks the URL and whether a
     * decoded request header is present and non-empty.
     */
    public final void interceptRequest(WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return;
        }
        Map<String, String> header = request.getRequestHeaders();
        boolean empty = TextUtils.isEmpty(header.get(StringDecoder.decode(new byte[]{}, new byte[]{})));
        AppSignature.trackTwo(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + url + StringDecoder.decode(new byte[]{}, new byte[]{}) + !empty);

        // The isEmpty test lets only the first qualifying request finish the dialog; requests
        // already queued behind it are then ignored.
        if (videoUrls.isEmpty() && (CommonUtils.isIdentityNumber(url) || CommonUtils.isMobileNumber(url))) {
            addUrl(url, videoUrls);
            finishWithResult();
        }
    }

    // Finishes with whatever was collected once the timeout elapses
    public final void startTimer() {
        // doOnSubscribe stores the Disposable before the timer can fire, so onDestroy can always
        // cancel it. The emission is observed on the main thread because finishWithResult
        // dismisses the dialog.
        Observable.timer(23, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::setDisposable).subscribe(this::onTimerNext,
                Throwable::printStackTrace);
    }

    private void setDisposable(Disposable disposable) throws Exception {
        this.disposable = disposable;
    }

    private void onTimerNext(Object o) throws Exception {
        finishWithResult();
    }
}
