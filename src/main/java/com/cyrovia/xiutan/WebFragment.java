/*
 * Runs an in-app web page browser that watches the page's network traffic to collect playable
 * video addresses and report them to a listener. initView configures the WebView with two clients.
 * The chrome client drives the progress bar and forwards titles and icons. The view client resets
 * the shared urls list on each page start, sniffs every request through recordSniffedUrl, and
 * refetches some GET requests with OkHttp so that HLS playlists can be saved to disk with absolute
 * segment addresses and announced as a PlayEvent. On matching hosts, injected script covers the
 * page's first video with a banner whose click reaches listener.play() through JsBridge.
 */
package com.cyrovia.xiutan;

import app.mvp.BasePresenter;
import app.util2.UiUtils;
import app.main.core.LayoutRes2;
import app.main.core.ResIds;
import app.main.web.event.PlayEvent;
import app.source.model.WebRequestUtils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qunxun.baselib.app.BaseApplication;
import com.qunxun.baselib.base.BaseFragment;

import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebFragment extends BaseFragment {

    public WebView webView;
    public ProgressBar progressBar;

    /**
     * May be null; every callback site checks it before calling, and it is set through
     * setListener.
     */
    public PlayerListener listener;

    //标签
    public String title;

    //在视频外层加上banner
    public String bannerScript = "function o(e,t){var n,o=e.offsetWidth,r=e.offsetHeight;c=e.parentNode,e.style.display=\"none\",h=document.createElement(\"div\"),h.id=\"QCAST_BANNER\",h.style.cssText=\"position:relative;top:0px;left:0px;z-index:1002;width:\"+o+\"px;height:\"+r+\"px;margin-left:auto;margin-right:auto;background:rgba(0,0,0,1);border:none\",n=document.createElement(\"img\"),n.style.cssText=\"position:absolute;width:100%;height:100%;top:0px;left:0px;outline:none;;border:none;-webkit-border:0;\",n.src=\"http://ww1.sinaimg.cn/large/006OgrYYgy1fhrqni43rwj30k00b9wfq.jpg\",n.setAttribute(\"id\",\"QCAST_BANNER_IMG\"),n.onerror=function(){var e=document.getElementById(\"QCAST_BANNER_IMG\");e.style.display=\"none\"},h.appendChild(n),n=document.createElement(\"div\"),n.style.cssText=\"position:absolute;width:100%;height:10%;top:50%;text-align:center;color:white;font-size:\"+0.03889*c.offsetWidth+\"px;z-index:1003\",n.innerText=t,h.appendChild(n),h.onclick=function(){bridge.play()};c.insertBefore(h,e),i(h);var a=o/717,l=document.getElementById(\"QCAST_BANNER_IMG\"),d=l.style.height.split(\"%\")[0];if(d=parseFloat(d),d*r/100>405*a){var s=(r-405*a)/2+\"px\";l.style.cssText=l.style.cssText+\"height:\"+450*a+\"px;-webkit-transform: translateY(\"+s+\");-moz-transform: translateY(\"+s+\");-ms-transform: translateY(\"+s+\");-o-transform: translateY(\"+s+\");transform: translateY(\"+s+\")\"}}function i(){var e=document.getElementById(\"QCAST_BANNER\"),t=e.parentNode.getElementsByTagName(\"img\");if(t&&t.length>0){for(var n=0;n<t.length;n++){\"QCAST_BANNER_IMG\"!=t[n].getAttribute(\"id\")&&e.parentNode.removeChild(t[n])}}};";
    /**
     * Calls the function o defined in bannerScript on the page's first video element, so it has to
     * run after bannerScript in the same evaluation, which onPageFinished does by concatenating
     * them.
     */
    public String playScript = " o(document.getElementsByTagName(\"video\")[0],\"点击底部按钮播放\");";

    /**
     * Sniffed video addresses for the current page, filled from the WebView's request thread and
     * cleared on each page start; every write locks on the list itself, and getUrlList hands out
     * this same list.
     */
    public ArrayList<String> urls = new ArrayList<>();

    public WebFragment() {
    }

    @Override
    public int getLayoutId() {
        return LayoutRes2.web_fragment;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        progressBar = mRootView.findViewById(ResIds.progressBar);
        webView = mRootView.findViewById(ResIds.webView);
        //js调用对象
        webView.addJavascriptInterface(new JsBridge(), "bridge");
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        // Media in the page will not start without a user gesture; the setting exists only from
        // API 17, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }
        webView.getSettings().setBlockNetworkImage(false);
        // Compatibility mode lets an HTTPS page load some plain-HTTP subresources, such as the
        // banner image that bannerScript requests over HTTP.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Needed for the injected banner script and for page calls to the bridge object.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs 0 to 100, and the bar is hidden only at exactly 100, so any later
                // progress report shows it again.
                progressBar.setProgress(newProgress);
                //加载完成后隐藏进度条
                if (newProgress == 100)
                    progressBar.setVisibility(View.INVISIBLE);
                else
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                if (listener != null)
                    listener.onIconReceived(icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Refreshes the title field from history before the listener gets the
                // WebView-supplied title; that field is what PlayEvent later carries.
                updateTitle();
                if (listener != null)
                    listener.onTitleReceived(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            //最近开始加载的页面地址
            public String lastUrl;
            // One client for every intercepted request of this WebView, so connections are pooled
            // across calls.
            public OkHttpClient client = new OkHttpClient();

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Case-insensitive; needs http or https, a host prefix of 1 to 9 non-space
                // characters, one of the two names in the pattern, then a non-empty rest of URL.
                // evaluateJavascript exists from API 19; older versions fall back to a javascript:
                // URL.
                if (url.matches("(?i)https?://\\S{1,9}\\.(qq|1905).com\\S+"))
                    if (Build.VERSION.SDK_INT >= 19)
                        view.evaluateJavascript(bannerScript + playScript, s -> {
                        });
                    else
                        view.loadUrl("javascript:" + bannerScript + playScript);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Remembered so shouldOverrideUrlLoading can tell when a navigation targets the
                // page that is already loading.
                lastUrl = url;

                //加载新页面清空播放地址列表
                synchronized (urls) {
                    // Done under the lock because shouldInterceptRequest may be adding to the list
                    // from another thread at the same moment.
                    urls.clear();
                }
                if (listener != null)
                    listener.start();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
                //拾取真实播放地址
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    recordSniffedUrl(webResourceRequest);

                // Only GET http(s) requests are refetched, and only when the URL does not end in a
                // listed static or media extension with an optional query; for example a.m3u8?x=1
                // is refetched, while img.png?v=2 is left to the WebView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String method = webResourceRequest.getMethod();
                    String reqUrl = webResourceRequest.getUrl().toString();
                    if ("GET".equalsIgnoreCase(method) && reqUrl.startsWith("http")
                            && !reqUrl.matches("\\S+\\.(js|css|gif|ts|png|jpg|webp|mp4|flv|htm|html|ico)(\\??\\S*)")) {
                        //用okhttp3请求
                        final Headers[] requestHeaders = new Headers[1];
                        // Copies the WebView's request headers so the OkHttp request carries the
                        // same headers the page would have sent.
                        requestHeaders[0] = Headers.of(webResourceRequest.getRequestHeaders());

                        Request request = new Request.Builder()
                                .url(reqUrl)
                                .headers(requestHeaders[0])
                                .get()
                                .build();

                        try {
                            // A synchronous call, so it blocks the WebView's request thread until
                            // the response headers arrive.
                            Response response = client.newCall(request).execute();
                            Headers responseHeaders = response.headers();
                            Iterator<String> iterator = responseHeaders.names().iterator();
                            // Headers.get returns the last value of a name, so only one value per
                            // repeated header name reaches the map.
                            Map<String, String> responseHeaderMap = new HashMap<>();
                            while (iterator.hasNext()) {
                                // 获取响应头字段
                                String key = iterator.next();
                                // 获取该字段对应的值
                                responseHeaderMap.put(key, responseHeaders.get(key));
                            }
                            String mimeType = response.header("content-type");

                            // HTML responses and responses without a content-type skip the
                            // rewrite: the response is closed and null returned, so the WebView
                            // fetches the URL again by itself.
                            if (mimeType != null && !mimeType.contains("html")) {
                                Log.e("WebFragment", "shouldInterceptRequest: reqUrl:" + reqUrl);
                                Log.e("WebFragment", "shouldInterceptRequest: mimeType:" + mimeType);
                                String resMsg = response.message();
                                int code = response.code();
                                // WebResourceResponse rejects an empty reason phrase, so "ok" is
                                // put in its place.
                                if (TextUtils.isEmpty(resMsg))
                                    resMsg = "ok";
                                InputStream inputStream = response.body().byteStream();

                                //处理mpegurl内容
                                if (mimeType.contains("mpegurl")) {
                                    //还回去
                                    File outFile = writeRewrittenPlaylist(inputStream, BaseApplication.mContext.getFilesDir().getPath(), reqUrl.hashCode() + ".m3u8", reqUrl);
                                    // The playlist file is named after the request URL's hash, so
                                    // refetching the same URL overwrites the same file; a result
                                    // under 10 bytes is treated as unusable and the request falls
                                    // through.
                                    if (outFile != null && outFile.length() >= 10) {
                                        // Announces the local playlist, with the current page
                                        // title, to EventBus subscribers, separately from the
                                        // listener callbacks.
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new PlayEvent(outFile, title));
                                        //3xx状态码改为200
                                        if (code / 100 == 3)
                                            code = 200;
                                        // WebResourceResponse does not accept 3xx codes, so 302
                                        // becomes 200 because 302 / 100 == 3. The WebView then
                                        // reads the rewritten file instead of the network body.
                                        return new WebResourceResponse(mimeType, "utf-8", code, resMsg, responseHeaderMap, new FileInputStream(outFile));
                                    }
                                }
                            }
                            // Reached by non-playlist media types and by failed rewrites; null
                            // makes the WebView load the URL normally.
                            response.close();
                            return null;
                        } catch (IOException e) {
                            // After an IOException, control falls through to the super call, which
                            // also lets the WebView load the request itself.
                            e.printStackTrace();
                        }
                    }
                }
                // 注意：
                // 如果返回的response对象为null,没有数据,WebView会用默认方式访问url
                // 如果想要使用自定义的返回view，则可以使用 return response 这将不再用默认方式向url发出请求；
                return super.shouldInterceptRequest(view, webResourceRequest);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非http(s)链接不加载
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Returning true swallows links with other schemes, such as custom app
                    // schemes, instead of navigating.
                    if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))
                        return true;
                }

                // A link back to the page that is loading is loaded directly and reported as
                // handled.
                if (lastUrl != null && lastUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                // On versions below Lollipop this overload skips all checks and returns true, so
                // the navigation is not carried out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = webResourceRequest.getUrl().toString();
                    // 非http(s)链接不加载
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))
                            return true;
                    }

                    // Matches the string overload: other URLs go to the default handling, and a
                    // URL equal to lastUrl is loaded explicitly, then true is returned.
                    if (lastUrl == null || !lastUrl.equals(url))
                        return super.shouldOverrideUrlLoading(view, webResourceRequest);
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goForward() {
        if (webView.canGoForward())
            webView.goForward();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public ArrayList<String> getUrlList() {
        return urls;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if initView never ran.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    public String updateTitle() {
        // A snapshot of the history; when it has no current item, title is left unchanged and an
        // empty string is returned.
        WebHistoryItem historyItem = webView.copyBackForwardList().getCurrentItem();
        if (historyItem != null) {
            title = historyItem.getTitle();
            return title;
        }

        return "";
    }

    /**
     * 获取web控件
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Exposed to page script under the name bridge; the injected banner's click handler calls
     * bridge.play().
     */
    public final class JsBridge {

        @JavascriptInterface
        public void play() {
            // JavaScript interface methods run on a thread owned by the WebView, so the listener
            // call is posted to the UI thread.
            getActivity().runOnUiThread(() -> callPlay());
        }

        private void callPlay() {
            if (listener != null) {
                listener.play();
            }
        }
    }

    /**
     * 记录嗅探到的资源地址
     */
    public final void recordSniffedUrl(WebResourceRequest request) {
        //过滤无用拦截
        if (Build.VERSION.SDK_INT >= 21 && request.getUrl().toString().matches(".+\\.(js|png|html|css|jpg|jpeg|gif|ico)"))
            return;

        // Called first with the flag false and then with true. A request passing the first check
        // is recorded; if it also passes the second, it goes to the front of the list, shows a
        // toast and notifies the listener, otherwise it is appended silently. Addresses already in
        // the list are skipped in both cases. The extension filter above needs the whole URL to
        // end in the extension, so a.js?v=1 still reaches these checks.
        boolean isMatch = WebRequestUtils.isVideoResourceStrict(request, false);
        if (isMatch) {
            String url = WebRequestUtils.extractUrl(request);
            synchronized (urls) {
                if (WebRequestUtils.isVideoResourceStrict(request, true)) {
                    if (!urls.contains(url)) {
                        // The listener receives the live list while this thread still holds its
                        // lock.
                        urls.add(0, url);
                        showPlayHint();
                        if (listener != null)
                            listener.onUrlsChanged(urls);
                    }
                } else if (!urls.contains(url)) {
                    urls.add(url);
                }
            }
        }

    }

    /**
     * 刷新页面
     */
    public void reloadPage() {
        // Stops the pending load before clearing the cache, including disk files, so the reload
        // fetches the page again.
        webView.stopLoading();
        webView.clearCache(true);
        webView.reload();
    }

    public final void showPlayHint() {
        // Callers run on the WebView request thread, so the toast is posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            UiUtils.showShortToast("点击底部按钮播放");
        });
    }

    public static String resolveUrl(String string, String source) {
        if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(source) && !string.matches("\\w{2,9}:.+")) {
            String base = getBaseUrl(source);

            if (string.startsWith("/")) {
                if (base.endsWith("/"))
                    string = base + string.replaceFirst("/", "");
                else
                    string = base + string;
            } else {
                int index = source.lastIndexOf("/");
                string = source.substring(0, index + 1) + string;
            }
        }

        return string;
    }

    /**
     * 获取完整域名
     */
    public static String getBaseUrl(String url) {
        int end = url.indexOf("/", 10);
        if (end > 0)
            url = url.substring(0, end + 1);

        return url;
    }

    /**
     * 将m3u8内容中的相对地址补全后写入文件
     *
     * @param dirPath  文件目录地址
     * @param fileName 文件名及后缀名
     * @param baseUrl  m3u8请求地址
     */
    public static File writeRewrittenPlaylist(InputStream in, String dirPath, String fileName, String baseUrl) {
        FileOutputStream fileOutputStream = null;
        BufferedWriter bufferedWriter = null;
        BufferedReader bufferedReader = null;
        String line;

        // Any exception is logged and null is returned. An existing file is truncated by the
        // FileOutputStream, not appended to.
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) //判断文件目录是否存在
                dir.mkdirs();

            //创建文件
            File file = new File(dir, fileName);
            if (!file.exists())
                file.createNewFile();

            //用于写文件
            fileOutputStream = new FileOutputStream(file);
            // Reader and writer use the platform default charset.
            bufferedReader = new BufferedReader(new InputStreamReader(in));

            //用于将转换的内容写入文件
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

            //将InputStream转换成字符流
            while ((line = bufferedReader.readLine()) != null) {

                // Lines are trimmed and blank lines dropped. Tag lines starting with #EXT and
                // lines already starting with http are copied as they are, so URI attributes
                // inside tags are not resolved. Every other line is resolved against the playlist
                // URL.
                line = line.trim();
                if (!line.isEmpty()) {
                    if (line.startsWith("#EXT")
                            || line.startsWith("http")) {
                        bufferedWriter.write(line + "\n");
                    } else {
                        bufferedWriter.write(resolveUrl(line, baseUrl) + "\n");
                    }
                }
            }
            bufferedWriter.flush();

            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the caller's input stream; failures while closing are ignored.
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
                if (bufferedWriter != null)
                    bufferedWriter.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {

            }
        }

        return null;
    }

    public void loadUrl(String url) {
        // Load failures are only logged.
        try {
            webView.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * start comes from onPageStarted, and play from the banner click on the UI thread. Title and
     * icon come from the chrome client. onUrlsChanged fires only when a second-check address is
     * added, on the request thread and under the urls lock.
     */
    public interface PlayerListener {
        /**
         * 开始解析
         */
        void start();

        void play();

        void onTitleReceived(String title);

        void onIconReceived(Bitmap icon);

        void onUrlsChanged(List<String> urlList);
    }
}
