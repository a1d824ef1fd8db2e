/*
 * Shows a dialog whose WebView opens an address built from a native prefix plus a fragment
 * argument, then scrolls the page down one screen at a time. PageWebViewClient watches outgoing
 * requests. Once the user is logged in, matching GET requests are replayed through OkHttp with the
 * WebView's cookies. Each replayed body is saved to a file, logged line by line, posted on the
 * EventBus as an ApiResponse and handed back to the page. The first matching request also runs a
 * script in the page, whose results can come back through JsBridge.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import app.util.DisplayUtils;
import app.util.SecureHttpClient;
import app.StringDecoder;
import app.cache.store.JsonRecordStore;
import app.model.api.ApiResponse;
import app.util2.FileUtils;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.fragment.app.DialogFragment;

import com.qunxun.baselib.app.BaseApplication;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class BatchDyFragment2 extends DialogFragment {

    public static final String configKey = StringDecoder.decryptString(new byte[]{}, new byte[]{});

    public WebView webView;
    public String url;

    //是否已经请求过页面文件
    public boolean sourceRequested;

    /**
     * Built when the fragment is constructed, so it posts to that thread's looper, normally the
     * main thread; the scroll runnable therefore touches the WebView on the thread that owns it.
     */
    public Handler handler = new Handler();
    public Runnable scrollRunnable;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the page scrolls unattended; onDestroy clears the same
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With outside-touch cancel turned off, the close icon is the way to dismiss the dialog by
        // touch.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.fragment_batch_dy, container, false);
        view.findViewById(R.id.closeIv).setOnClickListener(v -> onCloseClicked(v));

        webView = view.findViewById(R.id.webview);

        if (getArguments() != null) {
            url = getArguments().getString(StringDecoder.decryptString(new byte[]{}, new byte[]{}));

            String headUrl = new AliNative().getStr();
            // Trimming drops any leading or trailing whitespace from the native prefix so it does
            // not end up inside the address.
            url = headUrl.trim() + url;

            // Settings, bridge and clients are installed before loadUrl so the very first request
            // already goes through PageWebViewClient.
            setupWebView();
            webView.loadUrl(url);
        } else {
            // Without arguments there is no address to open, so the dialog closes at once while
            // still returning the inflated view.
            dismiss();
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stops the repeating scroll so it no longer posts work against a WebView that is about to
        // be destroyed.
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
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
    }

    /**
     * The script's return value is ignored; anything the page reports back has to come through
     * JsBridge.
     */
    private void evaluateScript() {
        String script = StringDecoder.decryptString(new byte[]{}, new byte[]{});
        webView.evaluateJavascript(script, value -> {
        });
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Registered in setupWebView under a StringDecoder name; page scripts call showSource by that
     * name, and the WebView invokes it on a background thread rather than the main thread.
     */
    public final class JsBridge {
        @JavascriptInterface
        public void showSource(String src) {
            // Xsoup applies an XPath-style expression to the HTML in src, and get() returns the
            // first match as a string that is then parsed as JSON.
            String decodeSrc = us.codecraft.xsoup.Xsoup.select(src, StringDecoder.decryptString(new byte[]{}, new byte[]{})).get();

            try {
                JSONObject dataObj = new JSONObject(decodeSrc);

                // Only the top-level key names are logged; values are not read, and any parse
                // failure is caught below and printed.
                Iterator<String> keys = dataObj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    Log.w(StringDecoder.decryptString(new byte[]{}, new byte[]{}), StringDecoder.decryptString(new byte[]{}, new byte[]{}) + key);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public class PageWebViewClient extends WebViewClient {

        /**
         * One client shared by all intercepted requests; its calls run synchronously on the
         * WebView's request thread.
         */
        public OkHttpClient httpClient = new OkHttpClient();

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Each finished page restarts the scroll loop; startAutoScroll drops any previous loop
            // first, so reloads do not stack several loops.
            startAutoScroll();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the load fail on any certificate error instead of continuing.
            handler.cancel();
        }

        /**
         * The WebView calls this off the main thread and waits for its return value, so the
         * blocking OkHttp call below holds up only this one resource.
         */
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String requestUrl = request.getUrl().toString();

                // Both conditions must hold: the URL contains the marker string and
                // JsonRecordStore reports a logged-in user; otherwise the request is left to the
                // WebView.
                if (requestUrl.contains(StringDecoder.decryptString(new byte[]{}, new byte[]{}))
                        && JsonRecordStore.isLoggedIn()) {
                    // sourceRequested makes the page script run once per fragment, on the first
                    // matching request, even though many requests pass this check.
                    if (!sourceRequested) {
                        requestPageSource();
                    }

                    String cookies = CookieManager.getInstance().getCookie(requestUrl);

                    Log.w(StringDecoder.decryptString(new byte[]{}, new byte[]{}), StringDecoder.decryptString(new byte[]{}, new byte[]{}) + requestUrl);

                    String method = request.getMethod();
                    // Only requests whose method matches the decoded verb, ignoring case, are
                    // replayed; the rebuilt request below is always sent with get() and carries no
                    // body.
                    if (StringDecoder.decryptString(new byte[]{}, new byte[]{}).equalsIgnoreCase(method)) {

                        if (requestUrl.startsWith(StringDecoder.decryptString(new byte[]{}, new byte[]{}))) {
                            Map<String, String> headerMap = request.getRequestHeaders();
                            // 带上WebView的cookie
                            if (cookies != null) {
                                // OkHttp has no access to the WebView's cookie store, so the
                                // cookies are copied into the header map by hand; when none are
                                // stored the header is left out.
                                headerMap.put(StringDecoder.decryptString(new byte[]{}, new byte[]{}), cookies);
                            }

                            Headers headers = Headers.of(headerMap);

                            Response response = null;
                            Request httpRequest = new Request.Builder().url(requestUrl).headers(headers).get().build();
                            try {
                                response = httpClient.newCall(httpRequest).execute();
                                Headers respHeaders = response.headers();

                                // Headers.get returns the last value for a name, so a header that
                                // appears several times keeps only one value in responseHeader.
                                Iterator<String> names = respHeaders.names().iterator();
                                Map<String, String> responseHeader = new HashMap<>();

                                while (names.hasNext()) {
                                    String name = names.next();
                                    responseHeader.put(name, respHeaders.get(name));
                                }


                                String mimeType = response.header(StringDecoder.decryptString(new byte[]{}, new byte[]{}));
                                Log.e(StringDecoder.decryptString(new byte[]{}, new byte[]{}), StringDecoder.decryptString(new byte[]{}, new byte[]{}) + mimeType);
                                String reasonPhrase = response.message();
                                // WebResourceResponse rejects an empty reason phrase, so an empty
                                // message from the server is replaced with a fixed one.
                                if (TextUtils.isEmpty(reasonPhrase)) {
                                    reasonPhrase = StringDecoder.decryptString(new byte[]{}, new byte[]{});
                                }

                                // The body stream can be read only once, so it is saved to a file
                                // first; the file is then read for logging and opened again as the
                                // stream handed to the WebView.
                                InputStream resp = response.body().byteStream();
                                // The file name comes from the URL's hashCode, so a second request
                                // to the same URL overwrites the earlier file in the app's files
                                // directory.
                                File file = FileUtils.saveStreamToFile(resp, BaseApplication.mContext.getFilesDir().getPath(), requestUrl.hashCode() + StringDecoder.decryptString(new byte[]{}, new byte[]{}));

                                Scanner scanner = new Scanner(file, StringDecoder.decryptString(new byte[]{}, new byte[]{}));
                                StringBuilder builder = new StringBuilder();
                                while (scanner.hasNextLine()) {
                                    String line = scanner.nextLine();
                                    // Lines are appended with no separator, so the posted message
                                    // is the body with its line breaks removed.
                                    builder.append(line);
                                    try {
                                        // Each line is tried as its own JSON object; a line that
                                        // fails to parse is printed and skipped, and the loop goes
                                        // on.
                                        JSONObject json = new JSONObject(line);
                                        String content = json.optString(StringDecoder.decryptString(new byte[]{28, 89, 31, 73, 11, 79, 26, 99, 7, 72, 11, 81, 49, 95, 27, 78, 29, 83, 28}, new byte[]{}));
                                        String key = StringDecoder.decryptString(new byte[]{-44, 101, -10, 119, -31, 71, -21, 105, -23, 107, -22}, new byte[]{});
                                        Log.e(key, StringDecoder.decryptString(new byte[]{53, -59, 54, -43, 34, -45, 51, -1, 46, -44, 34, -51, 24, -61, 50, -46, 52, -49, 53, -102}, new byte[]{}) + content);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                scanner.close();

                                // The joined body goes to EventBus subscribers, posted from the
                                // WebView's request thread.
                                ApiResponse result = new ApiResponse();
                                result.message = builder.toString();
                                org.greenrobot.eventbus.EventBus.getDefault().post(result);

                                // WebResourceResponse rejects status codes from 300 to 399, so
                                // redirects are reported as success. Example: 302 / 100 is 3, so
                                // status becomes 200 while the saved body and headers pass on
                                // unchanged.
                                int status = response.code();
                                // 重定向状态码改为200
                                if (status / 100 == 3) {
                                    status = 200;
                                }
                                // The page reads its response from the saved file, so it still
                                // gets the body after it was consumed here.
                                return new WebResourceResponse(mimeType, StringDecoder.decryptString(new byte[]{}, new byte[]{}), status, reasonPhrase, responseHeader, new FileInputStream(file));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Reached for requests that do not match and after an IOException in the replay; the
            // WebView then loads the resource itself.
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Returning true stops the WebView from navigating, so links starting with either decoded
         * prefix are dropped; other URLs follow the default behaviour.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().startsWith(StringDecoder.decryptString(new byte[]{}, new byte[]{})) || request.getUrl().toString().startsWith(StringDecoder.decryptString(new byte[]{}, new byte[]{}))) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    public final void setupWebView() {

        final WebView web = webView;
        web.clearFocus();
        // The JavaScript interface added next is how page scripts reach JsBridge.showSource, and
        // it only works because JavaScript is enabled further down.
        WebSettings webSetting = web.getSettings();

        //设置js交互构造器
        web.addJavascriptInterface(new JsBridge(), StringDecoder.decryptString(new byte[]{}, new byte[]{}));

        webSetting.setDefaultTextEncodingName(StringDecoder.decryptString(new byte[]{}, new byte[]{}));

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setDisplayZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setSupportZoom(true);//支持缩放
        webSetting.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSetting.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSetting.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);// 保存表单数据
        webSetting.setJavaScriptEnabled(true);
        webSetting.setTextZoom(100);
        webSetting.setDomStorageEnabled(true);//开启本地DOM存储
        webSetting.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowFileAccessFromFileURLs(false);//设置在 file:// URL 的上下文中，是否可以通过 file:// URL 获取其他源（包括 file://）的内容
            webSetting.setAllowUniversalAccessFromFileURLs(false);//设置在 file:// URL 的上下文中，是否可以绕过同源策略获取其他源的内容
        }
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);//设置JS是否可以自动打开窗口
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());

        webSetting.setDatabaseEnabled(true);
        String dbPath = APP.context.getDir(StringDecoder.decryptString(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath();
        webSetting.setGeolocationDatabasePath(dbPath);
        webSetting.setGeolocationEnabled(true);
        webSetting.setBlockNetworkImage(false);


        // 配置cookie
        configureCookies(web);

        // The WebView sends the same user agent string that SecureHttpClient holds, replacing the
        // default one.
        String phoneUA = SecureHttpClient.clientToken;
        web.getSettings().setUserAgentString(phoneUA);

        // Installs the client that intercepts requests and restarts the scroll loop after each
        // page load.
        web.setWebViewClient(new PageWebViewClient());
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        configureCookies(webView);
    }

    /**
     * Cookies must be accepted so the WebView keeps the login session that shouldInterceptRequest
     * later reads from CookieManager for the replayed requests.
     */
    public final void configureCookies(WebView web) {
        //配置cookies
        CookieManager cookieManager = CookieManager.getInstance();


        // Before Lollipop, CookieSyncManager has to exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);//允许其读取和写入cookies

        // Third-party cookies are enabled per WebView, and only from Lollipop on, where this call
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(web, true);
        }
    }

    /**
     * Called from shouldInterceptRequest on a background thread, while evaluateJavascript must run
     * on the main thread, hence runOnUiThread; the flag is set first so later requests skip this.
     */
    public final void requestPageSource() {
        sourceRequested = true;

        getActivity().runOnUiThread(() -> evaluateScript());
    }

    public final void startAutoScroll() {

        // Removing the old runnable first keeps only one loop alive; on the first call
        // scrollRunnable is null and nothing is removed.
        handler.removeCallbacks(scrollRunnable);
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Each step moves the page down by the device screen height in pixels.
                webView.scrollBy(0, DisplayUtils.getScreenHeight(APP.context));

                // Reposts itself every 800 ms with no end condition; only removeCallbacks in
                // startAutoScroll or onDestroy stops it.
                handler.postDelayed(this, 800);
            }
        };

        // The first step comes 200 ms after the page finishes loading.
        handler.postDelayed(scrollRunnable, 200);
    }
}
