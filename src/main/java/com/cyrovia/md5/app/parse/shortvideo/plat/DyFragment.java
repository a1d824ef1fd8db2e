/*
 * Shows a dialog that loads a short-video share link in an embedded web view and gathers the
 * post's details into an SvInfo, which it posts on the default EventBus. onCreateView reads the
 * link and the autoJump flag, prefixes the link with a string from AliNative, builds the web view
 * in initData and starts a 15-second timer that posts the link as a TextHolder and closes the
 * dialog. DyWebViewClient watches outgoing requests: one match supplies the video url and another
 * marks the post as pictures, and each then runs a script in the page. The page reports back
 * through showSource, which fills title, cover, pictures or a quality list and posts the result.
 * With autoJump set, postResult fires when the second of title and video url arrives.
 */
package com.cyrovia.md5.app.parse.shortvideo.plat;

import app.StringDecoder;
import app.model.text.TextHolder;
import app.util2.AppSignature;
import app.util2.ScreenUtil;
import app.util.SecureHttpClient;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.AliNative;
import com.cyrovia.md5.model.dao.entity.VideoInfo;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import us.codecraft.xsoup.Xsoup;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class DyFragment extends DialogFragment {

    public static final String stringKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String shareUrl;
    public boolean autoJump;
    public WebView webView;
    /**
     * Shared by the chrome client, the request interceptor and the JavaScript bridge, each writing
     * some fields; the interceptor and bridge run off the main thread.
     */
    public SvInfo svInfo = new SvInfo();
    public View rootView;
    /**
     * Only postResult checks and sets this flag, so the title path and the request path together
     * post at most once.
     */
    public boolean resultSent = false;
    public Disposable loadDisposable;
    /**
     * Captured when the timer is subscribed so onDestroy can cancel it if the dialog closes first.
     */
    public Disposable timeoutDisposable;
    public AgentWeb agentWeb;

    public DyFragment() {
    }


    /**
     * Declared with throws Exception so it fits as the body of an RxJava Consumer lambda.
     */
    private void setTimeoutDisposable(Disposable d) throws Exception {
        this.timeoutDisposable = d;
    }

    // Parsing took too long: report the url and close the dialog
    private void onTimeout(Long aLong) throws Exception {
        EventBus.getDefault().post(new TextHolder(shareUrl));
        dismiss();
    }

    /**
     * The flag is not stored here, so getBoolean in onCreateView yields false and the manual path
     * is used.
     */
    public static DyFragment newInstance(String shareUrl) {
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), shareUrl);
        DyFragment fragment = new DyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DyFragment newInstanceAuto(String shareUrl, boolean autoJump) {
        Bundle args = new Bundle();
        // Both keys must match the ones onCreateView reads back.
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), shareUrl);
        args.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), autoJump);
        DyFragment fragment = new DyFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Nothing changes when the image array is absent; title and music url are only set inside that
     * branch.
     */
    public final void parseInfoJson(SvInfo svInfo, JSONObject data) {
        JSONArray imgList = data.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ArrayList<String> picList = new ArrayList<>();
        if (imgList != null) {
            for (int i = 0; i < imgList.length(); i++) {
                JSONArray urlList = imgList.optJSONObject(i).optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // The last url of each image entry is used
                if (urlList != null && urlList.length() > 0) {
                    // For example an entry with urls a, b and c contributes c; entries with an
                    // empty list add nothing.
                    picList.add(urlList.optString(urlList.length() - 1));
                }
            }
            svInfo.setPicList(picList);
            String title = data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // An empty top-level title falls back to a field of a nested object; if that object is
            // missing the exception is caught and the title stays empty.
            if (TextUtils.isEmpty(title)) {
                try {
                    title = data.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})).optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            svInfo.setTitle(title);
            // Three nested lookups lead to the music url list, of which only the first entry is
            // kept.
            JSONArray urlList = data
                    .optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (urlList != null && urlList.length() > 0) {
                svInfo.setMusicUrl(urlList.optString(0));
            }
        }
    }


    public final void initData() {
        // This local is the container layout that hosts the web view, not the webView field.
        LinearLayout webView = rootView.findViewById(R.id.webLl);
        // The -1 layout values are MATCH_PARENT, so the web view fills the container.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(webView, new LinearLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .setWebViewClient(new DyWebViewClient())
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        if (!TextUtils.isEmpty(title)) {
                            svInfo
                                    .setTitle(title.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), ""));
                            if (autoJump) {
                                // Counterpart of the interceptor's check: whichever of title and
                                // video url comes second triggers the post.
                                if (!TextUtils.isEmpty(svInfo.getVideoUrl())) {
                                    postResult();
                                }
                            }
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(shareUrl);
        this.webView = agentWeb.getWebCreator().getWebView();
        // Page scripts reach showSource through the decoded name given to this bridge.
        this.webView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Requests from this web view carry the client token as their user agent.
        this.webView.getSettings().setUserAgentString(SecureHttpClient.clientToken);
    }

    public final class InJavaScriptLocalObj {
        // Receives the page source from the web view and reads the embedded json data into svInfo
        @JavascriptInterface
        public void showSource(String html) {
            try {
                // A decoded Xsoup expression picks a value out of the html, which is url-decoded
                // with a decoded charset and parsed as a JSON object whose keys are scanned.
                String decodeText = URLDecoder.decode(Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                JSONObject router = new JSONObject(decodeText);
                for (Iterator<String> iterator = router.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // One decoded key is skipped along with empty keys.
                    if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(key)) {
                        continue;
                    }
                    // getJSONObject throws when the value is not an object, which ends the loop
                    // early; the finally block still posts.
                    JSONObject detailJson = router.getJSONObject(key);
                    if (detailJson == null) {
                        continue;
                    }
                    JSONObject item = detailJson.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (item == null) {
                        continue;
                    }
                    JSONObject infoJson = item.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    String title = infoJson.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    JSONObject videoJson = infoJson.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // A missing resolution reads as 720, which is below the 1080 needed for a
                    // quality list.
                    int ratio = videoJson.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 720);
                    String videoUrl = videoJson.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (videoUrl != null) {
                        // Urls starting with a decoded prefix get another decoded prefix added in
                        // front.
                        if (videoUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                            videoUrl = StringDecoder.decode(new byte[]{}, new byte[]{}) + videoUrl;
                        }
                    }
                    String coverUrl = videoJson.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (coverUrl != null) {
                        if (coverUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                            coverUrl = StringDecoder.decode(new byte[]{}, new byte[]{}) + coverUrl;
                        }
                    }
                    svInfo.setStatusCode(0);
                    svInfo.setTitle(title);
                    svInfo.setCover(coverUrl);
                    // isPic was set earlier by the request interceptor; picture posts take their
                    // list, title and music from parseInfoJson.
                    if (svInfo.isPic()) {
                        parseInfoJson(svInfo, infoJson);
                    } else {
                        // At 1080 or more and without autoJump, two choices are offered: the
                        // page's url at index 0 and the intercepted url at index 1; a null
                        // intercepted url becomes the text "null" through the concatenation.
                        if (ratio >= 1080) {
                            if (!autoJump) {
                                ArrayList<VideoInfo> vList = new ArrayList<>();
                                vList.add(0, new VideoInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), videoUrl));
                                vList.add(new VideoInfo(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + svInfo.getVideoUrl()));
                                svInfo.setvList(vList);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when parsing fails, so the dialog closes and svInfo is posted with
                // whatever fields were set; with several keys, later ones overwrite earlier
                // fields.
                dismiss();
                EventBus.getDefault().post(svInfo);
            }
        }

    }

    public class DyWebViewClient extends WebViewClient {
        /**
         * The script's return value is ignored; data from the page comes back through the bridge
         * instead.
         */
        private void evalScriptOnLoad() {
            webView.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }

        private void evalScriptOnPic() {
            webView.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebResourceRequest.getUrl needs API 21, so older devices skip the checks entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                // Every requested url is passed to AppSignature.trackThree behind a decoded
                // prefix.
                AppSignature.trackThree(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + url);
                if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    svInfo.setPic(false);
                    svInfo.setVideoUrl(url);
                    if (autoJump) {
                        if (!TextUtils.isEmpty(svInfo.getTitle())) {
                            postResult();
                        }
                    } else {
                        // This callback runs off the main thread, and WebView calls must be made
                        // on the UI thread, so the script is posted there.
                        getActivity().runOnUiThread(() -> evalScriptOnLoad());
                    }
                } else if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        // The isPic check stops repeated matching requests from running the
                        // picture script more than once, until a video request clears it.
                        if (!svInfo.isPic()) {
                            svInfo.setPic(true);
                            getActivity().runOnUiThread(() -> evalScriptOnPic());
                        }
                    }
                }
            }
            // Requests are never replaced; the default handling loads them.
            return super.shouldInterceptRequest(view, request);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Returning true cancels navigation to any url lacking the decoded prefix; the rest
            // follow the default handling.
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        rootView = inflater.inflate(R.layout.fragment_parse_shortv, container, false);
        if (getArguments() != null) {
            shareUrl = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            autoJump = getArguments().getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The AliNative string, trimmed, is prepended to the stored link before it is loaded.
            shareUrl = new AliNative().getStr().trim() + shareUrl;
            initData();
            // The timer is observed on the main thread so onTimeout can dismiss the dialog safely
            // from the UI thread.
            Observable.timer(15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(d -> setTimeoutDisposable(d)).subscribe(aLong -> onTimeout(aLong));
        } else {
            // Without arguments there is no link to load, so the dialog closes at once.
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // Disposing the timer keeps onTimeout from posting and dismissing after the dialog is
        // gone.
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Point p = ScreenUtil.getRealScreenSize(APP.context);
        Window w = getDialog().getWindow();
        // The dialog spans the full real screen width and half its height; the window exists by
        // onResume, so it is sized here.
        w.setLayout(p.x, p.y / 2);
    }

    // Sends the parsed info only once
    public final void postResult() {
        if (resultSent) return;
        resultSent = true;
        EventBus.getDefault().post(svInfo);
        dismiss();
    }

}
