/*
 * Shows a dialog whose WebView loads a page and watches every request that page makes, looking for
 * one data URL. On API 21+ each request URL goes from HuoShanWebClient.shouldInterceptRequest
 * through dispatchUrl to parseShareUrl. When a URL contains the decoded marker, loading stops and
 * that URL is fetched on an IO thread. Its JSON is read into an SvInfo, which is posted on
 * EventBus on the main thread, and then the dialog closes. The fetch's Disposable is kept in a
 * field so onDestroy can cancel a result that has not yet arrived.
 */
package com.cyrovia.md5.app.parse.shortvideo.plat;

import app.util.SecureHttpClient;
import app.StringDecoder;
import app.util2.HttpUtils;
import app.util2.ScreenUtil;

import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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

import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class HuoShanFragment extends DialogFragment {
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Full address loaded in onCreateView: the trimmed string from AliNative followed by the
     * argument passed to newInstance.
     */
    public String url;
    public WebView webView;
    /**
     * Holds only the latest fetch, because each matching request starts its own chain and
     * setSubscription overwrites this field.
     */
    public Disposable subscription;

    /**
     * Runs on the UI thread, posted there from parseShareUrl, because WebView methods must be
     * called on that thread.
     */
    private void stopWebLoading() {
        if (this.webView != null) {
            webView.stopLoading();
        }
    }


    /**
     * The argument is stored under the same decoded key that onCreateView reads back, so the two
     * keys must stay identical.
     */
    public static HuoShanFragment newInstance(String param1) {
        HuoShanFragment fragment = new HuoShanFragment();
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), param1);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Below Lollipop a CookieSyncManager has to exist before cookies are used. On 21+ third-party
     * cookies are off by default, so they are enabled for this WebView.
     */
    public final void configureCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Expects webView to be assigned already, so onCreateView calls it only after findViewById and
     * before loadUrl.
     */
    public final void configureWebView() {
        WebView wv = webView;
        wv.clearFocus();
        final WebSettings settings = wv.getSettings();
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
        //字体缩放比例,100表示正常,不缩放
        settings.setTextZoom(100);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        //是否允许自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        //是否加载图片
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());
        //启用webview 本地存储
        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), 0).getPath());
        settings.setGeolocationEnabled(true);

        settings.setBlockNetworkImage(true);
        configureCookies(wv);
        // The browser user agent is replaced with SecureHttpClient.clientKey, so the page sees the
        // same agent value the shared HTTP client uses.
        wv.getSettings().setUserAgentString(SecureHttpClient.clientKey);
        // The client installed here is what turns page requests into calls to parseShareUrl;
        // without it no result is ever produced.
        wv.setWebViewClient(new HuoShanWebClient());
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        configureCookies(this.webView);
    }

    /**
     * Inner, not static, because it calls back into the enclosing fragment through
     * HuoShanFragment.this.
     */
    public class HuoShanWebClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The WebResourceRequest overload is called only on API 21+, and off the UI thread.
            // The response is returned unchanged, so the page keeps loading normally while its
            // URLs are inspected.
            if (Build.VERSION.SDK_INT >= 21) {
                String requestUrl = request.getUrl().toString();
                dispatchUrl(HuoShanFragment.this, requestUrl);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri u = request.getUrl();
            String url = u.toString();
            // Returning true cancels the navigation, so the top-level page can only move to URLs
            // starting with the decoded prefix.
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // Block navigation to anything outside the expected prefix
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error, so such a page never reaches
            // parseShareUrl.
            handler.cancel();
        }
    }

    /**
     * Static bridge that lets the inner client call the instance method.
     */
    public static void dispatchUrl(HuoShanFragment huoShanFragment, String requestUrl) {
        huoShanFragment.parseShareUrl(requestUrl);
    }

    /**
     * Requests that do not contain the decoded marker return at once. A page load therefore costs
     * only one substring check per request until the target URL appears.
     */
    public final void parseShareUrl(String requestUrl) {
        String api = StringDecoder.decode(new byte[]{}, new byte[]{});
        if (!requestUrl.contains(api)) {
            return;
        }
        // This method runs on the WebView's request thread, so stopping the page has to be posted
        // to the UI thread.
        getActivity().runOnUiThread(() -> stopWebLoading());
        // The fetch and JSON parsing run on Schedulers.io(), and postResult runs on the main
        // thread. If several matching requests arrive, each one runs this chain separately.
        Observable.just(requestUrl).map(s -> {
            String rs = HttpUtils.fetchString(s, false);
            SvInfo vInfo = new SvInfo();
            try {
                JSONObject jsonObject = new JSONObject(rs);
                // optInt defaults to 0, so a reply with no status field is also treated as
                // success.
                if (jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0) == 0) {

                    // If either nested object is missing, optJSONObject returns null and the next
                    // call throws. The catch then leaves statusCode at -1; a reply that is not
                    // JSON ends the same way.
                    JSONObject dataObj = jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})).optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    String videoUrl = dataObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    vInfo.setCover(dataObj.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    vInfo.setTitle("");
                    vInfo.setVideoUrl(videoUrl);
                    vInfo.setStatusCode(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An SvInfo is always returned, and receivers tell success from failure by statusCode
            // 0 versus -1.
            return vInfo;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> setSubscription(disposable)).subscribe(vInfo -> postResult(vInfo));
    }

    private void setSubscription(Disposable subscription) throws Exception {
        this.subscription = subscription;
    }

    /**
     * The result is posted before the dialog closes.
     */
    private void postResult(SvInfo vInfo) throws Exception {
        EventBus.getDefault().post(vInfo);
        dismiss();
    }

    public HuoShanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can only be closed by the code, never by a touch outside it.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_batch_other, container, false);
        this.webView = view.findViewById(R.id.webview);
        // With no arguments there is no URL to load, so the dialog closes at once.
        if (getArguments() != null) {
            String keyStr = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String queryUrl = new AliNative().getStr().trim();
            url = queryUrl + keyStr;
            configureWebView();
            webView.loadUrl(url);
        } else {
            dismiss();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops a late result from posting and calling dismiss on a destroyed
        // fragment.
        if (subscription != null) {
            subscription.dispose();
        }
        if (this.webView != null) {
            webView.stopLoading();
        }
        this.webView.clearCache(true);
        this.webView.clearHistory();
        this.webView.clearFormData();
        // destroy comes last because the WebView must not be used after it.
        this.webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a 1080×2340 screen the dialog becomes 1080×1170: full width and half the height.
        Point screenRealSize = ScreenUtil.getRealScreenSize(APP.context);
        int width = screenRealSize.x;
        int height = screenRealSize.y;
        Window window = getDialog().getWindow();
        window.setLayout(width, height / 2);
    }
}
