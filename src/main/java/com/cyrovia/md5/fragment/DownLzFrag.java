/*
 * Shows a dialog that opens a page, reads a download link out of it with a script, and downloads
 * that file into the app's external cache. When the downloaded name has a matching decoded suffix,
 * it unzips the file into a target directory and closes. newInstance stores the source URL and
 * target directory, and onCreateView reads them back, normalises the directory and loads the page.
 * Every finished page starts a 300 ms timer that evaluates a decoded script until it returns a
 * usable value. fileName is taken from the page title and names the download. The disposable field
 * is shared by that timer, its result callback and onDestroy.
 */
package com.cyrovia.md5.fragment;

import app.util.SecureHttpClient;
import app.StringDecoder;
import app.util2.FileUtils;
import app.util2.ScreenUtil;
import app.util2.FileDownloader;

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
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DownLzFrag extends DialogFragment {
    
    /**
     * The current script-polling subscription; each finished page replaces it after disposing the
     * old one.
     */
    public Disposable disposable;
    
    public WebView webView;
    public TextView progressView;
    
    public String sourceUrl;
    public String saveDir;
    /**
     * Set from the page title by both onReceivedTitle and onPageFinished, whichever runs last.
     */
    public String fileName;
    
    public DownLzFrag() {
    }
    
    public static DownLzFrag newInstance(String sourceUrl, String saveDir) {
        DownLzFrag fragment = new DownLzFrag();
        Bundle args = new Bundle();
        // These keys are decoded again in onCreateView and must match those reads.
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), sourceUrl);
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), saveDir);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        
        View rootView = inflater.inflate(R.layout.fragment_down_lz_res, container, false);
        View topRl = rootView.findViewById(R.id.topRl);
        if (topRl != null) {
            // INVISIBLE hides the bar but keeps its layout space, unlike GONE.
            topRl.setVisibility(View.INVISIBLE);
        }
        
        webView = rootView.findViewById(R.id.webview);
        progressView = rootView.findViewById(R.id.progressTv);
        
        if (getArguments() != null) {
            sourceUrl = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            saveDir = getArguments().getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Appends the decoded suffix only when it is missing, so saveDir ends with it exactly
            // once.
            if(!saveDir.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))){
                saveDir += StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            configureWebView();
            webView.loadUrl(sourceUrl);
        } else {
            dismiss();
        }
        
        return rootView;
    }
    
    public final void configureWebView() {
        webView.clearFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setUserAgentString(SecureHttpClient.userAgent);
        webView.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView decide which insecure subresources an HTTPS page
            // may load.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        webView.setWebViewClient(new DownloadWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    // The title is split on a decoded separator, and the trimmed first part
                    // becomes the download's file name.
                    fileName = title.split(StringDecoder.decode(new byte[]{}, new byte[]{}))[0].trim();
                }
            }
        });
    }
    
    public class DownloadWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            
            String title = view.getTitle();
            if (title != null) {
                fileName = title.split(StringDecoder.decode(new byte[]{}, new byte[]{}))[0].trim();
            }
            
            // evaluateJavascript needs API 19. Disposing the previous timer keeps a single timer
            // alive when several pages finish, for example across redirects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (disposable != null) {
                    disposable.dispose();
                }
                Observable.interval(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> DownLzFrag.this.disposable = disposable)
                        .subscribe(aLong -> {
                            view.evaluateJavascript(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            // evaluateJavascript returns a JSON-encoded value, so
                                            // an undefined result arrives as "null", whose 4
                                            // characters fail the > 5 test and polling continues.
                                            // Once a value passes, the timer is disposed before
                                            // the prefix test, so a value without the decoded
                                            // prefix ends polling without a download.
                                            if (!TextUtils.isEmpty(value) && value.length() > 5) {
                                                if (disposable != null) {
                                                    disposable.dispose();
                                                }
                                                value = value.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                                                if (value.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                                                    downloadFile(value);
                                                }
                                            }
                                        }
                                    });
                        });
            }
        }
        
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Navigations to either decoded prefix are refused so the page stays loaded; the
            // String overload covers devices below API 21.
            if (
                    request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ||
                            request.getUrl().toString().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
            ) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) ||url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
            ) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
        
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling stops the load, so no script result or download follows a certificate
            // error.
            sslErrorHandler.cancel();
        }
    }
    
    public final void downloadFile(String downloadUrl){
        File file = APP.context.getExternalCacheDir();
        // File.getName() keeps only the last path element, so "a/b.zip" becomes "b.zip". "." and
        // ".." are rejected, and a null or empty name falls back to the current millisecond count.
        String name = fileName == null ? null : new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            name = null;
        }
        File saveFile = new File(file,TextUtils.isEmpty(name) ? "" + System.currentTimeMillis() : name);
        FileDownloader.getInstance().download(downloadUrl, saveFile.getPath(), new FileDownloader.DownloadCallback(){
            @Override
            public void onFailure() {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            
            @Override
            public void onProgress(int progress) {
                // Progress may be reported off the main thread, so the TextView update is moved
                // onto it with Observable.just.
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{})+progress +StringDecoder.decode(new byte[]{}, new byte[]{}));
                Observable.just(progress).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> {
                    if(progressView != null){
                        progressView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + value + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                },Throwable::printStackTrace);
            }
            
            @Override
            public void onSuccess(File file) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})+ file + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Only names ending with the decoded suffix lead to unzip and dismissal; any other
                // download leaves the dialog open. onFailure only logs.
                String fileName = file.getName();
                if(fileName.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))){
                    // Unzipping runs on the io scheduler, and dismissal runs on the main thread
                    // afterwards.
                    Observable.just(file.getPath()).map(path -> unzipAndDelete(fileName, saveFile, path)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            saveUrl -> {
                                dismissFragment(saveUrl);
                            },Throwable::printStackTrace);
                }
            }
            
            // The first argument is the file name, file is the download target and saveUrl2 is the
            // downloaded path. It creates saveDir if needed, unzips into it and deletes the
            // archive. Exceptions are printed and swallowed, so the path is still returned and the
            // dialog still closes.
            private String unzipAndDelete(String saveUrl, File file, String saveUrl2) throws Exception {
                try{
                    if(saveUrl.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))){
                        //decompression file
                        File savefile = new File(saveDir);
                        if(!savefile.exists()){
                            savefile.mkdirs();
                        }
                        FileUtils.unzip(saveUrl2,saveDir);
                        file.delete();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return saveUrl2;
            }
            
            private void dismissFragment(String saveUrl) throws Exception {
                // The path argument is not used.
                DownLzFrag.this.dismiss();
            }
            
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling is disposed first so that no script runs on the WebView after destroy().
        // clearCache(true) also removes disk-cached files.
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
        Point p = ScreenUtil.getRealScreenSize(APP.context);
        // Width is the full screen width, and height is half the width rather than half the
        // height, so a 1080-pixel-wide screen gives 1080×540.
        getDialog().getWindow().setLayout(p.x, p.x / 2);
    }
    
    public static final String decodedText = StringDecoder.decode(new byte[]{}, new byte[]{});
}
