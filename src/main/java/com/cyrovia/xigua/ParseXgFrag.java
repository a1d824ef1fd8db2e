/*
 * Loads a video page in a dialog's WebView, reads the rendered markup back through a JavaScript
 * bridge and pulls a Base64-encoded media URL out of it, then hands that URL and the title to a
 * download activity. After a page finishes loading, onPageFinished starts a 200 ms interval whose
 * ticks inject script calling local_obj.showSource with the page markup; showSource posts that
 * markup to the main thread, where extractVideoUrl tries two regex patterns. A hit stops the
 * interval, stores the URL in urls and calls openDownload; if no hit comes before the tick limit,
 * openDownload runs with an empty list and reports failure. The disposable field is shared by the
 * polling, extractVideoUrl and onDestroy.
 */
package com.cyrovia.xigua;

import app.util2.LoadingDialog;
import app.util2.UiUtils;
import app.video.xigua.Ids;
import app.video.xigua.Layouts;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseXgFrag extends DialogFragment {
    /**
     * Set as the WebView's user agent in initWebView in place of the default one, so pages are
     * requested as a desktop browser.
     */
    public String userAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.131 Safari/537.36";
    public boolean enabled = true;
    public String url;
    public String title;
    public WebView webView;
    /**
     * Handle of the polling interval; onPageFinished starts a new interval only while this is
     * null, and only extractVideoUrl sets it back to null.
     */
    public Disposable disposable;
    /**
     * Media URLs found by extractVideoUrl; openDownload reads only index 0.
     */
    public ArrayList<String> urls = new ArrayList<>();

    /**
     * Before Lollipop a CookieSyncManager must exist before the cookie manager is used; from
     * Lollipop third-party cookies are switched on per WebView, which is why the view is passed
     * in. Called at the end of initWebView.
     */
    public final void enableCookies(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getActivity().getApplicationContext());
        }
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Only the first collected URL is passed on, and the auto flag is not read. The target
     * activity is resolved by name at run time, and a failure there is caught and logged.
     */
    public final void openDownload(boolean auto) {
        try {
            // An empty list, as when polling reached its tick limit, only shows a toast.
            if (urls.size() > 0) {
                Intent it = new Intent(getActivity(),
                        Class.forName("com.cyrovia.md5.app.m3u8.HttpDownActivity"));
                Bundle bd = new Bundle();
                bd.putString("title", title);
                bd.putString("link", urls.get(0));
                it.putExtras(bd);
                startActivity(it);
            } else {
                UiUtils.showShortToast("解析失败");
            }
            // Dismissal follows both branches, but an exception thrown above skips it and leaves
            // the dialog open.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing url and title through the arguments bundle lets the framework restore them if it
     * recreates the fragment; onCreateView reads them back.
     */
    public static ParseXgFrag newInstance(String url, String title) {
        ParseXgFrag fragment = new ParseXgFrag();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog, as through show(),
        // so it must not be added as a plain fragment.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(
                Layouts.parseDialog,
                container, false);
        webView = view.findViewById(Ids.webView);
        // initWebView must run before loadUrl so the bridge, client and user agent are in place
        // for the first request; without arguments nothing loads and the dialog closes.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
            initWebView();
            webView.loadUrl(url);
        } else {
            dismiss();
        }
        return view;
    }

    /**
     * Reached from the JavaScript bridge, which posts it to the main thread. video_4 is tried before
     * video_3. Clearing disposable here is the only place it is reset, so a later onPageFinished
     * may schedule another read.
     */
    public final void extractVideoUrl(String html) {
        LoadingDialog.dismissDialog();
        // Example: in markup such as video_4 ... main_url":"<value>" the two characters ": fit the
        // {0,9} window before the opening quote, and the non-greedy group stops at the next quote,
        // capturing <value>.
        String videoUrl = matchDecodedGroup("video_4.+?main_url.{0,9}\"(\\S+?)\"", html);
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = matchDecodedGroup("video_3.+?main_url.{0,9}\"(\\S+?)\"", html);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            // Disposing stops further ticks from injecting the script again after the dialog is on
            // its way out.
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
            urls.add(videoUrl);
            Log.w("ParseCommon", "find: url::::" + videoUrl);
            openDownload(true);
        }
    }

    // The first captured group is Base64 encoded
    public final String matchDecodedGroup(String regex, String input) {
        // The pattern is compiled on each call and only the first match is used, so the regex must
        // define group 1.
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            // Base64.DEFAULT accepts padding and line breaks inside the encoded text.
            byte[] decode = Base64.decode(matcher.group(1), Base64.DEFAULT);
            try {
                // A charset lookup failure falls through to null, the same result as no match.
                return new String(decode, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Registered as local_obj in initWebView; the script injected in onDelayedPageCheck calls
     * window.local_obj.showSource, so the two names must stay in step.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            AndroidSchedulers.mainThread().scheduleDirect(() -> extractVideoUrl(html));
        }
    }

    public final void initWebView() {
        final WebView mWebView = webView;
        mWebView.clearFocus();
        WebSettings webSettings = mWebView.getSettings();//获取webview对象的一个设置对象
        //支持javascript交互
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");    // 增加js接口
        webSettings.setJavaScriptEnabled(true);//设置是否启用javascript的开关
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存的策略
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setUseWideViewPort(true);//设定支持viewport
        webSettings.setLoadWithOverviewMode(true);   //自适应屏幕
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, which from
            // Lollipop are blocked by default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // 支持本地缓存
        webSettings.setAppCacheEnabled(true); // 应用可以有缓存
        // The cache and geolocation paths need an attached activity, so initWebView only works
        // while the fragment is attached, as it is in onCreateView.
        webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath()); // 缓存文件存储的路径
        // 支持本地数据存储
        webSettings.setDatabaseEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationDatabasePath(getActivity().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        // 初始化支持Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getActivity().getApplicationContext());
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        webView.getSettings().setUserAgentString(userAgent);
        // The client's onPageFinished is what starts source polling, so it must be set before the
        // first load.
        webView.setWebViewClient(new ParseWebViewClient());
        enableCookies(webView);
    }

    /**
     * Declared as an inner class so its callbacks can read and write the fragment's disposable and
     * call openDownload.
     */
    public class ParseWebViewClient extends WebViewClient {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true drops navigation to any URL starting with either prefix; every other
            // URL goes to the default handling, which loads it in this WebView.
            if (request.getUrl().toString().startsWith("intent")) {
                return true;
            } else if (request.getUrl().toString().startsWith("youku")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent")) {
                return true;
            } else if (url.startsWith("youku")) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * aLong counts ticks from 0, so with a 200 ms period the tick carrying 20 arrives about
         * 4.2 s after the interval starts; each earlier tick re-injects the script.
         */
        private void onDelayedPageCheck(WebView view, Long aLong) throws Exception {
            Log.w("ParseCommon", "onPageFinished: aLong:" + aLong);
            if (aLong >= 20 && disposable != null) {
                disposable.dispose();
                openDownload(false);
                return;
            }
            // The innerHTML of the html element, wrapped in head tags, is passed to showSource as
            // one string, so inline script content is searched too.
            view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        /**
         * Runs through doOnSubscribe before the first tick, so disposable is already set when any
         * tick checks it.
         */
        private void storeDisposable(Disposable dpa) throws Exception {
            disposable = dpa;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can fire more than once per load, for example on redirects; the null
            // check keeps a single interval running.
            super.onPageFinished(view, url);
            // Read the page source shortly after loading finished
            if (disposable == null) {
                // The source is read every 200 ms so page scripts can fill in the DOM; the 20th
                // tick gives up. Ticks are delivered on the main thread because WebView.loadUrl
                // must run there.
                Observable.interval(200L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::storeDisposable)
                        .subscribe(aLong -> {
                            onDelayedPageCheck(view, aLong);
                        }, Throwable::printStackTrace);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of proceeding.
            handler.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops ticks that would otherwise call loadUrl on a destroyed WebView.
        if (disposable != null) {
            disposable.dispose();
        }
        if (webView != null) {
            webView.stopLoading();
        }
        // Cache, history and form data are wiped because the settings allowed them to be stored;
        // destroy comes last since the view cannot be used after it.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
    }
}
