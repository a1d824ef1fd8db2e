/*
 * Opens the URL from the fragment arguments in an AgentWeb-managed WebView inside a dialog sized
 * to half the screen height and extracts a text value from the page source. After the first page
 * finishes, an interval on the main thread loads a script URL every 300 ms, and the bridge's
 * showSource runs XPath queries on the HTML it receives. A marker match posts a default
 * FlaggedText, and a cleaned second match longer than 10 characters posts one with selected set
 * and the text; each of these disposes the poll and dismisses. After tick 50, about 15 seconds,
 * polling stops with a toast. The disposable field is shared by onPageFinished, showSource and the
 * teardown methods.
 */
package com.cyrovia.md5.fragment;

import app.util.SecureHttpClient;
import app.StringDecoder;
import app.util2.ScreenUtil;
import app.util2.UiUtils;
import app.cache.result.FlaggedText;

import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import us.codecraft.xsoup.Xsoup;

import java.util.concurrent.TimeUnit;

/**
 * 秘钥抓取DialogFrag
 */
public class ParseKeyFrag extends DialogFragment {

    public WebView webView;
    public AgentWeb mAgentWeb;

    public String url;
    public final static String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public Disposable disposable;

    /**
     * The argument key must match the one read in onCreateView.
     */
    public static ParseKeyFrag newInstance(String url) {
        ParseKeyFrag suspendFrag = new ParseKeyFrag();
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        suspendFrag.setArguments(args);
        return suspendFrag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.fragment_parse_secret, container, false);
        LinearLayout webLl = v.findViewById(R.id.webLl);
        if (getArguments() != null) {
            url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // AgentWeb creates the WebView inside webLl, with -1 meaning MATCH_PARENT in both
            // directions, attaches ParseKeyWebClient and starts loading url.
            mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                    .setAgentWebParent(webLl, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件。
                    .closeIndicator()
                    .setWebViewClient(new ParseKeyWebClient())
                    .createAgentWeb()
                    .ready()
                    .go(url);
            webView = mAgentWeb.getWebCreator().getWebView();
            // The WebView identifies itself with SecureHttpClient.clientToken as its user agent.
            webView.getSettings().setUserAgentString(SecureHttpClient.clientToken);
            webView.getSettings().setJavaScriptEnabled(true);
            // Registers the bridge that receives the page HTML polled from onPageFinished.
            webView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));

            v.findViewById(R.id.closeIv).setOnClickListener(this::onCloseClicked);
        } else {
            dismiss();
            return v;
        }
        return v;
    }


    private void onCloseClicked(View v) {
        dismiss();
    }

    public class ParseKeyWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Polling only starts on API 19 and above; below that nothing is extracted and the
            // dialog stays until closed.
            if (Build.VERSION.SDK_INT >= 19) {
                // onPageFinished fires for each page load, and this guard keeps polling to a
                // single interval.
                if (disposable != null) return;
                // 定时读取页面源码，超过次数则提示失败
                Observable.interval(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> {
                            ParseKeyFrag.this.disposable = disposable;
                        })
                        .subscribe(aLong -> {
                            Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                    StringDecoder.decode(new byte[]{}, new byte[]{}) + aLong);
                            // Ticks count from 0 every 300 ms. Ticks 0 to 49 each load the script,
                            // and tick 50, about 15.3 seconds after the first page finished,
                            // disposes, shows the toast and dismisses without posting anything.
                            if (aLong >= 50 && ParseKeyFrag.this.disposable != null) {
                                ParseKeyFrag.this.disposable.dispose();
                                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                                ParseKeyFrag.this.dismiss();
                                return;
                            }
                            // Runs on the main thread because of observeOn, which WebView calls
                            // require.
                            view.loadUrl(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }, Throwable::printStackTrace);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Pages with certificate errors are not loaded, so polling finds nothing on them and
            // ends by timeout.
            handler.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        if (mAgentWeb != null) {
            mAgentWeb.destroy();
        }
    }

    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Called from page script on the bridge thread, possibly once per poll tick until one
            // branch posts.
            String secrect;
            String xPath = StringDecoder.decode(new byte[]{}, new byte[]{});
            us.codecraft.xsoup.XElements p = Xsoup.select(html, xPath);
            // get returns the first XPath result as a string, or null when nothing matches; empty
            // or null leaves polling to try again.
            secrect = p.get();
            FlaggedText flaggedText = new FlaggedText();
            if (!TextUtils.isEmpty(secrect)) {
                // The marker branch posts a FlaggedText with its default fields, since selected
                // and text are never set here.
                if (secrect.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    // Posting in either branch requires the poll to have started.
                    if (disposable != null) {
                        EventBus.getDefault().post(flaggedText);
                        disposable.dispose();
                        dismiss();
                    }
                } else {
                    String xPath2 = StringDecoder.decode(new byte[]{}, new byte[]{});
                    us.codecraft.xsoup.XElements p2 = Xsoup.select(html, xPath2);
                    secrect = p2.get();
                    if (!TextUtils.isEmpty(secrect)) {
                        // Removes every occurrence of one substring and trims the rest before the
                        // length check.
                        secrect = secrect.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "").trim();
                    }
                    // Example: a cleaned value of 11 characters is posted, while one of 10 or
                    // fewer waits for the next poll tick.
                    if (secrect != null && secrect.length() > 10) {
                        if (disposable != null) {
                            flaggedText.selected = true;
                            flaggedText.text = secrect;
                            // Disposing before posting stops further ticks from reloading the
                            // script.
                            disposable.dispose();
                            EventBus.getDefault().post(flaggedText);
                            dismiss();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (disposable != null) {
            disposable.dispose();
            // Clearing the field means a later onDestroy finds nothing to dispose.
            disposable = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the dialog to the full real screen width and half its height, done in onResume so
        // the dialog window already exists.
        Point size = ScreenUtil.getRealScreenSize(APP.context);
        getDialog().getWindow().setLayout((int) (size.x), (int) (size.y / 2));
    }
}
