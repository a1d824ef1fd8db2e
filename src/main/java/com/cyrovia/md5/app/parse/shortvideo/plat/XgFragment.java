/*
 * Shows a borderless dialog whose WebView loads the given address. It captures the page title,
 * checks every outgoing request for a marker, and turns the first matching request into an SvInfo
 * posted on the EventBus. onCreateView builds url from an AliNative prefix plus the argument text
 * and loads it directly. The WebChromeClient trims the page title into videoUrl, which later
 * becomes the result's title. When XgWebViewClient sees a matching request URL, fetchVideoInfo
 * stops the page and starts a background chain: parseVideoInfo rewrites and fetches that URL and
 * reads the JSON, then postResult posts the info and closes the dialog. If the fetch fails, a
 * toast shows the error instead.
 */
package com.cyrovia.md5.app.parse.shortvideo.plat;

import app.util.SecureHttpClient;
import app.StringDecoder;
import app.util2.HttpUtils;
import app.util2.UiUtils;
import app.util2.ScreenUtil;

import android.content.Context;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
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

public class XgFragment extends DialogFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public WebView webView;
    /**
     * Starts empty and is overwritten by each page title; parseVideoInfo copies it into the
     * result's title, so it holds whatever title arrived before the matching request.
     */
    public String videoUrl = "";
    public String url;
    /**
     * Handle of the latest fetch chain, set by setDisposable and disposed in onDestroy.
     */
    public Disposable disposable;

    /**
     * 停止加载
     */
    private void stopWebView() {
        if (null != webView) {
            webView.stopLoading();
        }
    }

    /**
     * 已经可以获取到真实地址并且请求到数据
     *
     * @param response 请求地址
     * @return info
     * @throws Exception error
     */
    private SvInfo parseVideoInfo(String response) throws Exception {
        // Here response is a request URL. Two substring replacements rewrite it before
        // HttpUtils.fetchString downloads it, and an exception from the fetch is not caught here,
        // so it reaches the error handler in fetchVideoInfo.
        String jsonStr = HttpUtils.fetchString(response
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), ""), false);
        SvInfo info = new SvInfo();
        // Any failure after the fetch, such as bad JSON, a missing object or invalid Base64, is
        // caught here, and the info comes back with none of its setters called.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int statusCode = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Only a zero status fills the info; any other status returns it untouched.
            if (statusCode == 0) {
                JSONObject item = jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String title = videoUrl;
                JSONObject videoJson = item.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                JSONObject urlJson = videoJson.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Three keys are tried in order, and the first object found supplies the address.
                if (null == urlJson) {
                    urlJson = videoJson.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                if (null == urlJson) {
                    urlJson = videoJson.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                String url = urlJson.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // The address arrives Base64-encoded. If turning the bytes into text with the
                // named charset throws, the still-encoded string is kept as the address.
                byte[] decodedBytes = Base64.decode(url, Base64.DEFAULT);
                try {
                    String decodedUrl = new String(decodedBytes, StringDecoder.decode(new byte[]{}, new byte[]{}));
                    url = decodedUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String cover = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                info.setCover(cover);
                info.setTitle(title);
                info.setVideoUrl(url);
                info.setStatusCode(statusCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private void setDisposable(Disposable disposable) throws Exception {
        this.disposable = disposable;
    }

    /**
     * Unlike TikFragment, this posts the result before dismissing.
     */
    private void postResult(SvInfo svInfo) throws Exception {
        EventBus.getDefault().post(svInfo);
        dismiss();
    }


    /**
     * Stores text under a fixed key that onCreateView reads back; a fragment created without
     * arguments closes itself as soon as its view is created.
     */
    public static XgFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), text);
        XgFragment fragment = new XgFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Enables cookies for the app and, from API 21, third-party cookies for this WebView; below
     * API 21, CookieSyncManager is created first.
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
     * Must run before loadUrl, because it installs the client whose request hook triggers
     * fetchVideoInfo and the chrome client that records titles.
     */
    public final void configureWebView() {
        webView.clearFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));
        //设置字符编码，防止乱码
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setAllowContentAccess(true);
        //自适应
        webSettings.setLoadWithOverviewMode(true);
        //设置缩放比
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        //false：可能会导致Web页面的正常功能的中断。support sessionStorage(关闭后重启，数据为首次存储的数据) localStorage(关闭后重启，数据还是之前存储的数据)
        webSettings.setDomStorageEnabled(true);
        // 是否多窗口
        webSettings.setSupportMultipleWindows(true);
        //版本限制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(APP.context.getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(true);
        //启用cookie
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webView.getSettings().setUserAgentString(SecureHttpClient.USER_AGENT);
        webView.setWebViewClient(new XgWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // One marker is removed from the title. If a second marker is present, everything
                // up to its first occurrence is dropped along with the one character at that
                // index; without it, the title is kept whole.
                if (title != null) {
                    videoUrl = title.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                    if (videoUrl.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        videoUrl = videoUrl.substring(videoUrl.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1);
                    }
                }
                Log.i(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + title);
            }
        });
        configureCookies(webView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_batch_other, container, false);
        webView = view.findViewById(R.id.webview);
        if (getArguments() != null) {
            // The argument text is appended unchanged after the trimmed AliNative prefix.
            url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            url = new AliNative().getStr().trim() + url;
            configureWebView();
            // Unlike TikFragment, this loads url itself.
            webView.loadUrl(url);
        } else {
            dismiss();
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending fetch so postResult cannot run after the fragment is
        // destroyed.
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
        // Full real screen width and half its height; a 720 x 1600 screen gives a 720 x 800
        // dialog.
        getDialog().getWindow().setLayout(point.x, point.y / 2);
    }


    public class XgWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // On any TLS error the load is cancelled rather than continued.
            handler.cancel();
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String uri = request.getUrl().toString();
            // Returning true blocks navigation to any URL without the expected prefix.
            if (!uri.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebResourceRequest.getUrl exists only from API 21, so older devices never reach
            // fetchVideoInfo. This hook runs off the UI thread, which is why fetchVideoInfo hops
            // threads for the WebView call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                fetchVideoInfo(url);
            }
            // Nothing is replaced here; every request still loads normally after being checked.
            return super.shouldInterceptRequest(view, request);
        }
    }

    public final void fetchVideoInfo(String url) {
        // Only URLs containing the marker start a fetch. The page is stopped first on the UI
        // thread; then the rewrite, download and JSON parsing run on an io thread, and postResult
        // or the toast run on the main thread.
        if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            getActivity().runOnUiThread(this::stopWebView);
            Observable.just(url)
                    .map(this::parseVideoInfo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::setDisposable)
                    .subscribe(this::postResult, throwable -> UiUtils.showLongToast(throwable.getMessage()));
        }
    }
}
