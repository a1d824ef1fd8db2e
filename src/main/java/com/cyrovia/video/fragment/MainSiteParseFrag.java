/*
 * Finds a playable video address for a page by loading it in a WebView, either directly or with a
 * parsing-line link prefixed, and watching the resource requests the page makes, while a
 * background parser resolves the same address directly. Intercepted addresses go into parsedUrls
 * (a strict match finishes at once) or into fallbackUrls (looser matches kept as backups). A
 * 14-second timer ends the parse with whatever has been captured by then. finishParse runs at most
 * once and hands the list to the player or to the detail activity's ad flow, then dismisses.
 * loadJxUrls caches the line list in preferences, showLineSelector shows it in a grid, and picking
 * a line reloads the WebView and restarts the timer.
 */
package com.cyrovia.video.fragment;

import app.util.DisplayUtils;
import app.util.SecureHttpClient;
import app.util.HttpUtils;
import app.util2.UiUtils;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.video.core.source.SiteVideoParser;
import app.util2.UrlUtils;
import app.source.model.WebRequestUtils;
import app.files.PlayerLauncher;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.rr.RRDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSiteParseFrag extends DialogFragment {
    /**
     * The address being parsed; when no line prefix is given, onCreateView cuts it to the text
     * after the first "=".
     */
    public String url;
    public String title;
    /**
     * Looser matches captured in strict mode; finishParse uses them only when parsedUrls is still
     * empty.
     */
    public ArrayList<String> fallbackUrls = new ArrayList<>();
    /**
     * Candidates handed to the player. Intercepted addresses are inserted at index 0, while the
     * background parser's result is appended at the end.
     */
    public ArrayList<String> parsedUrls = new ArrayList<>();
    public View rootView;
    public WebView webView;
    public CheckBox isStrictCheckBox;
    /**
     * The current timer subscription, stored through doOnSubscribe; it is disposed when the line
     * grid opens and on destroy.
     */
    public Disposable disposable;
    /**
     * Lets finishParse run once even when the timer and request interception race to call it.
     */
    private final AtomicBoolean parseFinished = new AtomicBoolean(false);

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onSwitchLineClick(View v) {
        showLineSelector();
    }

    /**
     * Hides the grid and reloads the WebView with the chosen line's "link" used as a prefix, with
     * url appended unencoded. A line that has a "Referer" key also gets a fixed set of
     * browser-like request headers.
     */
    private void onLineItemClick(RecyclerView recycler_view, BaseQuickAdapter adapter, BaseQuickAdapter adapter2, View view, int position) {
        recycler_view.setVisibility(View.INVISIBLE);
        JSONObject line = (JSONObject) adapter.getItem(position);
        String jxUrl = line.optString("link");
        if (line.has("Referer")) {
            String referer = line.optString("Referer");
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 10; BKL-AL20 Build/HUAWEIBKL-AL20; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0");
            headers.put("Referer", referer);
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3");
            headers.put("Upgrade-Insecure-Requests", "1");
            webView.loadUrl(jxUrl + url, headers);
        } else
            webView.loadUrl(jxUrl + url);
        // Starts a fresh 14-second window; the previous timer was already disposed when
        // showLineSelector opened the grid.
        startTimer();
    }

    private void setDisposable(Disposable it) throws Exception {
        this.disposable = it;
    }

    /**
     * The timer's emitted value is ignored; any tick simply ends the parse.
     */
    private void onParseResult(Object result) throws Exception {
        finishParse();
    }

    /**
     * "jxUrl" is stored only when it is non-empty, because onCreateView picks the load mode by
     * whether that argument is present.
     */
    public static MainSiteParseFrag newInstance(String url, @Nullable String jxurl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        if (!TextUtils.isEmpty(jxurl))
            bundle.putString("jxUrl", jxurl);
        MainSiteParseFrag frag = new MainSiteParseFrag();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Fetches the line list on a plain thread and saves it only if it parses as a JSONArray, so a
     * failed or malformed download leaves the previously saved list in place.
     */
    public final void loadJxUrls() {
        new Thread(() -> {
            String jxUrls = HttpUtils.getCached("https://config.example/config/jx_url_simple.json", true);
            if (!TextUtils.isEmpty(jxUrls)) {
                try {
                    new JSONArray(jxUrls);
                    SPUtil.put("jx_urls", jxUrls.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Disposes the timer first so the old window cannot end the parse while the user is choosing.
     * It then stops and clears the WebView. With no saved list nothing is shown, and a malformed
     * entry is printed while the grid stays hidden.
     */
    public final void showLineSelector() {
        try {
            if (disposable != null)
                disposable.dispose();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.stopLoading();
            String jxUrls = (String) SPUtil.get("jx_urls", "");
            if (!TextUtils.isEmpty(jxUrls)) {
                JSONArray lines = new JSONArray(jxUrls);
                List<JSONObject> data = new ArrayList<>();
                for (int i = 0; i < lines.length(); i++) {
                    data.add(lines.getJSONObject(i));
                }
                RecyclerView recycler_view = rootView.findViewById(ViewIds.recycler_view);
                // Lines are laid out four per row.
                recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                BaseQuickAdapter adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(LayoutIds.item_parse_line, data) {
                    @Override
                    public void convert(BaseViewHolder helper, JSONObject line) {
                        helper.setText(ViewIds.tv_title, line.optString("title"));
                    }
                };
                adapter.setOnItemClickListener((adapter1, view, pos) -> onLineItemClick(recycler_view, adapter, adapter1, view, pos));
                recycler_view.setAdapter(adapter);
                recycler_view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //14秒后用已捕获的地址结束解析
    public final void startTimer() {
        // The wait runs on the io scheduler and the result is delivered on the main thread.
        // doOnSubscribe records the disposable before the wait begins, so it can be cancelled.
        io.reactivex.Observable.timer(14L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(it -> setDisposable(it))
                .subscribe(it -> onParseResult(it), t -> t.printStackTrace());
    }

    public final void finishParse() {
        // A second caller, for example the timer after a strict match has already finished the
        // parse, returns here.
        if (!parseFinished.compareAndSet(false, true))
            return;
        // A non-empty title argument overrides the page title captured by onReceivedTitle.
        if (this.getArguments() != null)
            if (!TextUtils.isEmpty(this.getArguments().getString("title")))
                title = this.getArguments().getString("title");
        // Fallbacks are copied only when nothing better was found. For example, in strict mode
        // with no strict match and two looser hits, both are played in the order they were
        // captured.
        if (parsedUrls.size() == 0) {
            if (fallbackUrls.size() > 0)
                parsedUrls.addAll(fallbackUrls);
        }
        FragmentActivity act = getActivity();
        // handleRequest calls finishParse on the WebView's request thread, so opening the player
        // is posted to the UI thread.
        act.runOnUiThread(() -> openParsedUrl(act));
        dismiss();
    }

    /**
     * A detail activity that wants to show an ad receives the list through showAd; any other case
     * goes straight to PlayerLauncher. An empty list only shows a toast suggesting the user try
     * another line.
     */
    private void openParsedUrl(FragmentActivity act) {
        if (parsedUrls.size() > 0) {
            if (act instanceof RRDetailActivity) {
                RRDetailActivity detailActivity = (RRDetailActivity) act;
                if (detailActivity.isShowAd()) {
                    detailActivity.showAd(title, parsedUrls);
                } else {
                    PlayerLauncher.playUrlList(act, title, parsedUrls);
                }
            } else {
                PlayerLauncher.playUrlList(act, title, parsedUrls);
            }
        } else
            UiUtils.showShortToast("解析失败，切换线路试试吧");
    }

    /**
     * Turns on cookies, including third-party cookies for this WebView. Devices below Lollipop
     * first get a CookieSyncManager.
     */
    public final void setupCookies(WebView webView) {
        CookieManager instance = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(getActivity());
        instance.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            instance.setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Enables JavaScript and DOM storage so player pages can run the scripts that request the
     * media. It also blocks network images, replaces the user agent, and installs the client that
     * captures requests. The chrome client copies each received page title into the title field.
     */
    public final void setupWebView() {
        webView.clearFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);//关键点
        webSettings.setAllowFileAccess(false); // 不允许访问文件
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);//关键点
        webSettings.setBuiltInZoomControls(true);//设置显示缩放按钮
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//使图片适合屏幕
        webSettings.setSavePassword(true);//保存密码
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);//播放前先获取焦点
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //不允许js访问file域
            webSettings.setAllowFileAccessFromFileURLs(false);
            //不允许file域中的js访问通用域
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        //设置应用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        //启用数据库存储
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(getActivity().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setBlockNetworkImage(true);
        setupCookies(webView);
        webView.getSettings().setUserAgentString(SecureHttpClient.USER_AGENT);
        webView.setWebViewClient(new SiteWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MainSiteParseFrag.this.title = title;
            }
        });
        setupCookies(webView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 14-second clock starts when the fragment is created, before its view or WebView
        // exists.
        startTimer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(LayoutIds.dialog_site_parse, container, false);
        webView = rootView.findViewById(ViewIds.web_view);
        isStrictCheckBox = rootView.findViewById(ViewIds.cb_strict);
        isStrictCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SPUtil.put("isStrict", isChecked));
        // Strict mode defaults to on when no value has been saved yet; the listener above saves
        // each change.
        boolean strict = (boolean) SPUtil.get("isStrict", true);
        isStrictCheckBox.setChecked(strict);
        if (getArguments() != null) {
            setupWebView();
            String jxUrl = this.getArguments().getString("jxUrl");
            // With a line prefix the full url is appended to it. Otherwise the WebView loads the
            // original argument, and url keeps only the text after the first "=" ("play?u=abc"
            // becomes "abc"). With no "=" at all, indexOf gives -1, so the whole string is kept.
            if (!TextUtils.isEmpty(jxUrl)) {
                this.url = this.getArguments().getString("url");
                webView.loadUrl(jxUrl + this.url);
            } else {
                this.url = this.getArguments().getString("url");
                url = url.substring(url.indexOf("=") + 1);
                webView.loadUrl(this.getArguments().getString("url"));
            }
            rootView.findViewById(ViewIds.iv_close).setOnClickListener(v -> onCloseClick(v));

            // The switch-line button is hidden when url does not look like an address, since a
            // line needs one to append.
            if (!UrlUtils.isUrlPattern(this.url))
                rootView.findViewById(ViewIds.tv_switch_line).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.tv_switch_line).setOnClickListener(v -> onSwitchLineClick(v));
            // Refreshes the saved line list for later use and starts direct resolution alongside
            // the WebView load.
            loadJxUrls();
            startExtraction();
        } else
            dismiss();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the timer keeps it from firing finishParse after the fragment is gone.
        if (disposable != null)
            disposable.dispose();
        if (webView != null)
            webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = DisplayUtils.getScreenWidth(getActivity());
        int height = DisplayUtils.getScreenHeight(getActivity());
        // The dialog fills the screen width and half of its height.
        getDialog().getWindow().setLayout(width, height / 2);
    }

    //严格模式下只有严格匹配的地址立即结束解析，其余作为备选
    public final void handleRequest(WebResourceRequest request) {
        if (isStrictCheckBox.isChecked()) {
            if (WebRequestUtils.isVideoResourceStrict(request, true)) {
                String url = WebRequestUtils.extractUrl(request);
                if (!parsedUrls.contains(url)) {
                    parsedUrls.add(0, url);
                    finishParse();
                }
            } else if (WebRequestUtils.isVideoResource(request)) {
                String url = WebRequestUtils.extractUrl(request);
                if (!fallbackUrls.contains(url)) {
                    fallbackUrls.add(url);
                }
            }
        } else {
            if (WebRequestUtils.isVideoResource(request)) {
                String url = WebRequestUtils.extractUrl(request);
                if (!parsedUrls.contains(url)) {
                    parsedUrls.add(0, url);
                    finishParse();
                }
            }
        }
    }

    public final void startExtraction() {
        new Thread(() -> extractVideoUrl()).start();
    }

    /**
     * Accepts a result only if it is longer than five characters, and appends it so that
     * intercepted addresses at the front take precedence. This path never calls finishParse; the
     * timer or an interception ends the parse.
     */
    private void extractVideoUrl() {
        try {
            String url = new SiteVideoParser().resolveVideoUrl(this.url);
            if (!TextUtils.isEmpty(url) && url.length() > 5)
                parsedUrls.add(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义WebViewClient，当改变加载地址时执行相关操作
     */
    public class SiteWebViewClient extends WebViewClient {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true keeps the WebView from loading any non-http(s) target, such as an app
            // scheme. Addresses that match http or https load normally.
            return !request.getUrl().toString().matches("https?://.+");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !url.matches("https?://.+");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Interception only observes the request; returning the super result lets it load
                // normally.
                MainSiteParseFrag.this.handleRequest(request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // On any TLS error the load is cancelled, so such a page contributes no addresses.
            handler.cancel();
        }
    }

}
