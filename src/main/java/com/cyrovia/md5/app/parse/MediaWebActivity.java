/*
 * Loads a page address taken from the launching intent into a WebView and watches the page's
 * subresource requests for a media address, which it keeps in mediaUrl. When the user asks to
 * play, from the menu or from page script through the JavaScript bridge, parseCurrentPage opens a
 * parse dialog for pattern-matching page addresses and otherwise plays the captured address.
 * initData must run before initView, because initView loads the address into the webView that
 * initData sets up. mediaUrl is cleared at each page start and written from the
 * request-interception thread. An EventBus event carrying a labeled list plays its first entry.
 */
package com.cyrovia.md5.app.parse;

import app.files.PlayerLauncher;
import app.cache.result.LabeledList;
import app.util2.UiUtils;
import app.util2.CommonUtils;
import app.util2.UrlUtils;
import app.video.parse.ParseDialogHelper;
import app.StringDecoder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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

import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.base.BaseActivity;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Title and start address come from handleIntent, and the captured media address lives in
 * mediaUrl.
 */
public class MediaWebActivity extends BaseActivity {

    public static final String blankText = StringDecoder.decode(new byte[]{}, new byte[]{});
    public WebView webView;
    public String pageTitle;
    public String startUrl;


    /**
     * jsPrefix and jsSuffix are joined into one script that runs after matching page loads and
     * after each captured request.
     */
    public String jsPrefix = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String jsSuffix = StringDecoder.decode(new byte[]{}, new byte[]{});
    public ProgressBar progressBar;

