/*
 * Shows a dialog with a WebView that opens a page built from the AliNative prefix plus the URL
 * argument, then keeps scrolling down it so more items load. The flow is onCreateView, then
 * initWebView, then loadUrl; onPageFinished starts the scroll loop, which scrolls one screen every
 * 800 ms and runs a script each time. The bridge method showSource gets page HTML, picks links and
 * IDs out of it, and posts both lists on EventBus. The loop ends when the item count has not grown
 * for more than four seconds; lastItemCount, lastTime, handler and scrollTask carry this state
 * between calls.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import app.model.api.KeyValueLists;
import app.StringDecoder;
import app.util.DisplayUtils;
import app.util.SecureHttpClient;
import app.util2.UiUtils;
import app.util2.ScreenUtil;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BatchKsFragment extends DialogFragment {
    public WebView webView;
    public String url;

    /**
     * Bound to the looper of the thread that builds the fragment; scrollTask is posted and removed
     * only through this handler.
     */
    public Handler handler = new Handler();
    public Runnable scrollTask;
    public Disposable disposable;
    /**
     * The -1 starting values make the first showSource call always look like growth. Any list
     * size, even 0, is greater than -1, so the first call records its count and time.
     */
    public long lastTime = -1;
    public int lastItemCount = -1;

    /**
     * Before Lollipop, CookieSyncManager must exist before cookies can sync. From Lollipop on,
     * third-party cookies must be switched on for each WebView, so the view is passed in.
     */
    public final void setupCookies(WebView webView) {

        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    public final void initWebView() {
        WebView webView = this.webView;
        webView.clearFocus();
        WebSettings webSettings = webView.getSettings();

        webView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        webSettings.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // -1 is WebSettings.LOAD_DEFAULT: use the cache when valid, else the network.
        webSettings.setCacheMode(-1);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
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
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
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
        String appCachePath = APP.context.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);

        webSettings.setDatabaseEnabled(true);

        String dir = APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(false);
        setupCookies(webView);

        // The user agent is the same clientKey that BatchKsFragment2 sends with its HTTP calls, so
        // both ways of fetching present one client string.
        webView.getSettings().setUserAgentString(SecureHttpClient.clientKey);
        webView.setWebViewClient(new BatchWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }
        });

        // Called a second time after the clients are set; the first call at the top has the same
        // effect.
        setupCookies(webView);
    }

    public final void startAutoScroll() {
        // onPageFinished can fire more than once per dialog. Removing the old task first keeps the
        // scroll loops from stacking.
        handler.removeCallbacks(scrollTask);
        scrollTask = new Runnable() {
            @Override
            public void run() {

                webView.scrollBy(0, DisplayUtils.getScreenHeight(APP.context));

                // The task reposts itself before the script runs, so the loop keeps going every
                // 800 ms until removeCallbacks is called in showSource or onDestroy.
                handler.postDelayed(this, 800);
                webView.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}), s -> {
                });
            }
        };
        // The first tick waits 200 ms after the page finishes; after that, each tick is 800 ms
        // apart.
        handler.postDelayed(scrollTask, 200);
    }

    /**
     * Called from shouldInterceptRequest only on API 21 and up, because WebResourceRequest needs
     * that level; it leaves requests as they are.
     */
    public final void onInterceptRequest(WebResourceRequest request) {
        // Intercepted requests are not inspected.
    }

    public class BatchWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished load restarts the scroll loop from its first 200 ms delay.
            startAutoScroll();
        }

        @Override
        @RequiresApi(api = 21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            {
                if (!request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    // Returning true cancels the navigation, so the WebView only follows links
                    // that start with the decoded prefix. Only the API 21 request form is
                    // overridden.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                onInterceptRequest(request);
            }
            // The super call returns no response, so the WebView loads every request itself.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page load when its certificate fails.
            handler.cancel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); 	//除去标题
        getDialog().setCanceledOnTouchOutside(false); //触摸dialog之外的地方，不会消失


        View view = inflater.inflate(R.layout.fragment_batch_other, container, false);
        webView = view.findViewById(R.id.webview);
        // Without arguments there is no URL to open, so the dialog closes at once.
        if (getArguments() != null) {
            url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

            url = new AliNative().getStr().trim() + url;
            initWebView();
            webView.loadUrl(url);
        } else {
            dismiss();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && scrollTask != null) {
            handler.removeCallbacks(scrollTask);
        }

        if (disposable != null) disposable.dispose();

        if (webView != null) webView.stopLoading();
        // stopLoading comes first, so no load is still running while caches and history are
        // cleared; destroy comes last, after which the WebView must not be used.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

        webView.destroy();
    }

    /**
     * Registered by initWebView under a decoded name, so page scripts can call its annotated
     * methods.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {

            List<String> list = us.codecraft.xsoup.Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
            List<String> videoIds = new ArrayList<>();
            if (list != null && list.size() > 0) {
                for (String k : list) {
                    // Each link is parsed as a URI. Only a query value that contains the decoded
                    // marker is kept, cut just before the marker's first place.
                    String videoId = Uri.parse(k).getQueryParameter(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (videoId != null && videoId.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        videoIds.add(videoId.substring(0, videoId.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{}))));
                    }
                }
            }
            KeyValueLists keyValueList = new KeyValueLists();
            // keys holds every link found and values holds only the IDs that matched, so the two
            // lists can differ in length.
            keyValueList.keys = list;
            keyValueList.values = videoIds;
            EventBus.getDefault().post(keyValueList);

            // Stop once the item count has not grown for more than four seconds.
            long now = System.currentTimeMillis();
            // Example: the counts run 12, then 12 again 2 s later (no change), then 12 after 5 s.
            // That last call passes the four-second test, so scrolling stops and the dialog
            // closes. A count that drops hits neither branch.
            if (list.size() == lastItemCount && now - lastTime > 4 * 1000) {
                if (scrollTask != null && handler != null) {
                    handler.removeCallbacks(scrollTask);
                }
                UiUtils.showShortToast(list.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
                dismiss();
            } else if (list.size() > lastItemCount) {
                lastTime = now;
                lastItemCount = list.size();
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + list.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Point point = ScreenUtil.getRealScreenSize(APP.context);
        // The dialog takes the full width and half the height of the real screen. It is set here
        // because the dialog window exists only after it starts.
        getDialog().getWindow().setLayout(point.x, point.y / 2);

    }

    public static final String tagName = StringDecoder.decode(new byte[]{}, new byte[]{});
}
