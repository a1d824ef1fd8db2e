/*
 * Shows a dialog that loads a page in an AgentWeb WebView and reports either a video or a set of
 * pictures found in it. Each request URL goes through KsWebClient.shouldInterceptRequest to
 * handleUrl. A URL with the first decoded marker records sourceUrl, clears polling and runs a page
 * script once. URLs with either of two other markers start a repeating script run and set polling.
 * JavaScript calls showSource with HTML, which builds an SvInfo in picture form if polling is set
 * and in video form otherwise, then posts it and closes. A 15-second timer posts the page URL as a
 * TextHolder and closes if the dialog is still alive.
 */
package com.cyrovia.md5.app.parse.shortvideo.plat;

import app.util.SecureHttpClient;
import app.StringDecoder;
import app.model.text.TextHolder;
import app.util2.AppSignature;
import app.util2.ScreenUtil;

import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import us.codecraft.xsoup.Xsoup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KsFragment extends DialogFragment {
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String url;
    public WebView webView;
    public AgentWeb agentWeb;

    /**
     * Extends AgentWeb's WebViewClient so that AgentWeb keeps handling the page while requests are
     * inspected here.
     */
    public class KsWebClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Only API 21+ supplies this overload, and it runs off the UI thread. The response is
            // passed through untouched.
            if (Build.VERSION.SDK_INT >= 21) {
                String requestUrl = request.getUrl().toString();
                dispatchUrl(KsFragment.this, requestUrl);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri u = request.getUrl();
            String url = u.toString();
            // Returning true cancels navigation to anything outside the decoded prefix.
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                // Block navigation to anything outside the expected prefix
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

    }

    public static void dispatchUrl(KsFragment ksFragment, String requestUrl) {
        ksFragment.handleUrl(requestUrl);
    }

    /**
     * Shared between handleUrl on the request thread and showSource on the JavaScript bridge
     * thread. It decides which kind of result showSource builds.
     */
    public boolean polling;
    public Disposable pollDisposable;

    public static boolean isPolling(KsFragment ksFragment) {
        return ksFragment.polling;
    }

    public static Disposable getPollDisposable(KsFragment ksFragment) {
        return ksFragment.pollDisposable;
    }

    /**
     * Set only when a request contains the first marker; until then it is null, and a video result
     * would carry a null videoUrl.
     */
    public String sourceUrl;

    public static String getSourceUrl(KsFragment ksFragment) {
        return ksFragment.sourceUrl;
    }

    public Disposable timeoutDisposable;

    /**
     * Must run on the UI thread because it calls evaluateJavascript, so handleUrl posts it there.
     * The script's return value is ignored.
     */
    private void runPageScript() {
        webView.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}), value -> {
        });
    }

    /**
     * The interval tick number is unused; every tick runs the same script.
     */
    private void runPageScriptDelayed(Long aLong) throws Exception {
        webView.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}), value -> {
        });
    }

    private void setPollDisposable(Disposable pollDisposable) throws Exception {
        this.pollDisposable = pollDisposable;
    }

    private void setTimeoutDisposable(Disposable disposable) throws Exception {
        this.timeoutDisposable = disposable;
    }

    /**
     * The fallback result is the loaded page address, not a parsed media URL.
     */
    private void onTimeout(Long aLong) throws Exception {
        EventBus.getDefault().post(new TextHolder(url));
        dismiss();
    }

    /**
     * Each request URL is first logged through AppSignature.trackOne with decoded text around it.
     */
    public final void handleUrl(String requestUrl) {
        AppSignature.trackOne(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + requestUrl + StringDecoder.decode(new byte[]{}, new byte[]{}));
        String api = StringDecoder.decode(new byte[]{}, new byte[]{});
        // This check runs before the polling check. A URL containing both the first marker and one
        // of the later ones sets polling to false and then straight back to true, which starts a
        // new interval.
        if (requestUrl.contains(api)) {
            polling = false;
            sourceUrl = requestUrl;
            getActivity().runOnUiThread(() -> runPageScript());
        }
        String api2 = StringDecoder.decode(new byte[]{}, new byte[]{});
        String api3 = StringDecoder.decode(new byte[]{}, new byte[]{});
        // The !polling guard keeps repeated matches from starting more than one interval while
        // polling is set.
        if ((requestUrl.contains(api2) || requestUrl.contains(api3)) && !polling) {
            polling = true;
            // Re-run the page script periodically until a result arrives
            Observable.interval(200, 400, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> setPollDisposable(disposable)).subscribe(aLong -> runPageScriptDelayed(aLong));
        }

    }

    /**
     * Its methods are called from page JavaScript on a background thread, not the UI thread.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // The picture branch applies only while polling; otherwise the page is treated as a
            // single video.
            if (isPolling(KsFragment.this)) {
                List<String> images = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
                if (images == null || images.size() == 0) {
                    // The second selector is tried only if the first finds nothing.
                    images = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).list();
                }
                // Fewer than two images leaves polling running, so the next 400 ms tick retries.
                // With one image found, for example, nothing is posted yet.
                if (images == null || images.size() < 2) {
                    return;
                }
                // Polling stops only after enough images have been found.
                if (getPollDisposable(KsFragment.this) != null) {
                    getPollDisposable(KsFragment.this).dispose();
                }
                String title = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                String musicUrl = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                // musicUrl can be null from get(), so it is checked first. A matching value has a
                // decoded prefix added in front.
                if (musicUrl != null && musicUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    musicUrl = StringDecoder.decode(new byte[]{}, new byte[]{}) + musicUrl;
                }
                ArrayList<String> picList = new ArrayList<>();
                // Images starting with the first prefix get a decoded prefix added, those with the
                // second are kept as they are, and any others are dropped. For example, three
                // images with one matching neither prefix give a list of two.
                for (String tempPic : images) {
                    if (tempPic.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        picList.add(StringDecoder.decode(new byte[]{}, new byte[]{}) + tempPic);
                    } else if (tempPic.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        picList.add(tempPic);
                    }
                }
                SvInfo svInfo = new SvInfo();
                svInfo.setStatusCode(0);
                svInfo.setTitle(title);
                svInfo.setPic(true);
                svInfo.setPicList(picList);
                svInfo.setMusicUrl(musicUrl);
                dismiss();
                EventBus.getDefault().post(svInfo);
            } else {
                String title = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                // If the first title selector returns nothing, a second selector is tried.
                if (TextUtils.isEmpty(title)) {
                    title = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();

                }
                String cover = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                SvInfo svInfo = new SvInfo();
                svInfo.setStatusCode(0);
                svInfo.setTitle(title);
                svInfo.setCover(cover);
                svInfo.setVideoUrl(getSourceUrl(KsFragment.this));
                dismiss();
                EventBus.getDefault().post(svInfo);
            }
        }
    }

    public KsFragment() {
        // Required empty public constructor
    }

    /**
     * The URL is stored under the same decoded key that onCreateView reads.
     */
    public static KsFragment newInstance(String url) {
        KsFragment fragment = new KsFragment();
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_parse_shortv, container, false);
        LinearLayout linearLayout = view.findViewById(R.id.webLl);
        if (getArguments() != null) {
            String keyStr = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String queryUrl = new AliNative().getStr().trim();
            url = queryUrl + keyStr;
            // -1 is MATCH_PARENT for both width and height. go(url) starts loading before the
            // JavaScript interface and user agent are set below.
            agentWeb = AgentWeb.with(this).setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(-1, -1)).closeIndicator().setWebViewClient(new KsWebClient()).createAgentWeb().ready().go(url);
            webView = agentWeb.getWebCreator().getWebView();
            // The object is exposed under a decoded name, and page JavaScript uses that name to
            // reach showSource.
            webView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));

            webView.getSettings().setUserAgentString(SecureHttpClient.clientKey);
            // Post the url and close after 15 seconds
            Observable.timer(15000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> setTimeoutDisposable(disposable)).subscribe(aLong -> onTimeout(aLong));

        } else {
            dismiss();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are disposed so that neither the script polling nor the 15-second fallback
        // touches a destroyed view.
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }

        if (this.webView != null) {
            webView.stopLoading();
        }
        if (this.agentWeb != null) {
            agentWeb.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog takes the full screen width and half the height, for example 1080×1170 on a
        // 1080×2340 screen.
        Point screenRealSize = ScreenUtil.getRealScreenSize(APP.context);
        int width = screenRealSize.x;
        int height = screenRealSize.y;
        Window window = getDialog().getWindow();
        window.setLayout(width, height / 2);
    }
}
