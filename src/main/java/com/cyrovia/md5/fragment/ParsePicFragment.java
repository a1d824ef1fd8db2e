/*
 * Dialog that loads a page in a WebView and gathers image addresses in two ways. The first is
 * every resource load whose path ends in an image extension. The second, once the page finishes,
 * is the img tags of the page's HTML, sent back through a JavaScript bridge. Whichever comes
 * first, the bridge callback or a 30-second timer, calls finishWithUrls. That method closes the
 * dialog and posts the list with the page title on EventBus, once only. The timer and WebView are
 * released in onDestroy.
 */
package com.cyrovia.md5.fragment;

import app.StringDecoder;
import app.cache.result.LabeledList;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 图集解析Fragment：打开网页，收集页面里的图片地址，发出LabeledList
 */
public class ParsePicFragment extends DialogFragment {
    /**
     * Name under which the bridge object appears to page scripts, as window.picSource.
     */
    public static final String BRIDGE = "picSource";
    public WebView webView;
    public String url;
    public String pageTitle;
    /**
     * Written from the UI thread (onLoadResource) and from the bridge's own thread (showSource),
     * hence the synchronized addUrl. Entries keep first-seen order without duplicates.
     */
    public ArrayList<String> imgs = new ArrayList<>();
    public Disposable disposable;
    /**
     * Lets the event be posted at most once even if both the timer and the bridge fire. Both paths
     * run finishWithUrls on the main thread.
     */
    public boolean finished;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The timer starts here, before the view exists, so its 30 seconds include dialog setup
        // and page load. The disposable saved in doOnSubscribe lets onDestroy cancel it.
        super.onCreate(savedInstanceState);
        // 超时后结束解析，返回已找到的图片
        Observable.timer(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> disposable = d)
                .subscribe(aLong -> finishWithUrls());
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.fragment_parse_video, container, false);
        webView = v.findViewById(R.id.webview);
        // With no arguments there is no address to load, so the dialog is dismissed before
        // anything is loaded.
        if (getArguments() == null) {
            dismiss();
            return v;
        }
        // The address read here is both the page to load and the base for resolving relative img
        // links in parseElements.
        url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Only the method marked @JavascriptInterface is callable from the page.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), BRIDGE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Kept so the posted list carries the page's own title. parseElements falls back
                // to the HTML title tag when none has arrived.
                pageTitle = title;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String resUrl) {
                // Catches images the page loads for itself, including ones added by script that
                // the HTML snapshot may not list as img tags.
                if (isImageUrl(resUrl)) {
                    addUrl(resUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Runs a script in the page that sends the current DOM, after the page's own
                // scripts have run, to showSource. If onPageFinished fires again, the HTML is
                // parsed again but the finished flag stops a second post.
                view.loadUrl("javascript:window." + BRIDGE + ".showSource(document.documentElement.outerHTML);");
            }
        });
        webView.loadUrl(url);
        return v;
    }

    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Runs on the bridge's background thread. finishWithUrls is handed to the main thread
            // through post.
            parseElements(html);
            webView.post(ParsePicFragment.this::finishWithUrls);
        }
    }

    public static boolean isImageUrl(String url) {
        String path = url.toLowerCase();
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        // startsWith("http") accepts both http and https.
        return path.startsWith("http") && path.matches(".*\\.(jpe?g|png|gif|webp|bmp)$");
    }

    /** 收集页面中img标签的图片地址 */
    public final void parseElements(String html) {
        // Parsing with the page address as base lets absUrl turn relative src values into full
        // addresses. absUrl gives an empty string when the attribute is missing or cannot be
        // resolved.
        for (Element img : Jsoup.parse(html, url).select("img")) {
            String src = img.absUrl("src");
            if (TextUtils.isEmpty(src)) {
                // data-src is tried only when src is missing or empty, as on pages that load
                // images lazily.
                src = img.absUrl("data-src");
            }
            if (!TextUtils.isEmpty(src)) {
                addUrl(src);
            }
        }
        if (TextUtils.isEmpty(pageTitle)) {
            // Parses the HTML a second time just to read its title tag.
            pageTitle = Jsoup.parse(html).title();
        }
    }

    public final synchronized void addUrl(String imgUrl) {
        // contains is a linear scan, and a repeated address keeps its first position.
        if (!imgs.contains(imgUrl)) {
            imgs.add(imgUrl);
        }
    }

    public final void finishWithUrls() {
        if (finished) {
            return;
        }
        finished = true;
        // getFragmentManager is null once the fragment is detached. dismissAllowingStateLoss also
        // works after the state has been saved.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
        // Posted even when nothing was found; pageTitle may still be null here.
        EventBus.getDefault().post(new LabeledList<String>(imgs, pageTitle));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            // Cancels the pending timer so it cannot fire after the fragment is gone.
            disposable.dispose();
        }
        if (webView != null) {
            // stopLoading halts any load in progress before the WebView is released.
            webView.stopLoading();
            webView.destroy();
        }
    }
}
