/*
 * Screen that checks a pasted or passed-in video address and, for VIP users, opens a parse dialog
 * for it. It also offers buttons to other screens and a configured link. The address lives in the
 * url field, which the text watcher updates on each edit and onParseClick reads instead of the
 * edit box. Results arrive later over EventBus as a LabeledList and are shown in a
 * CustomFragmentDialog on the main thread. Click listeners are attached only when the home bottom
 * navigation is absent or ends in the notifications item.
 */
package com.cyrovia.md5.app.parse;

import app.mvp.BasePresenter;
import app.util.IntentUtils;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.video.parse.ParseDialogHelper;
import app.cache.result.LabeledList;
import app.util2.AppConstants;
import app.util2.ConfigStore;
import app.util2.UiUtils;
import app.util2.UrlUtils;
import app.ads.AdManager;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationBarView;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IqiyiActivity extends BaseMvpActivity {

    //站点Url
    public String url;

    //输入框
    public EditText siteEditText;
    //开始按钮
    public Button handleButton;

    /**
     * Decoded once when the class is loaded and shared by all instances.
     */
    public static final String STATIC_TEXT = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public int getLayoutId() {
        return R.layout.activity_iqiyi;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Kept in url and copied into the edit box by initData; null when the extra is missing.
        url = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(url)) {
            siteEditText.setText(url);
        }
    }

    @Override
    public void initView() {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        siteEditText = findViewById(R.id.siteEt);
        handleButton = findViewById(R.id.handleBtn);
        // Non-VIP users get a long toast each time the screen is built, before the banner
        // container is filled with an ad.
        VipTrialManager vipTrialManager = new VipTrialManager();
        if (!vipTrialManager.isVip()) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        new AdManager(this).showDefaultBanner((ViewGroup) findViewById(R.id.bannerLl));
    }

    @Override
    public void initListener() {
        //底部导航最后一项不是通知页时 不设置任何监听
        NavigationBarView navView = HomeActivity.navView;
        // HomeActivity.navView is a static reference to the home screen's bar; when it is null the
        // check is skipped and listeners are set as usual.
        if (navView != null) {
            Menu menu = navView.getMenu();
            // Looks at the last menu item. Any other id returns before a single listener is
            // attached, so the parse, paste and link buttons do nothing and typing no longer
            // updates url.
            MenuItem item = menu.getItem(menu.size() - 1);
            if (item.getItemId() != R.id.navigation_notifications) {
                return;
            }
        }
        handleButton.setOnClickListener(this::onParseClick);
        findViewById(R.id.pasteIv).setOnClickListener(this::paste);

        findViewById(R.id.searchEnterBtn).setOnClickListener(this::onSearchClick);
        findViewById(R.id.pojieBtn).setOnClickListener(this::onPojieClick);
        findViewById(R.id.xiguaBtn).setOnClickListener(this::onXiguaClick);

        siteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only for text longer than five characters.
                if (s.length() > 5) {
                    handleButton.setEnabled(true);
                } else {
                    handleButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps url in step with the edit box, since onParseClick and its checks read only
                // this field.
                url = s.toString();
            }
        });
    }

    private void onXiguaClick(View view) {
        startActivity(XiguaActivity.class);
    }

    private void onPojieClick(View view) {
        Intent intent = new Intent(this, FrameActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        startActivity(intent);
    }

    private void onSearchClick(View view) {
        // The target link comes from the config store under a decoded key, falling back to a
        // decoded default when no value is stored.
        String url = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        IntentUtils.openUri(url, this);
    }

    //菜单设置
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_xigua, menu);
        return true;
    }

    //点击菜单
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_intro:
                Intent intent = new Intent(IqiyiActivity.this, WebviewActivity.class);
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.errorText);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //粘贴
    public void paste(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // Only the first clip item is read; an empty clipboard or a clip without text throws
            // and shows the decoded toast instead.
            String originUrl = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            String pattern = StringDecoder.decode(new byte[]{}, new byte[]{});
            final Matcher matcher = Pattern.compile(pattern).matcher(originUrl);
            // The first match of the decoded pattern replaces the text, and the watcher then
            // copies it into url.
            if (matcher.find()) {
                originUrl = matcher.group();
            }
            siteEditText.setText(originUrl);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Requires useEventBus to return true so the base class registers this screen; MAIN delivers
     * each LabeledList on the UI thread, where the dialog can be shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showParseRs(LabeledList labeledList) {
        showResultDialog(labeledList.items, labeledList.label);
    }

    //开始解析
    public final void onParseClick(View view) {
        // Checks run in order and each failure ends the click. Non-VIP users get the upgrade
        // dialog, an empty address or one without the required decoded prefix gets a toast, and
        // only an address that UrlUtils accepts as a URL pattern reaches the parse dialog.
        VipTrialManager vipTrialManager = new VipTrialManager();
        if (!vipTrialManager.isVip()) {
            showVipDialog();
            return;
        }

        if (TextUtils.isEmpty(url)) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        if (UrlUtils.isUrlPattern(url)) {
            ParseDialogHelper helper = new ParseDialogHelper();
            helper.showVideoDialog(url, getSupportFragmentManager());
        } else {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    //渲染结果
    public final void showResultDialog(ArrayList<String> strings, String tag) {
        // An empty result list produces only a toast and no dialog.
        if (strings.size() == 0) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        String extraText = StringDecoder.decode(new byte[]{}, new byte[]{});

        // The list and a decoded extra text travel to the dialog as fragment arguments under
        // decoded keys.
        CustomFragmentDialog dialog = new CustomFragmentDialog();
        Bundle args = new Bundle();
        args.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), strings);
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), extraText);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    //vip弹框
    public final void showVipDialog() {
        // The positive button opens the purchase screen; the negative button has no listener, so
        // it just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转充值会员
                        startActivity(BuyVipActivity.class);
                    }
                })
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created for this screen.
        return null;
    }

    @Override
    public boolean isOptionEnabled() {
        return true;
    }
}
