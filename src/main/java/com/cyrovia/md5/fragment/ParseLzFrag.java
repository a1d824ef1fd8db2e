/*
 * Shows a half-screen dialog with a WebView that loads the URL argument. After each page finishes,
 * it polls a decoded script every 300 ms until the script returns a value longer than five
 * characters. That value has a decoded substring removed and, if it starts with a decoded prefix,
 * is downloaded by FileDownloader into the external cache directory, named after the title
 * argument, with progress shown in a text view. A downloaded file whose name ends with a decoded
 * suffix is opened with FileUtils and the dialog closes. The disposable field is shared between
 * the poller and onDestroy.
 */
package com.cyrovia.md5.fragment;

import android.graphics.Point;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import app.StringDecoder;
import app.util2.ScreenUtil;
import app.util2.FileDownloader;
import app.util2.FileUtils;
import app.util.SecureHttpClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ParseLzFrag extends DialogFragment {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String url;
    public WebView webView;
    public TextView progressView;
    public Disposable disposable;
    public String pageTitle;

    /**
     * The decoded keys must match the ones read in onCreateView and downloadFile.
     */
    public static ParseLzFrag newInstance(String url, String pageTitle) {
        final ParseLzFrag fragment = new ParseLzFrag();
        final Bundle args = new Bundle();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), pageTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Names the file from the title argument, or from the current time in milliseconds when the
     * title is null or empty.
     */
    public final void downloadFile(String url) {

        String title = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

        final File dir = APP.context.getExternalCacheDir();

        String name = TextUtils.isEmpty(title) ? "" + System.currentTimeMillis() : title;
        File file3 = new File(dir, name);
        // Canonical paths catch titles that escape the cache directory. With dir /cache and the
        // title "../x", the target resolves to /x, which does not start with "/cache/", so the
        // time-based name is used instead.
        if (!isInsideDir(dir, file3)) {
            file3 = new File(dir, "" + System.currentTimeMillis());
        }
        final String downFilePath = file3.getPath();

        // Progress and success are moved onto the main thread with observeOn before they touch
        // views or dismiss the dialog, whichever thread the downloader calls them from.
        FileDownloader.getInstance().download(url, downFilePath, new FileDownloader.DownloadCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(final int progress) {
                Observable.just(progress)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateProgress, Throwable::printStackTrace);
            }

            @Override
            public void onSuccess(final File file) {
                // Only a name ending with the decoded suffix is opened; any other file completes
                // without closing the dialog.
                if (file.getName().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    Observable.just(file.getPath())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::finishDownload, Throwable::printStackTrace);
                }
            }

            private void updateProgress(Integer integer) throws Exception {
                // progressTv may be missing from the layout, in which case findViewById returned
                // null.
                if (progressView != null) {
                    progressView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + integer + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }

            private void finishDownload(String s) throws Exception {
                FileUtils.openFile(APP.context, new File(s));
                dismiss();
            }
        });
    }

    /**
     * Appending a separator stops a sibling such as /cache2 from passing as inside /cache. A null
     * dir falls back to the canonical path of the empty path. An IOException yields false, which
     * makes the caller use the time-based name.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir == null ? new File("") : dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void setupWebView() {
        webView.clearFocus();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setUserAgentString(SecureHttpClient.USER_AGENT);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new LzWebClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageTitle = title;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The top row is made INVISIBLE, so it keeps its space in the layout. Without arguments the
     * dialog dismisses and loads nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View rootView = inflater.inflate(R.layout.fragment_parse_video, container, false);

        View topRl = rootView.findViewById(R.id.topRl);
        if (topRl != null) {
            topRl.setVisibility(View.INVISIBLE);
        }

        webView = rootView.findViewById(R.id.webview);

        progressView = rootView.findViewById(R.id.progressTv);

        if (getArguments() != null) {
            url = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));

            setupWebView();

            webView.loadUrl(url);
        } else {
            dismiss();
        }
        return rootView;
    }

    /**
     * Disposes the current polling subscription before the WebView is stopped, cleared and
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        if (webView != null) {
            webView.stopLoading();
        }
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.destroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        //手动设置弹窗大小
        Point screenSize = ScreenUtil.getRealScreenSize(APP.context);

        Window window = getDialog().getWindow();
        // Uses the full real screen width and half its height, the same as ParseLiveFragment.
        window.setLayout(screenSize.x,
                screenSize.y / 2);

    }

    /**
     * Blocks navigation to two decoded prefixes and cancels on SSL errors. Each finished page
     * starts a script poller.
     */
    public class LzWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    || request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // evaluateJavascript needs KitKat, so no polling happens on older platforms. Each page
            // finish starts a new interval, and bindDisposable stores the newest one in the shared
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Poll the page script until it returns a usable result
                Observable.interval(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(this::bindDisposable).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        view.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}),

                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                        // evaluateJavascript returns a JSON-encoded value: a null
                                        // result arrives as "null" (4 characters) and an empty
                                        // string as two quote characters. The length check of more
                                        // than 5 treats both as "not ready yet" and keeps polling.
                                        if (!TextUtils.isEmpty(value)) {
                                            if (value.length() > 5) {
                                                if (disposable == null) {
                                                    //ignore
                                                } else {
                                                    // Stopping the interval first means one result
                                                    // starts only one download.
                                                    disposable.dispose();
                                                }

                                                value = value.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");

                                                // Only values starting with the decoded prefix are
                                                // downloaded; any other value ends polling without a
                                                // download.
                                                if (value.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                                    downloadFile(value);
                                                }
                                            }
                                        }
                                    }
                                });

                    }
                });

            }
        }

        /**
         * Writes the outer class's field, which onDestroy and the poll callback both dispose.
         */
        private void bindDisposable(Disposable disposable) throws Exception {
            ParseLzFrag.this.disposable = disposable;
        }
    }
}
