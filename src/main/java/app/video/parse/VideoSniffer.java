/*
 * Crawls a start page and the pages linked from it to gather playback addresses, storing each new
 * one in SearchHistoryStore and posting the running count on EventBus. start fetches the start
 * page on an io thread, seeds urlQueue with names already stored for the site, and records the
 * page's links in pageStore. Back on the main thread, startParsingBatch launches parsing workers
 * that pop pending page URLs and pull addresses out of the HTML. When the HTML yields nothing for
 * some titles, the page is loaded in a WebView whose resource loads are scanned by handleUrl, and
 * each finished page starts another worker after delayMs. Every subscription made through the two
 * doOnSubscribe hooks goes into disposables, which release disposes.
 */
package app.video.parse;

import app.util.PackageUtils;
import app.StringDecoder;
import app.cache.result.IntResult;
import app.cache.store.RecordStore;
import app.cache.store.SearchHistoryStore;
import app.util2.AppSignature;
import app.util2.CommonUtils;
import app.util2.HttpUtils;
import app.util2.UiUtils;
import app.model.api.Item2;
import app.model.api.UrlInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.parse.BgService;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;

public class VideoSniffer
{
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Set from the start URL in parseSearchResults. It keys both pageStore and SearchHistoryStore
     * queries and is the base URI for parsed documents.
     */
    public String baseUrl;
    /**
     * Used as a set of already-seen addresses and names. contains is a linear scan, and access
     * from io and main threads goes through the synchronized saveVideoItem and handleUrl.
     */
    public Queue<String> urlQueue = new LinkedList<>(); // 视频播放地址，避免元素重复
    /**
     * The count is static, so it is shared by all instances, and each call to start overwrites it.
     * The constructor sizes the array from whatever value was last set.
     */
    public static int webViewCount = 1;

    public RecordStore pageStore = new RecordStore(); // 验证点集合
    public WebView[] webViews;

    /**
     * Created in start on the calling thread, which must have a Looper. loadUrlOnHandler posts to
     * it, so WebViews are created and driven on that thread.
     */
    public Handler handler;
    public int delayMs = 2000;//网页缓冲停顿的时间，等待后续地址渲染出来
    public CompositeDisposable disposables = new CompositeDisposable();

    public VideoSniffer()
    {
        webViews = new WebView[webViewCount]; //webview数量
    }

    public void start(String url, int webViewCount, int delayMs)
    {
        VideoSniffer.webViewCount = webViewCount;
        webViews = new WebView[webViewCount];
        this.delayMs = delayMs;
        handler = new Handler();
        // The start URL is passed both as the page to fetch and as the keywords that baseUrl is
        // derived from. Any failure, including an empty page, shows a toast and stops BgService.
        Observable.just(url)
                .map(keywords -> parseSearchResults(url, keywords)) // 解析起始页，取得已保存的地址列表
                .subscribeOn(Schedulers.io()) // 解析线程
                .observeOn(AndroidSchedulers.mainThread()) // 主线程
                .doOnSubscribe(this::trackFirstStage) // 放入订阅者管理器
                .subscribe(this::onBatchReady, throwable ->
                {
                    //error
                    UiUtils.showLongToast(throwable.getMessage());
                    PackageUtils.stopService(APP.context, BgService.class);
                });
    }

    public void release()
    {
        if (disposables != null)
        {
            // Once disposed, a CompositeDisposable immediately disposes anything added later.
            // Workers started after release are therefore cancelled at subscription.
            disposables.dispose();
        }
    }

