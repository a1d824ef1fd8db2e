/*
 * Hosts an AgentWeb page and, after the user leaves and comes back, reloads a configured URL and
 * polls the page with injected JavaScript until a value can be read from it. An intercepted
 * request supplies pageParam. onPause sets resumePending when the current URL carries a given
 * query key, and onResume then shows a dialog whose confirm button calls reloadPage. reloadPage
 * and onPageStarted set checkPending, which onPageFinished consumes to start a 250 ms poll held in
 * disposable. HTML passed to showSource either leads to an error dialog that closes the page, or
 * its extracted value becomes the activity result.
 */
package com.cyrovia.md5.app;

import app.StringDecoder;
import app.mvp.BasePresenter;
import app.util2.AppConstants;
import app.util2.AppSignature;
import app.util2.ConfigStore;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;

import us.codecraft.xsoup.Xsoup;

import java.util.concurrent.TimeUnit;

public class PageWebActivity extends BaseMvpActivity {
    /**
     * Log tag used by onPause tracking and by the onResume log line.
     */
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Read from the query of intercepted requests and formatted into the reload URL; it stays null
     * until a matching request has been seen.
     */
    public String pageParam;
    public WebView webView;
    public ProgressDialog progressDialog;
    public AlertDialog dialog;
    /**
     * Set in onPause and cleared in onResume, so the resume dialog appears once for each
     * qualifying pause.
     */
    public boolean resumePending = false;
    /**
     * Stores the URL that was open when the qualifying pause happened; in this class it is only
     * written and logged.
     */
    public String lastUrl;
    public AgentWeb agentWeb;
    /**
     * Tells the next onPageFinished to start polling; it is set either by reloadPage or by a start
     * URL that matches both checks in onPageStarted.
     */
    public boolean checkPending;
    /**
     * Handle of the polling subscription. It is never reset to null, so once a poll has started,
     * onPageFinished starts no further poll in this activity.
     */
    public Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_page_web;
    }

    @Override
    public void initView() {
        LinearLayout linearLayout = findViewById(R.id.root);
        // Field initializers have already built webViewClient and webChromeClient when the
        // lifecycle calls initView, so both are non-null here.
        agentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
                .closeIndicator()//关闭进度条
                .setWebChromeClient(webChromeClient)//设置 WebChromeClient
                .setWebViewClient(webViewClient)//设置 WebViewClient
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(AppConstants.mimeText);
        webView = agentWeb.getWebCreator().getWebView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script can call only the @JavascriptInterface methods of this object, here
        // showSource, under the decoded bridge name.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        // The web lifecycle is torn down first, then the resume dialog, the loading dialog and the
        // poll.
        agentWeb.getWebLifeCycle().onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        LoadingDialog.dismissDialog();
        // Disposing stops further ticks from calling evaluateJavascript on a WebView that is
        // already destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onPause() {
        // getUrl can return null before any load; TextUtils.isEmpty treats null as empty.
        String url = webView.getUrl();
        if (!TextUtils.isEmpty(url) && url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // Only URLs that carry this query key mark the page for the resume dialog.
            if (Uri.parse(url).getQueryParameterNames().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                lastUrl = url;
                resumePending = true;
                AppSignature.trackFour(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + lastUrl + StringDecoder.decode(new byte[]{}, new byte[]{}) + pageParam);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Clearing the flag before showing the dialog stops a second onResume from stacking
        // another dialog.
        if (resumePending) {
            resumePending = false;

            showResumeDialog();
        }
    }

    /**
     * Positive reloads, negative only closes the dialog, and neutral finishes the activity; the
     * dialog is kept in a field so onDestroy can dismiss it.
     */
    public final void showResumeDialog() {
        dialog = new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))//设置对话框的标题
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))  //设置显示的内容
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> {
                    reloadPage(dialogInterface, i);

                })//设置确定按钮
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> {
                        })
                .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> {
                    exitPage(dialogInterface, i);
                })
                .show();//显示对话框
    }

    private void reloadPage(DialogInterface dialogInterface, int i) {
        //重新加载页面
        String pageUrl = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The configured value, or its default, is a format pattern that receives pageParam.
        webView.loadUrl(String.format(pageUrl, pageParam));

        // Set before the load finishes so that onPageFinished for this load starts the poll.
        checkPending = true;
        progressDialog = LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The back key cannot close the loading dialog; it is closed through
        // LoadingDialog.dismissDialog when showSource gets a result or an error hint, or in
        // onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void exitPage(DialogInterface dialogInterface, int i) {
        //退出此页面
        finish();
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AppSignature.trackThree(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + url);
            String expectedPart = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The URL must match the decoded regex and also contain the configured fragment before
            // a poll is armed.
            if (url.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) && url.contains(expectedPart)) {
                checkPending = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppSignature.trackOne(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + url + StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Both conditions are needed: a poll handle from an earlier run blocks a new poll even
            // after that poll has been disposed.
            if (disposable == null && checkPending) {
                checkPending = false;
                //定时执行 js 读取页面内容
                Observable.interval(250L, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(d -> PageWebActivity.this.disposable = d)
                        .subscribe(
                                l -> {
                                    Log.w(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + l);
                                    // interval emits 0, 1, 2, … every 250 ms, so l reaches 50 on
                                    // the 51st tick, at about 12.75 s. That tick still runs the
                                    // script below, because dispose does not return from the
                                    // lambda.
                                    if (l >= 50) {
                                        if (disposable != null) {
                                            disposable.dispose();
                                        }
                                    }
                                    String js = StringDecoder.decode(new byte[]{}, new byte[]{});
                                    // The value returned by the script is ignored; results reach
                                    // the activity only through the bridge.
                                    view.evaluateJavascript(js, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            //此处为 js 返回的结果
                                        }
                                    });
                                },
                                t -> t.printStackTrace()
                        );
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            AppSignature.trackThree(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + url + StringDecoder.decode(new byte[]{}, new byte[]{}) + request.getMethod());
            // When the URL contains the marker and has the query key, pageParam takes that
            // parameter's value; later matching requests overwrite it.
            if (url.toString().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                if (url.getQueryParameterNames().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    pageParam = url.getQueryParameter(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            // Requests are only observed: the default response is returned, so loading is
            // unchanged.
            return super.shouldInterceptRequest(view, request);
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient() {

        // Left empty because the progress bar is turned off with closeIndicator.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

    };

    @Override
    public void handleIntent(Intent intent) {

    }

    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // the bridge is called on the WebView's own thread: dialogs and the poll are handled on the main thread
            runOnUiThread(() -> {
                // Xsoup runs an XPath-style query over the raw HTML; TextUtils.isEmpty covers both
                // no match and empty text.
                String errorHint = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                if (!TextUtils.isEmpty(errorHint)) {
                    if (errorHint.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        LoadingDialog.dismissDialog();
                        new AlertDialog.Builder(PageWebActivity.this)
                                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))//设置对话框的标题
                                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))  //设置显示的内容
                                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> {
                                    //退出此页面
                                    PageWebActivity.this.finish();
                                })//设置确定按钮
                                .show();//显示对话框
                        // The poll stops once the error dialog is up, so no further ticks re-run
                        // the script behind it.
                        PageWebActivity.this.disposable.dispose();
                        return;
                    }
                    String urlPageParam =  Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();

                    AppSignature.trackFour(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + urlPageParam);
                    if (!TextUtils.isEmpty(urlPageParam)) {
                        LoadingDialog.dismissDialog();
                        // The decoded marker is removed and the rest trimmed; for example "  ab12
                        // " leaves "ab12", length 4, which shows the toast instead of returning.
                        String trimmedValue = urlPageParam.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "").trim();
                        // A value is returned only while a poll handle exists; if the length is 5
                        // or less the poll keeps running and a later tick may succeed.
                        if (trimmedValue.length() > 5 && disposable != null) {
                            disposable.dispose();
                            Intent intent = new Intent();
                            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), trimmedValue);
                            // -1 is Activity.RESULT_OK, and the trimmed value goes to the caller
                            // in the intent extra.
                            PageWebActivity.this.setResult(-1, intent);
                            PageWebActivity.this.finish();
                        } else {
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }
                    }
                }

            });
        }
    }
}