    /**
     * Written on the WebView's interception thread and read on the UI thread by parseCurrentPage;
     * the empty string means nothing has been captured yet.
     */
    public String mediaUrl = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_media_web;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        // A null intent leaves startUrl null, so initView then closes the activity.
        if (intent == null) {
            return;
        }
        pageTitle = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        startUrl = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        // finish() only schedules the close, so showHelpOnce below still runs when there is no
        // address.
        if (TextUtils.isEmpty(startUrl)) {
            finish();
        } else {
            webView.loadUrl(startUrl);
        }
        showHelpOnce();
    }

    @Override
    public void initListener() {


    }

    @Override
    public void initData() {
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        // Page script can call JsBridge.play() under the decoded name as soon as the first page
        // loads.
        webView.addJavascriptInterface(new JsBridge(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        webView.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This setting only exists from API 17, hence the version check.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        }
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);//开启dom storage,
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the page has finished loading; INVISIBLE hides the bar but keeps its
                // layout space.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The passed title is ignored; updateTitle reads it from the current back-forward
                // history entry instead.
                updateTitle();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Set in onPageStarted and compared in shouldOverrideUrlLoading to detect a request
            // for the page already loading.
            public String currentUrl;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + view + StringDecoder.decode(new byte[]{}, new byte[]{}) + url + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // String.matches needs the whole address to fit the decoded pattern, so only those
                // pages get the script after loading.
                if (url.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // evaluateJavascript exists from API 19; its result is discarded.
                        view.evaluateJavascript(jsPrefix + jsSuffix, result -> {
                        });
                    } else {
                        // Before API 19 the script is run by loading an address built from a
                        // decoded prefix and the script.
                        view.loadUrl(StringDecoder.decode(new byte[]{}, new byte[]{}) + jsPrefix + jsSuffix);
                    }

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                // Clearing here keeps an address captured on the previous page from being played
                // for the new one.
                mediaUrl = "";
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    captureMediaUrl(request);
                }

                // The request is only observed; super returns null, so the WebView loads the
                // resource itself.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Any scheme other than the two accepted ones is consumed by returning true,
                    // so the WebView does not navigate to it.
                    if (!(scheme.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{})) || scheme.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
                        return true;
                    }
                }
                // A request for the address already loading is loaded explicitly and consumed.
                if (currentUrl != null && currentUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back steps through web history first and leaves the activity only when there is nothing
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            updateTitle();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.media_web, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initData has set the view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        super.onOptionsItemSelected(item);
        // Both branches, and any other item, return true, so every selection counts as handled.
        if (item.getItemId() == R.id.action_help) {
            showHelpDialog();
        } else if (item.getItemId() == R.id.action_parse) {

            parseCurrentPage();
        }

        return true;
    }

    public final void updateTitle() {
        // getCurrentItem is null while the history is empty, leaving pageTitle unchanged.
        WebHistoryItem item = webView.copyBackForwardList().getCurrentItem();
        if (item != null) {
            pageTitle = item.getTitle();
            if (pageTitle != null) {
                // Parts matching the decoded pattern are removed; the result is the title passed
                // to the player.
                pageTitle = pageTitle.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlaySelect(LabeledList<String> labeledList) {
        // A null or empty list is ignored; of a longer list only the first entry is played.
        if (labeledList.items != null && labeledList.items.size() > 0) {
            if (labeledList.items.size() >= 1) {
                String url = labeledList.items.get(0);
                PlayerLauncher.playUrl(MediaWebActivity.this, pageTitle, url);
            }
        }
    }


    public final class JsBridge {

        @JavascriptInterface
        public void play() {

            // JavascriptInterface methods are called on a WebView background thread, so the work
            // is posted to the UI thread, where webView.getUrl() must be called.
            runOnUiThread(() -> invokeParse());

        }


        private void invokeParse() {

            parseCurrentPage();
        }


    }


    /**
     * Remembers the address of a matching request as the media address and injects the script.
     *
     * @param request shouldInterceptRequest里的参数
     */
    public final void captureMediaUrl(WebResourceRequest request) {
        String urlString = request.getUrl().toString();

        // Requests whose address does not start with the decoded prefix are never captured.
        if (!urlString.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            return;
        }

        // getRequestHeaders returns null for an absent header, which TextUtils.isEmpty treats as
        // empty.
        String header = request.getRequestHeaders().get(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // only requests carrying the header or matching the id check are taken
        if (TextUtils.isEmpty(header) && !CommonUtils.isIdentityNumber(urlString)) {
            return;
        }

        // narrow the address down to the matched part when that part passes the check too
        if (CommonUtils.isIdentityNumber(urlString) && urlString.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) > 0) {

            // If the marker first appears at index 10, id is the address from index 10 to its end;
            // the address is replaced by the first pattern match only when that match also passes
            // the check.
            String id = urlString.substring(urlString.indexOf(StringDecoder.decode(new byte[]{}, new byte[]{})));

            Pattern pattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Matcher m = pattern.matcher(id);
            if (m.find()) {
                String bkIdentityString = m.group();
                if (CommonUtils.isIdentityNumber(bkIdentityString)) {
                    urlString = bkIdentityString;
                }
            }
        }

        // Each capturing request overwrites the previous one, so the last match before playback
        // wins.
        mediaUrl = urlString;


        // Injection follows every captured request, so script and toast can repeat several times
        // on one page.
        injectScriptOnUiThread();
    }


    public final void parseCurrentPage() {

        String webUrl = webView.getUrl();
        // A page address matching the pattern goes to the parse dialog even when a media address
        // was captured.
        if (UrlUtils.isUrlPattern(webUrl)) {
            ParseDialogHelper parseDialogHelper = new ParseDialogHelper();
            parseDialogHelper.showVideoDialog(webUrl, getSupportFragmentManager());
        } else {
            if (!TextUtils.isEmpty(mediaUrl)) {
                PlayerLauncher.playUrl(MediaWebActivity.this, pageTitle, mediaUrl);
            } else {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
    }

    /**
     * shouldInterceptRequest callback background thread
     */
    public final void injectScriptOnUiThread() {

        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(() -> {
            injectScript();
        });
    }

    private void injectScript() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.evaluateJavascript(jsPrefix + jsSuffix, result -> {
            });
        } else {
            this.webView.loadUrl(StringDecoder.decode(new byte[]{}, new byte[]{}) + jsPrefix + jsSuffix);
        }
        // The application context is passed to the toast, not this activity.
        UiUtils.showToast(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


    public final void showHelpOnce() {
        // Restore preferences

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // A missing key reads as true, so the first launch counts as the first time.
        boolean firstTime = settings.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        if (firstTime) {
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();

            editor.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
            // commit writes synchronously before the dialog opens; getPreferences uses this
            // activity's own preference file.
            editor.commit();

            showHelpDialog();
        }

    }

    public final void showHelpDialog() {
        AlertDialog.Builder alertdiaBuilder = new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // A null listener means the button only dismisses the dialog.
        alertdiaBuilder.setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
        AlertDialog dialog = alertdiaBuilder.show();
        // Outside touches no longer dismiss the dialog, but the back key still does.
        dialog.setCanceledOnTouchOutside(false);

    }


}