    /**
     * 初始化Web
     */
    public final void configureWebView(WebView mWebView)
    {
        mWebView.clearFocus();
        WebSettings webSetting = mWebView.getSettings();
        // 设置编码格式
        webSetting.setDefaultTextEncodingName(StringDecoder.decode(new byte[]{}, new byte[]{}));
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        // 打开页面时， 自适应屏幕
        webSetting.setUseWideViewPort(true);
        // 置为true，表面可以加载任何文件。
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        // 缩放操作
        webSetting.setSupportZoom(true); // 支持缩放，默认为true。
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true); // 保存表单数据
        webSetting.setJavaScriptEnabled(true);
        // 效果最佳, 使用自己的文字字体把字的大小设置为主导
        webSetting.setTextZoom(100);
        // 设置可以使用localStorage
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportMultipleWindows(true);
        // 5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            webSetting.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }
        // 不允许通过JS自动打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
        // 支持自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCachePath(APP.context.getCacheDir().getAbsolutePath());
        // 应用可以有数据库
        webSetting.setDatabaseEnabled(true);
        //设置定位的数据库路径
        webSetting.setGeolocationDatabasePath(APP.context
                .getDir(StringDecoder.decode(new byte[]{}, new byte[]{}), Context.MODE_PRIVATE).getPath());
        //启用地理定位
        webSetting.setGeolocationEnabled(true);
        webSetting.setBlockNetworkImage(true); // 不加载网络图片
        //系统5.0之前使用cookie
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < 21)
        {
            CookieSyncManager.createInstance(APP.context);
        }
        cookieManager.setAcceptCookie(true);
        // Two tags drive reuse. The default tag is a Boolean that is true once a page has
        // finished, marking the view as free for loadInWebView. R.id.tag_url holds the last
        // address handleUrl captured on that page.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            @RequiresApi(api = 21)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                String url = request.getUrl().toString();
                if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        || url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})))
                {
                    // Returning true cancels navigation to URLs with either decoded prefix, so the
                    // view stays on the current page.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                view.setTag(new Boolean(false)); //  页面正在加载
                view.setTag(R.id.tag_url, "");
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
                // 截取视频地址
                handleLoadedUrl(VideoSniffer.this, url, view.getTitle(), view);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                //warn 有的网页需要延时加载
                super.onPageFinished(view, url);
                view.setTag(new Boolean(true)); //页面加载完成
                // The delay lets late-rendered content request its resources before a new parsing
                // worker is started. The timer itself is not added to disposables.
                Observable.timer(getDelayMs(VideoSniffer.this), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())    //定时器在主界面执行
                        .subscribe(aLong ->
                        {
                            restartParsing(VideoSniffer.this); //解析器重启
                            AppSignature.trackThree(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                    StringDecoder.decode(new byte[]{}, new byte[]{})
                                            +view.getTag(R.id.tag_url)+"\n"+url);
                        });
            }

            //有的网址有证书问题
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // The default WebViewClient behaviour cancels the load on any certificate error.
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    /***
     * 起始页，准备多张干净的页面，等待打开加载地址
     */
    private void loadInWebView(String url)
    {
        // The first pass lazily creates the first empty slot, so at most webViewCount views ever
        // exist.
        for (int i = 0; i < webViews.length; i++) //页面集合
        {
            if (webViews[i] == null)
            {
                webViews[i] = new WebView(APP.context);
                configureWebView(webViews[i]);
                webViews[i].loadUrl(url);
                webViews[i].setTag(new Boolean(false)); //  页面运行中...
                return;
            }
        }
        // The second pass reuses a view whose tag says its page finished. If every view is still
        // loading, the URL is dropped without a retry.
        for (int i = 0; i < webViews.length; i++)
        {
            WebView view = webViews[i];
            if (view != null)
            {
                if (view.getTag() != null && (Boolean) view.getTag() == true)
                {
                    view.loadUrl(url);
                    view.setTag(new Boolean(false)); //  页面运行中...
                    return;
                }
            }
        }
    }

    /**
     * These static bridges let the anonymous WebViewClient reach instance members through an
     * explicit VideoSniffer argument.
     */
    public static void handleLoadedUrl(VideoSniffer videoSniffer, String url, String title, WebView webView)
    {
        videoSniffer.handleUrl(url, title, webView);
    }

    public static int getDelayMs(VideoSniffer videoSniffer)
    {
        return videoSniffer.delayMs;
    }

    public static void restartParsing(VideoSniffer videoSniffer)
    {
        videoSniffer.startParsing();
    }

    private List<UrlInfo> parseSearchResults(String url, String keywords) throws Exception
    {
        String html = HttpUtils.fetchString(url, true);
        if (TextUtils.isEmpty(html))
        {
            throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        baseUrl = CommonUtils.truncateAfterMarker(keywords);
        // Names already stored for this site are preloaded into urlQueue, so saveVideoItem and
        // handleUrl skip addresses found in earlier runs.
        List<UrlInfo> uins = new SearchHistoryStore().searchPage(baseUrl, 1, 20000);
        for (UrlInfo item : uins)
        {
            if (!urlQueue.contains(item.getName()))
            {
                urlQueue.add(item.getName());
            }
        }
        Document doc = Jsoup.parse(html, baseUrl);
        collectLinks(doc);
        return uins;
    }

    public final void collectLinks(Document doc)
    {
        // Jsoup's select result is an Elements list, which extends ArrayList, so it can be
        // assigned here.
        ArrayList<Element> links = doc.select(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (links != null && links.size() > 0)
        {
            for (Element link : links)
            {
                String href = null;
                String thum = null;
                String name = null;
                String nextp = null;

                if (link.hasAttr(StringDecoder.decode(new byte[]{}, new byte[]{})))
                {
                    href = link.attr(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }

                if (link.hasText())
                {
                    name = link.text();
                }
                ArrayList<Element> imgs = link.select(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (imgs != null && imgs.size() > 0)
                {
                    thum = imgs.get(0).attr(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                nextp = link.attr(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Only links whose attribute begins with baseUrl are recorded, which keeps the
                // crawl on the start site. href, name and thum may be null when the element lacks
                // them.
                if (!TextUtils.isEmpty(nextp) && nextp.startsWith(baseUrl))
                {
                    pageStore.insertRecord(baseUrl, nextp, href, name, thum);
                }
            }
        }
    }

    private void trackFirstStage(Disposable disposable) throws Exception
    {
        disposables.add(disposable);
    }

    private void onBatchReady(List uins) throws Exception
    {
        startParsingBatch();
    }

    public final void startParsingBatch()
    {
        // The number of workers is the smaller of webViewCount and the size of the record query.
        // For example, three views and two records start two workers, and zero records start none.
        List<Item2> passRects = pageStore.queryRecords(baseUrl, 0, 10);
        for (int i = 0; i < webViewCount && i < passRects.size(); i++)
        {
            startParsing();
        }
    }

    public final void startParsing()
    {
        // There is no observeOn, so saveVideoItem runs on io threads and needs its lock against
        // handleUrl. An error only stops BgService and shows a toast when its message contains the
        // decoded text; any other error ends this worker silently.
        Observable.<UrlInfo>create(this::fetchVideoLinks)
                .subscribeOn(Schedulers.io()) // 解析线程
                .doOnSubscribe(this::trackSecondStage) // 放入订阅者管理器
                .subscribe(this::saveVideoItem, throwable ->
                {
                    if (throwable.getMessage() != null
                            && throwable.getMessage().contains(StringDecoder.decode(new byte[]{}, new byte[]{})))
                    {
                        PackageUtils.stopService(APP.context, BgService.class);
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                });
    }

    private void fetchVideoLinks(ObservableEmitter emitter) throws Exception
    {
        String url = null;
        String content = null;
        do
        {
            //取得要验证的地址
            url = pageStore.popValue(baseUrl);
            AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + url);
            // An empty pending set ends this worker with an error and no onComplete.
            if (url == null)
            {
                emitter.onError(new Throwable(StringDecoder.decode(new byte[]{}, new byte[]{})));
                return;
            }
            content = HttpUtils.fetchString(url, true);//取得分页内容
            if (TextUtils.isEmpty(content))
            {
                AppSignature.trackFour(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                // In a do-while, continue jumps to the loop condition. This page is therefore
                // neither marked as verified nor scanned for further links.
                continue;
            }
            // The page is marked before parsing, so a page that later throws is still counted as
            // verified.
            pageStore.updateValue(url, 1); //标记已验证
            Document doc = Jsoup.parse(content, baseUrl);//视频列表页
            String vt = null;
            try
            {
                ArrayList<Element> pals = doc.select(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (pals == null || pals.size() == 0)
                {
                    // 没有标题的页面不收集链接
                    continue;
                }
                vt = pals.get(0).text();
                ArrayList<Element> aas = doc.select(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (aas != null && aas.size() > 0)
                {
                    String href_vt = aas.get(0).attr(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (!TextUtils.isEmpty(href_vt))
                    {
                        emitter.onNext(new UrlInfo(href_vt, vt, url));
                        // Pages that yield an address through the first anchor continue past
                        // collectLinks, so their links are not followed.
                        continue;
                    }
                    else
                    {
                        String onclick = aas.get(0).outerHtml();
                        String re = StringDecoder.decode(new byte[]{}, new byte[]{});
                        Pattern pattern = Pattern.compile(re, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(onclick);
                        if (matcher.find())
                        {
                            String ps = matcher.group(1);
                            String js = CommonUtils.decodeUnicodeEscapes(ps);
                            emitter.onNext(new UrlInfo(js, vt, url));
                            continue;
                        }
                    }
                }
                // Java binds && tighter than ||, so the last two title checks must both hold
                // together, while each earlier check is enough on its own.
                if (vt.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) || vt.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        || url.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) || vt.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        && vt.contains(StringDecoder.decode(new byte[]{}, new byte[]{})))
                {
                    AppSignature.trackFour(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + url);
                    String sm = us.codecraft.xsoup.Xsoup.select(content, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                    if (!TextUtils.isEmpty(sm))
                    {
                        emitter.onNext(new UrlInfo(sm, vt, url));
                    }
                    else
                    {
                        String reg = StringDecoder.decode(new byte[]{}, new byte[]{});
                        Pattern pt = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pt.matcher(content);
                        // Every match in the whole page is emitted. sm ends as the last match, or
                        // stays empty when nothing matched.
                        while (matcher.find())
                        {
                            sm = CommonUtils.decodeUnicodeEscapes(matcher.group(1));
                            emitter.onNext(new UrlInfo(sm, vt, url));
                        }
                        if (TextUtils.isEmpty(sm) && (vt.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))
                                || vt.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))))
                        {
                            loadUrlOnHandler(url);
                            // The break ends this worker, which then completes. The WebView's
                            // onPageFinished timer later starts a fresh worker to carry on with
                            // the pending pages.
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // A parsing failure is only printed, and collectLinks still runs on the document.
                e.printStackTrace();
            }
            collectLinks(doc);
        }
        while (pageStore.getCount(baseUrl) > 0);
        emitter.onComplete();
    }

    /**
     * 采用webview重新加载该地址
    */
    public final void loadUrlOnHandler(String url)
    {
        // WebViews must be touched on the handler's thread, not on the io thread this is called
        // from.
        handler.post(() -> loadInWebView(url));
    }

    private void trackSecondStage(Disposable disposable) throws Exception
    {
        disposables.add(disposable);
    }

    private synchronized void saveVideoItem(UrlInfo urlInfo) throws Exception
    {
        // Deduplication uses the name field, the same key that parseSearchResults preloads from
        // stored records.
        if (!urlQueue.contains(urlInfo.name))
        {
            urlQueue.add(urlInfo.name);
            new SearchHistoryStore().insertKeyword(urlInfo.name, urlInfo.url, urlInfo.token);
            // Each new address posts the total number of seen entries, including those preloaded
            // from storage.
            EventBus.getDefault().post(new IntResult(urlQueue.size()));
        }
    }

    /**
     * Runs on the main thread from onLoadResource and shares urlQueue with saveVideoItem, hence
     * the lock.
     */
    public final synchronized void handleUrl(String url, String titile, WebView view)
    {
        //列表页过滤掉前缀，链接地址在后面
        if (!TextUtils.isEmpty(url) && !url.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))
        {
            String u = url;
            if (CommonUtils.isEmailAddress(u))
            {
                // 从标记处起截取地址
                if (u.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) > 0)
                {
                    String begin = u.substring(u.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    String playurl = StringDecoder.decode(new byte[]{}, new byte[]{});
                    Pattern patterns = Pattern.compile(playurl);
                    Matcher matchers = patterns.matcher(begin);
                    if (matchers.find())
                    {
                        u = matchers.group();
                    }
                }
                if (!urlQueue.contains(u))// 不包含
                {
                    AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + u + StringDecoder.decode(new byte[]{}, new byte[]{}) + urlQueue.size());
                    urlQueue.add(u);
                    EventBus.getDefault().post(new IntResult(urlQueue.size()));
                    view.setTag(R.id.tag_url, u);
                    //发现成功结束加载
                    view.stopLoading();
                    // The captured address goes in the first argument, the same slot saveVideoItem
                    // uses for the deduplication key.
                    new SearchHistoryStore().insertKeyword(u, titile, view.getUrl());
                }
            }
        }
    }
}
