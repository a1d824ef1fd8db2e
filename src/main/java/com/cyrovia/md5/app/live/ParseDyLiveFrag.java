/*
 * Loads a page in a dialog's WebView, records matching outgoing request URLs into urlList, and
 * once a page finishes loading, runs a script every 250 ms until a result arrives or the tick
 * limit is reached. The tick's result callback is empty, so data comes back only through the
 * InJavaScriptLocalObj bridge: showSource selects part of the page source, URL-decodes it, walks a
 * nested JSON path to two stream objects, turns them into SimpleEntity lists, dismisses the dialog
 * and posts a ParseLiveEvent. The calls must run in the order onCreateView gives them: initViews
 * (which builds the WebView) before initListener and initData (which loads the URL). urlList,
 * title and timerDisposable are shared between the WebView callbacks and the bridge.
 */
package com.cyrovia.md5.app.live;

import app.StringDecoder;
import app.util.SecureHttpClient;
import app.util2.AppSignature;
import app.util2.CommonUtils;
import app.util2.ScreenUtil;
import app.util2.UrlUtils;

import android.content.Context;
import android.graphics.Point;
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
import android.widget.CheckBox;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.m3u8.event.ParseLiveEvent;
import com.cyrovia.md5.model.dao.entity.SimpleEntity;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import us.codecraft.xsoup.Xsoup;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ParseDyLiveFrag extends DialogFragment {
    public static final String logTag = StringDecoder.decrypt(new byte[]{}, new byte[]{});
    public WebView webView;
    public View rootView;
    public CheckBox checkBox;
    /**
     * Set from onReceivedTitle and copied into the posted event; it stays null if the page never
     * reports a title.
     */
    public String title;
    public Disposable disposable;

    public String url;
    /**
     * Non-null while a poll is running; onPageFinished starts a new poll only when this is null,
     * and showSource clears it after stopping.
     */
    public Disposable timerDisposable;
    /**
     * Recorded request URLs in arrival order without duplicates; only the first one is sent in the
     * event.
     */
    public ArrayList<String> urlList = new ArrayList<>();


    /**
     * A URL passing isIdentityNumber whose marker appears after position 0 is cut at the marker
     * and matched against a pattern; the first match replaces the URL only if it passes
     * isIdentityNumber too. Otherwise the URL is kept as given. The result is added only if it is
     * not already in the list.
     */
    public final void addUrl(String url, List<String> urlList) {
        if (CommonUtils.isIdentityNumber(url) && url.indexOf(StringDecoder.decrypt(new byte[]{}, new byte[]{})) > 0) {
            String subUrl = url.substring(url.indexOf(StringDecoder.decrypt(new byte[]{}, new byte[]{})));

            Pattern pattern = Pattern.compile(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
            Matcher matcher = pattern.matcher(subUrl);
            if (matcher.find()) {
                String hosUrl = matcher.group();
                if (CommonUtils.isIdentityNumber(hosUrl)) {
                    url = hosUrl;
                }
            }
        }
        if (!urlList.contains(url)) {
            urlList.add(url);
        }
    }


    /**
     * initData reads the URL back from these arguments, so create the fragment through this method
     * rather than the constructor.
     */
    public static ParseDyLiveFrag newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decrypt(new byte[]{}, new byte[]{}), url);
        ParseDyLiveFrag parseDyLiveFrag = new ParseDyLiveFrag();
        parseDyLiveFrag.setArguments(args);
        return parseDyLiveFrag;
    }


    /**
     * The checkbox state defaults to true when nothing is stored; initListener writes every later
     * change back.
     */
    public final void initData() {
        boolean isCheck = (Boolean) SPUtil.get(StringDecoder.decrypt(new byte[]{}, new byte[]{}), true);
        checkBox.setChecked(isCheck);
        url = getArguments().getString(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
        loadUrl(url);
        // Loading has already started here; only the switch row is hidden when the URL fails
        // isUrlPattern.
        if (!UrlUtils.isUrlPattern(url)) {
            rootView.findViewById(R.id.switchLl).setVisibility(View.GONE);
        }
    }


    public final void initListener() {
        rootView.findViewById(R.id.closeIv).setOnClickListener(view -> dismiss());
        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            SPUtil.put(StringDecoder.decrypt(new byte[]{}, new byte[]{}), checked);
        });
    }

    /**
     * Compares case-insensitively against four fixed keys and returns the matching label; any
     * other key, including an empty one, is returned unchanged.
     */
    public final String mapDefinition(String key) {
        if (key.equalsIgnoreCase(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decrypt(new byte[]{}, new byte[]{});
        }
        if (key.equalsIgnoreCase(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decrypt(new byte[]{}, new byte[]{});
        }
        if (key.equalsIgnoreCase(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decrypt(new byte[]{}, new byte[]{});
        }
        if (key.equalsIgnoreCase(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            return StringDecoder.decrypt(new byte[]{}, new byte[]{});
        }
        return key;
    }


    /**
     * Below Lollipop, CookieSyncManager must exist before cookies are used; third-party cookies
     * can only be enabled from Lollipop on, where that method was added.
     */
    public final void enableCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Must run before initListener and initData, which use rootView, checkBox and webView.
     */
    public final void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_parse_video, container, false);
        webView = rootView.findViewById(R.id.webview);
        checkBox = rootView.findViewById(R.id.checkbox);

        setupWebView();
    }


    public final void setupWebView() {
        WebView view = webView;
        view.clearFocus();
        WebSettings webSettings = view.getSettings();

        // Registers the bridge whose showSource method page scripts can call; without it the
        // polling script has nowhere to send its result.
        view.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decrypt(new byte[]{}, new byte[]{}));
        webSettings.setDefaultTextEncodingName(StringDecoder.decrypt(new byte[]{}, new byte[]{}));

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);

        webSettings.setAllowContentAccess(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        String appCachePath = APP.context.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);

        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(APP.context.getDir(StringDecoder.decrypt(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath());

        webSettings.setGeolocationEnabled(true);
        // Network images are blocked, so pages load without fetching their pictures.
        webSettings.setBlockNetworkImage(true);

        CookieManager cookieManager = CookieManager.getInstance();
        int version = android.os.Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(view, true);
        }


        // Every request from this WebView carries SecureHttpClient.clientToken as its user agent.
        String userAgent = SecureHttpClient.clientToken;
        view.getSettings().setUserAgentString(userAgent);
        // PageWebViewClient handles request recording, navigation filtering and polling; the
        // chrome client only captures the page title.
        view.setWebViewClient(new PageWebViewClient());
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String stringTitle) {
                super.onReceivedTitle(view, stringTitle);
                title = stringTitle;
            }
        });

        enableCookies(webView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is shown, so it is set
        // before the views are built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        initViews(inflater, container);
        initListener();
        initData();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this field is disposed here; a poll still running is not stopped in this method.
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
        Point point = ScreenUtil.getRealScreenSize(APP.context);
        // Full screen width and half its height; a 1080x2340 screen gives a 1080x1170 dialog.
        getDialog().getWindow().setLayout(point.x, point.y / 2);
    }

    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Ignores URLs without a fixed prefix, logs the URL with whether one request header is
     * present, then stores it when either CommonUtils check accepts it.
     */
    public final void recordRequest(WebResourceRequest request) {
        String destStr = request.getUrl().toString();
        if (!destStr.startsWith(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
            return;
        }
        boolean emptyHeader = TextUtils.isEmpty(request.getRequestHeaders().get(StringDecoder.decrypt(new byte[]{}, new byte[]{})));
        AppSignature.trackFour(logTag, StringDecoder.decrypt(new byte[]{}, new byte[]{}) + destStr + StringDecoder.decrypt(new byte[]{}, new byte[]{}) + !emptyHeader);
        boolean isLiveHost = CommonUtils.isIdentityNumber(destStr) || CommonUtils.isMobileNumber(destStr);
        if (isLiveHost) {
            addUrl(destStr, urlList);
        }
    }

    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Poll the page every 250 ms until its source carries the stream data
            if (timerDisposable == null) {
                Observable.interval(250L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> bindTimer(disposable))
                        .subscribe(count -> onTimerTick(webView, count), throwable -> {
                            throwable.printStackTrace();
                        });
            }

        }

        /**
         * Interval counts start at 0, so count 50 arrives on the 51st tick, about 12.75 s after
         * subscribing. That tick still runs the script once before the poll ends. timerDisposable
         * is not cleared here, so no later page load restarts polling.
         */
        private void onTimerTick(WebView webView, Long count) throws Exception {
            Log.w(StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringDecoder.decrypt(new byte[]{}, new byte[]{}) + count);
            if (count >= 50 && timerDisposable != null) {
                timerDisposable.dispose();
            }
            webView.evaluateJavascript(StringDecoder.decrypt(new byte[]{}, new byte[]{}), value -> {
            });
        }

        private void bindTimer(Disposable disposable) throws Exception {
            timerDisposable = disposable;
        }

        /**
         * Cancelling the handler stops loading any page whose certificate fails.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordRequest(request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean intercept = request.getUrl().toString().startsWith(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
            if (intercept || request.getUrl().toString().startsWith(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean intercept = url.startsWith(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
            if (intercept || url.startsWith(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public final class InJavaScriptLocalObj {
        // Receives the page source, extracts the stream lists and posts them as an event
        @JavascriptInterface
        public void showSource(String html) {
            html = Xsoup.select(html, StringDecoder.decrypt(new byte[]{}, new byte[]{})).get();
            if (!TextUtils.isEmpty(html) && html.length() > 100 && timerDisposable != null) {
                timerDisposable.dispose();
                timerDisposable = null;


                List<SimpleEntity> flvList = null;
                List<SimpleEntity> m3U8List = null;
                try {
                    String decodeRawJson = URLDecoder.decode(html, StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                    JSONObject jsonObject = new JSONObject(decodeRawJson);
                    // optJSONObject returns null for a missing level and the next call then
                    // throws; the catch only prints the error, and since polling has already
                    // stopped, nothing retries.
                    JSONObject dataObject = jsonObject.optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}))
                            .optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}))
                            .optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}))
                            .optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}))
                            .optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}))
                            .optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                    // The first object fills the list sent as flvList and the second fills
                    // m3u8List; either list stays null when its object is absent or empty.
                    JSONObject streamDataObject = dataObject.optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                    JSONObject obsDataObject = dataObject.optJSONObject(StringDecoder.decrypt(new byte[]{}, new byte[]{}));

                    if (streamDataObject != null && streamDataObject.length() > 0) {
                        flvList = new ArrayList<>();
                        Iterator<String> keyIterator = streamDataObject.keys();
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            // Each key becomes a definition label through mapDefinition, and its
                            // value is read as a string; a missing value becomes "" under
                            // optString.
                            flvList.add(new SimpleEntity(mapDefinition(key), streamDataObject.optString(key)));
                        }
                    }

                    if (obsDataObject != null && obsDataObject.length() > 0) {
                        m3U8List = new ArrayList<>();
                        Iterator<String> keyIterator = obsDataObject.keys();
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            m3U8List.add(new SimpleEntity(mapDefinition(key), obsDataObject.optString(key)));
                        }
                    }
                    dismiss();

                    // The first recorded URL is sent, or an empty string when no request was
                    // recorded.
                    String parseUrl = urlList.size() > 0 ? urlList.get(0) : "";

                    ParseLiveEvent parseLiveEvent = new ParseLiveEvent(parseUrl, title);
                    parseLiveEvent.flvList = flvList;
                    parseLiveEvent.m3u8List = m3U8List;
                    EventBus.getDefault().post(parseLiveEvent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }


}
