/*
 * Loads a page in a half-height dialog WebView and watches its outgoing requests for stream
 * addresses, gathering them into a ParseLiveEvent that is posted on the EventBus before the dialog
 * closes. LiveWebViewClient passes each request to interceptRequest, which records a match and
 * then runs a script through fetchSource. Page scripts can send HTML back to
 * InJavaScriptLocalObj.showSource, which decides whether the collected list is complete or whether
 * one more source element should be triggered by script. Across these threads they share
 * foundUrls, liveEvent, sourceTitle and title.
 */
package com.cyrovia.md5.app.live;

import app.util.SecureHttpClient;
import app.StringDecoder;
import app.util2.CommonUtils;
import app.util2.ScreenUtil;
import app.util2.UrlUtils;

import android.content.Context;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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
import android.webkit.WebStorage;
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
import org.jsoup.nodes.Element;

import us.codecraft.xsoup.Xsoup;

import java.util.ArrayList;
import java.util.List;

public class ParseKsLiveFrag extends DialogFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Matched request URLs in the order first seen, kept free of repeats by addUnique; showSource
     * reads its last entry as the URL of the first source.
     */
    public ArrayList<String> foundUrls = new ArrayList<>();
    /**
     * Filled in step by step: liveUrl and title from the first match, then flvList with one entry
     * per source, and posted when showSource finishes.
     */
    public ParseLiveEvent liveEvent = new ParseLiveEvent("", "");
    public String url;
    public String title;
    public View rootView;
    public CheckBox checkBox;
    public WebView webView;
    public Disposable disposable;
    public Disposable subscription;
    /**
     * Title of the source element most recently triggered from showSource; it is set on the UI
     * thread and read in interceptRequest to label the next match.
     */
    public String sourceTitle;

    /**
     * Keeps the Disposable from the latest fetchSource run, so each new run replaces the one
     * before.
     */
    private void setSubscription(final Disposable _sub) {
        subscription = _sub;
    }

    /**
     * The source argument is not used; the script comes from its own decoded string, and the
     * callback ignores whatever the script returns.
     */
    private void evaluateSource(final String source) {
        String js = StringDecoder.decode(new byte[]{}, new byte[]{});
        webView.evaluateJavascript(js, s -> {

        });
    }

    /**
     * Stores the page address in the arguments under the same key that initData reads it back
     * with.
     */
    public static ParseKsLiveFrag newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        ParseKsLiveFrag fragment = new ParseKsLiveFrag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A linear contains check, so each call is O(n) in the size of the list; a repeated value
     * leaves the list unchanged.
     */
    public final void addUnique(String newVal, List<String> list) {
        if (!list.contains(newVal)) {
            list.add(newVal);
        }
    }

    /**
     * The emitted value is produced right away; the io scheduler and main-thread observer only
     * move the evaluateJavascript call onto the UI thread, where WebView calls have to be made.
     */
    public final void fetchSource() {
        Observable.just(StringDecoder.decode(new byte[]{}, new byte[]{})).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> setSubscription(subscription))
                .subscribe(source -> evaluateSource(source), throwable -> throwable.printStackTrace());
    }

    /**
     * Starts each session with an empty cookie store while still letting cookies, including
     * third-party ones from Lollipop on, be set.
     */
    public final void setupCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Removal runs asynchronously and its result is ignored, so cookies written by a page load
        // that starts at once might race with it.
        cookieManager.removeAllCookies(value -> {

        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }

        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Expects the arguments written by newInstance and a rootView already inflated, because it
     * touches checkBox, webView and the switch row.
     */
    public final void initData() {
        // With no saved value the box starts checked.
        boolean checked = (Boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), Boolean.TRUE);
        checkBox.setChecked(checked);

        url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        loadUrl(url);
        // The switch row is shown only for input that UrlUtils accepts as a URL pattern; loading
        // is started in either case.
        if(!UrlUtils.isUrlPattern(url)){
            rootView.findViewById(R.id.switchLl).setVisibility(View.GONE);
        }
    }

    public final void initListener() {
        rootView.findViewById(R.id.closeIv).setOnClickListener(v -> {
            dismiss();
        });

        // Each change of the box is saved at once under the same key initData reads.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), isChecked);
        });
    }

    /**
     * setupWebView has to run after webView is found and before initData loads a page, so the
     * clients and the script interface are in place for the first request.
     */
    public final void inflateView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_parse_video, container, false);
        webView = rootView.findViewById(R.id.webview);
        checkBox = rootView.findViewById(R.id.checkbox);
        setupWebView();
    }

    public final void setupWebView() {
        WebView wv = webView;
        wv.clearFocus();
        WebSettings webSettings = wv.getSettings();

        // Registers showSource so scripts in the page can call it under the decoded name; such
        // calls arrive on a WebView background thread and not the UI thread.
        wv.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        webSettings.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));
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
        /*
         * 设置与Js交互的权限
         */
        webSettings.setJavaScriptEnabled(true);

        webSettings.setTextZoom(100);

        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportMultipleWindows(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.LOAD_NORMAL);
        }

        if (android.os.Build.VERSION.SDK_INT >= 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());
        // SQL数据库使能
        webSettings.setDatabaseEnabled(true);

        webSettings.setGeolocationDatabasePath(APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath());

        // 地理定位使能与许可
        webSettings.setGeolocationEnabled(true);

        // Images are not fetched over the network, so image requests should not reach
        // interceptRequest.
        webSettings.setBlockNetworkImage(true);

        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }


        // Cookie使能
        cookieManager.setAcceptCookie(true);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(wv, true);
        }

        // Every request the WebView makes carries SecureHttpClient.clientToken as its user agent.
        wv.getSettings().setUserAgentString(SecureHttpClient.clientToken);

        wv.setWebViewClient(new LiveWebViewClient());

        // Keeps the latest page title so interceptRequest can copy it into the event; it stays
        // null if the first match comes in before any title.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView v, String t) {
                super.onReceivedTitle(v, t);
                title = t;
            }
        });

        // Repeats the cookie-accept steps above and also clears existing cookies, so every new
        // view begins with none.
        setupCookies(webView);
    }

    /**
     * Order matters: the dialog window is configured first, then the views are built, the
     * listeners attached, and only then is the page loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        inflateView(inflater, container);
        initListener();
        initData();
        return rootView;
    }

    /**
     * The clearing steps run after the WebView has stopped, so no data from this session is left
     * behind for the next dialog.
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
        APP.context.deleteDatabase(StringDecoder.decode(new byte[]{}, new byte[]{}));
        APP.context.deleteDatabase(StringDecoder.decode(new byte[]{}, new byte[]{}));
        WebStorage.getInstance().deleteAllData();
        // destroy comes last because every call above still needs a live WebView.
        webView.destroy();
    }

    /**
     * Sets the dialog to the full real screen width and half its height, so a 1080 by 2340 screen
     * gives a 1080 by 1170 window; integer division drops any odd pixel.
     */
    @Override
    public void onResume() {
        super.onResume();
        Point point = ScreenUtil.getRealScreenSize(APP.context);
        getDialog().getWindow().setLayout(point.x, point.y/2);
    }

    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Sends request interception to interceptRequest and keeps links with either of two decoded
     * prefixes from being loaded.
     */
    public class LiveWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Stops the load on any certificate error rather than going on.
            handler.cancel();
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Only from Lollipop on does the request object carry the URL that interceptRequest
            // reads; the default response is still returned, so the page loads as usual.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                interceptRequest(request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Returning true consumes a URL that starts with either prefix, so the WebView never
         * navigates to it; any other URL gets the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        /**
         * Applies the same prefix rule for the request-based callback that newer API levels use.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && !url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            return true;
        }
    }

    /**
     * Runs on the WebView's request thread; a request counts only when it starts with the decoded
     * prefix and also passes CommonUtils.isMobileNumber.
     */
    public final void interceptRequest(WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return;
        }
        if (CommonUtils.isMobileNumber(url)) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + url
                    + StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The first match becomes the main live URL and takes the page title known at that
            // moment.
            if (foundUrls.isEmpty()) {
                liveEvent.liveUrl = url;
                liveEvent.title = title;
            } else if (liveEvent.flvList != null && sourceTitle!=null) {
                liveEvent.flvList.add(new SimpleEntity(sourceTitle, url));
            }
            // This runs after the flvList step, so a URL seen again can still be added to flvList
            // while foundUrls keeps one copy.
            addUnique(url, foundUrls);
            // Every match starts a new script run, which can lead the page to report back to
            // showSource.
            fetchSource();
        }
    }

    /**
     * The object exposed to page scripts in setupWebView; its method is reached from JavaScript
     * and not from Java code shown here.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Element element = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .getElements().first();
            ArrayList<Element> hrefs = element == null ? null : Xsoup.select(element, StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .getElements();
            if (hrefs != null && hrefs.size() != 0) {
                if (liveEvent.flvList == null) {
                    liveEvent.flvList = new ArrayList<>();
                }
                // On the first pass the container's own title labels the latest found URL, so the
                // source already playing is counted as entry one.
                if (liveEvent.flvList.size() == 0) {
                    String firstTitle = Xsoup.select(element, StringDecoder.decode(new byte[]{}, new byte[]{}))
                            .get();
                    Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{}) + firstTitle
                            + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    SimpleEntity entity = new SimpleEntity(firstTitle, foundUrls.get(foundUrls.size() - 1));
                    liveEvent.flvList.add(entity);
                }
                // Done once there are as many entries as links: with three links the first pass
                // gives one entry and triggers a second source, a match during that source brings
                // the count to two, and a third source brings it to three, which posts.
                if (liveEvent.flvList.size() >= hrefs.size()) {
                    EventBus.getDefault().post(liveEvent);
                    dismiss();
                    return;
                }
                List<String> titles = new ArrayList<>();
                for (SimpleEntity entity : liveEvent.flvList) {
                    titles.add(entity.getTitle());
                }
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        StringDecoder.decode(new byte[]{}, new byte[]{}) + hrefs.size()
                        + StringDecoder.decode(new byte[]{}, new byte[]{}) + titles
                        + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Picks the first link whose trimmed text is not yet a title in flvList; break
                // makes sure only one source is triggered per call.
                for (Element e : hrefs) {
                    final String title = e.text().trim();
                    if (!titles.contains(title)) {
                        final String href = e.cssSelector();
                        Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                StringDecoder.decode(new byte[]{}, new byte[]{}) + href
                                + StringDecoder.decode(new byte[]{}, new byte[]{}));
                        // sourceTitle and the script call are handled on the UI thread, because
                        // this method runs on the JavaScript bridge thread; the CSS selector picks
                        // out the chosen element in the script.
                        getActivity().runOnUiThread(() -> {
                            sourceTitle = title;
                            webView.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}) + href
                                    + StringDecoder.decode(new byte[]{}, new byte[]{}), value -> {
                            });
                        });

                        break;
                    }
                }

            } else {
                // 完成
                EventBus.getDefault().post(liveEvent);
                // Also reached when the page has no source container, in which case the event
                // holds only the first match, if there was one.
                dismiss();
            }
        }
    }

}
