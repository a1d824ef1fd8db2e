/*
 * Runs a small browser screen: a WebFragment shows pages while a toolbar field takes an address or
 * search text, and sniffed media URLs are passed to parse dialogs. initView binds the views, which
 * initData and every listener wired in initListener depend on; the fragment's PlayerListener
 * callbacks then drive the toolbar state for each page. Saved pages go through CollectStore and
 * page titles through HistoryStore, and the two list screens are opened for a result whose chosen
 * URL is loaded again through initData. initialUrl is the shared input to initData; it is set from
 * the launch intent, a new intent or a list-screen result. Cached .m3u8 files in the files
 * directory are deleted when the screen is destroyed.
 */
package com.cyrovia.xiutan;

import com.gyf.immersionbar.ImmersionBar;
import app.mvp.BasePresenter;
import app.util2.UiUtils;
import app.vip.VipTrialManager;
import app.video.sniffer.DrawableRes;
import app.video.sniffer.LayoutRes2;
import app.video.sniffer.ResIds;
import app.video.sniffer.StringRes;
import app.video.sniffer.db.CollectStore;
import app.video.sniffer.db.HistoryStore;
import app.source.model.ApiConstants;
import app.util2.UrlUtils;
import app.util2.CommonUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.video.fragment.Conv2PcUrlFrag;
import com.cyrovia.video.fragment.MainSiteParseFrag;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class XiuTanActivity extends BaseMvpActivity {

    /**
     * Address for initData to open; filled from the "url" extra of the launch intent, of a new
     * intent, or of a list-screen result.
     */
    public String initialUrl;
    public ImageView coverView;
    public View progressView;
    public ImageView backButton;
    public ImageView clearButton;
    public ImageView forwardButton;
    public ImageView collectButton;
    public ImageView moreButton;
    public WebFragment webFragment;
    public EditText urlInput;
    public ImageView parseButton;
    public View hintView;
    public TextView actionButton;
    /**
     * Plain text last submitted as a search, put back in the field when it gains focus; submitUrl
     * clears it when an address is submitted.
     */
    public String typedUrl;

    @Override
    public void handleIntent(Intent intent) {
        // May be null; initData then falls back to a fixed default page.
        initialUrl = intent.getStringExtra("url");
    }

    @Override
    public int getLayoutId() {
        return LayoutRes2.XIUTAN;
    }

    @Override
    public void initData() {
        // TextUtils.isEmpty treats both null and "" as empty, so either case takes the default
        // page.
        if (!TextUtils.isEmpty(initialUrl)) {
            webFragment.loadUrl(initialUrl);
        } else {
            webFragment.loadUrl("http://music.163.com/video/A8E350A59D53301DB269F0C8AFA6474F/");
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .titleBar(ResIds.TOOLBAR)
                .statusBarDarkFont(true)
                .init();
        // The fragment is looked up by id, so it must already be in the layout; initData and all
        // listeners use this reference without a null check.
        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(ResIds.WEB_FRAGMENT);
        urlInput = findViewById(ResIds.URL_INPUT);
        parseButton = findViewById(ResIds.PARSE_BUTTON);
        backButton = findViewById(ResIds.BACK_BUTTON);
        forwardButton = findViewById(ResIds.FORWARD_BUTTON);
        clearButton = findViewById(ResIds.CLEAR_BUTTON);
        // The clear button is shown only while the field has focus (see onUrlFocusChange).
        clearButton.setVisibility(View.GONE);
        progressView = findViewById(ResIds.PROGRESS_VIEW);
        actionButton = findViewById(ResIds.ACTION_BUTTON);
        coverView = findViewById(ResIds.COVER_VIEW);
        hintView = findViewById(ResIds.HINT_VIEW);
        // INVISIBLE keeps the hint's space in the layout; the start callback makes it visible once
        // a page begins loading.
        hintView.setVisibility(View.INVISIBLE);
        collectButton = findViewById(ResIds.COLLECT_BUTTON);
        moreButton = findViewById(ResIds.MORE_BUTTON);
        moreButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        urlInput.setOnFocusChangeListener(this::onUrlFocusChange);
        actionButton.setOnClickListener(this::onSearchClick);
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit picks the action label and IME action again for the current text.
                updateActionState(s);
            }
        });
        findViewById(ResIds.CLEAR_BUTTON).setOnClickListener(this::onClearClick);
        webFragment.setListener(new WebFragment.PlayerListener() {
            @Override
            public void start() {
                // A new page resets the per-page state: the parse button is unselected until new
                // URLs are sniffed, the edit controls are hidden, and the navigation and collect
                // icons are read for the new page.
                parseButton.setSelected(false);
                hintView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                refreshNavState();
                refreshCollectState();
            }

            @Override
            public void play() {
                // Routes through the parse button's click handler, so this takes the same path as
                // a manual tap on onParseClick.
                parseButton.performClick();
            }

            @Override
            public void onTitleReceived(String title) {
                // The page title replaces the address in the field; onUrlFocusChange shows the
                // address again when the user taps in.
                urlInput.setText(title);
                String url = webFragment.getUrl();
                // History is written off the UI thread
                new Thread(() -> saveHistory(title, url)).start();
            }

            @Override
            public void onUrlsChanged(List<String> urls) {
                // The callback's thread is not fixed here, so the view and toast work is posted to
                // the UI thread.
                runOnUiThread(() -> showDetectedCount(urls));
            }

            @Override
            public void onIconReceived(Bitmap icon) {
                if (icon != null) {
                    coverView.setImageBitmap(icon);
                }
            }

            private void showDetectedCount(List<String> urls) {
                // Selected marks that candidates exist for this page; start() clears it on the
                // next page.
                parseButton.setSelected(true);
                // One URL gives the single-target message; three URLs give a message with the
                // count 3.
                if (urls.size() == 1) {
                    UiUtils.showLongToast("嗅探到一个目标");
                } else {
                    UiUtils.showLongToast("嗅探到" + urls.size() + "个目标");
                }
            }

            private void saveHistory(String title, String url) {
                // Runs on the thread started in onTitleReceived, with a new store made for each
                // write.
                HistoryStore store = new HistoryStore(getApplicationContext());
                store.add(title, url);
            }
        });
        urlInput.setOnEditorActionListener(this::onEditorAction);
        backButton.setOnClickListener(this::onBackClick);
        forwardButton.setOnClickListener(this::onForwardClick);
        findViewById(ResIds.RELOAD_BUTTON).setOnClickListener(this::onReloadClick);
        findViewById(ResIds.MORE_BUTTON).setOnClickListener(this::onMoreClick);
        collectButton.setOnClickListener(this::toggleCollect);
        findViewById(ResIds.PARSE_BUTTON).setOnClickListener(this::onParseClick);
    }

    /**
     * On focus the field shows the last search text if there is one, or else the WebView's current
     * URL, fully selected so typing replaces it, and the action button takes the place of the more
     * button. On blur it shows the page title again. The action state is then updated for
     * whichever text the field ended up with.
     */
    private void onUrlFocusChange(View v, boolean hasFocus) {
        clearButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        if (hasFocus) {
            if (TextUtils.isEmpty(typedUrl)) {
                urlInput.setText(webFragment.getWebView().getUrl());
            } else {
                urlInput.setText(typedUrl);
            }
            urlInput.selectAll();
            actionButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
        } else {
            urlInput.setText(webFragment.updateTitle());
            actionButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
        updateActionState(urlInput.getText());
    }

    private void onSearchClick(View view) {
        submitUrl();
    }

    private void onClearClick(View view) {
        urlInput.setText("");
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_SEARCH and IME_ACTION_GO submit here. updateActionState sets IME_ACTION_GO for
        // URL-like text; any other action returns false and is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
            submitUrl();
            return true;
        }
        return false;
    }

    private void onBackClick(View view) {
        webFragment.goBack();
        // Back and forward are enabled from the WebView's history; the start callback reads them
        // again when the next page loads.
        refreshNavState();
    }

    private void onForwardClick(View view) {
        webFragment.goForward();
        refreshNavState();
    }

    private void onReloadClick(View view) {
        webFragment.reloadPage();
    }

    private void onMoreClick(View view) {
        showMoreMenu();
    }

    private void onParseClick(View view) {
        // A new VipTrialManager is built on every tap.
        boolean isVip = new VipTrialManager().isVip();
        boolean isVideoSite = UrlUtils.isUrlPattern(webFragment.getUrl());
        // Three cases: a URL matching UrlUtils' pattern for a VIP user opens the PC-URL dialog; a
        // match without VIP shows the sniffed list or a toast; anything else shows the sniffed
        // list or an alert dialog.
        if (isVideoSite && isVip) {
            showPcUrlDialog();
        } else if (isVideoSite) {
            ArrayList<String> urlList = webFragment.getUrlList();
            if (urlList != null && urlList.size() > 0) {
                showCandidates(urlList, webFragment.updateTitle());
            } else {
                UiUtils.showLongToast("暂不支持此网站");
            }
        } else {
            ArrayList<String> urlList = webFragment.getUrlList();
            if (urlList != null && urlList.size() > 0) {
                showCandidates(urlList, webFragment.updateTitle());
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(StringRes.NO_CANDIDATES_MESSAGE)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    public void showCandidates(ArrayList<String> urlList, String url) {
    }

    private void showParseDialog(String url) {
        // The parse dialog receives the address, the parse endpoint constant and the current page
        // title.
        MainSiteParseFrag xiutanFragment = MainSiteParseFrag.newInstance(url,
                ApiConstants.OKJX_PARSE_URL, webFragment.updateTitle());
        xiutanFragment.show(getSupportFragmentManager(), "parse_video");
    }

    public final boolean isWebUrl(String text) {
        return URLUtil.isNetworkUrl(text) || text.matches("www.\\S{2,}.com\\S*");
    }

    public final void showPcUrlDialog() {
        // The current load is stopped before the dialog opens; the converted URL comes back
        // through the callback and goes to showParseDialog.
        webFragment.getWebView().stopLoading();
        Conv2PcUrlFrag pcUrlView = Conv2PcUrlFrag.newInstance(webFragment.getUrl());
        pcUrlView.setCallback(url -> {
            showParseDialog(url);
        });
        pcUrlView.show(getSupportFragmentManager(), "pcUrl");
    }

    /**
     * Returns true only when the field is empty and nothing is loaded, false otherwise; no caller
     * shown here uses the value.
     */
    public final boolean submitUrl() {
        // The text is read before focus moves to the WebView, because losing focus makes
        // onUrlFocusChange rewrite the field to the page title.
        final String trimmedUrl = urlInput.getText().toString();
        webFragment.getWebView().requestFocus();
        if (!TextUtils.isEmpty(trimmedUrl)) {
            CommonUtils.hideKeyboard(this);
            try {
                // Cleared so that after an address is submitted, focusing the field shows the page
                // URL rather than an older search.
                typedUrl = "";
                if (trimmedUrl.matches("^https?://.+")) {
                    webFragment.loadUrl(trimmedUrl);
                } else if (trimmedUrl.matches("^www.+")) {
                    webFragment.loadUrl("https://" + trimmedUrl);
                } else {
                    // Plain text is searched unless a subclass handles it
                    typedUrl = trimmedUrl;
                    if (!isSupportedSite(trimmedUrl)) {
                        // URLEncoder.encode with a charset name throws a checked exception, which
                        // is why the branch sits inside the try.
                        webFragment.loadUrl("https://m.baidu.com/s?word=" + URLEncoder.encode(trimmedUrl, "utf-8"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Override point for subclasses: returning true keeps submitUrl from loading the search page
     * for plain text.
     */
    public boolean isSupportedSite(String url) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        // An intent without a "url" extra leaves the current page as it is.
        if (!TextUtils.isEmpty(url)) {
            initialUrl = url;
            initData();
        }
    }

    public final void updateActionState(CharSequence text) {
        // Input type and single-line are set again before the IME action. The action chosen here
        // is the one onEditorAction receives.
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
        urlInput.setSingleLine(true);
        if (isWebUrl(text.toString())) {
            actionButton.setText("前往");
            urlInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        } else {
            actionButton.setText("搜索");
            urlInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    public final void showMoreMenu() {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        // Menu ids 100 and 101 choose the screen; request codes 101 and 102 are the ones
        // onActivityResult accepts.
        menuBuilder.add(Menu.NONE, 100, 0, "我的收藏");
        menuBuilder.add(Menu.NONE, 101, 1, "浏览记录");
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                if (item.getItemId() == 100) {
                    startActivityForResult(XtCollectActivity.class, 101);
                } else if (item.getItemId() == 101) {
                    startActivityForResult(XtHistoryActivity.class, 102);
                }
                return true;
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {
            }
        });
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this, menuBuilder);
        // Opens right-aligned, anchored to the toolbar.
        menuPopupHelper.setGravity(Gravity.RIGHT);
        menuPopupHelper.setAnchorView(findViewById(ResIds.TOOLBAR));
        menuPopupHelper.show();
    }

    public final void refreshNavState() {
        backButton.setEnabled(webFragment.getWebView().canGoBack());
        forwardButton.setEnabled(webFragment.getWebView().canGoForward());
    }

    public final void refreshCollectState() {
        String url = webFragment.getUrl();
        CollectStore store = new CollectStore(getApplicationContext());
        // The icon follows whether CollectStore holds the current URL; this runs on every page
        // start and after returning from either list screen.
        if (store.isCollected(url)) {
            collectButton.setImageResource(DrawableRes.COLLECTED);
        } else {
            collectButton.setImageResource(DrawableRes.UNCOLLECTED);
        }
    }

    /**
     * The stored state, not the icon, decides between removing and adding; a new entry is saved
     * with the current page title.
     */
    public final void toggleCollect(View view) {
        CollectStore store = new CollectStore(this.getApplicationContext());
        String url = webFragment.getUrl();
        if (store.isCollected(url)) {
            store.remove(url);
            collectButton.setImageResource(DrawableRes.UNCOLLECTED);
            UiUtils.showShortToast("取消收藏");
        } else {
            store.add(webFragment.updateTitle(), url);
            collectButton.setImageResource(DrawableRes.COLLECTED);
            UiUtils.showShortToast("已收藏");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both list screens return their chosen address in the "url" extra with RESULT_OK, and
            // initData then loads it.
            if (requestCode == 101 || requestCode == 102) {
                initialUrl = data.getStringExtra("url");
                initData();
            }
        }
        // Runs whatever the result, because the collect screen may have removed or cleared the
        // entry for the current page.
        refreshCollectState();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history before leaving the screen.
        if (webFragment.canGoBack()) {
            webFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the playlist files cached in the app's files directory
        try {
            File[] files = getFilesDir().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String s) {
                    return s.endsWith(".m3u8");
                }
            });
            // Any exception here, including one from a null array returned by listFiles, is caught
            // and logged so destruction carries on.
            for (File file : files) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
