/*
 * Handles entering and checking an activation code. The code can be typed, pasted from the
 * clipboard, delivered by an event, or returned from a web page started for result, and each route
 * ends in submit. submit cleans and screens the text, sends short codes that match a pattern to a
 * parsing dialog, and passes the rest to verifyKami. verifyKami runs the check on a reactive
 * stream and hands the parsed JSON reply to handleVerifyResult, which on success stores the VIP
 * state and the code and shows a dialog chosen by fromWebResult. On every resume a separate remote
 * time check may show a dialog that cannot be cancelled and that closes the screen.
 */
package com.cyrovia.md5.app.buyvip;

import app.ads.AdManager;
import app.cache.LicenseCache;
import app.cache.result.FlaggedText;
import app.core.KamiVerifier;
import app.StringDecoder;
import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util.IntentUtils;
import app.util.NetworkUtils;
import app.util2.AppConstants;
import app.util2.AppMetaData;
import app.util2.ConfigStore;
import app.util.DisplayUtils;
import app.util2.HttpUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;
import app.util2.CommonUtils;
import app.vip.VipTrialManager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.PageWebActivity;
import com.cyrovia.md5.fragment.ParseKeyFrag;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BuyVipActivity extends BaseMvpActivity {

    /**
     * Replaced in initData by a value read from config; it is shown after labelPrefix in wxidTv
     * and copied by copyKamiCode.
     */
    public String kamiCode = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String labelPrefix = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Set to true only in onActivityResult, just before submitting. It picks the dialog variant in
     * showPurchaseDialog and is cleared only when a verification stream completes, so an error
     * path leaves it set for the next submit.
     */
    public boolean fromWebResult = false;

    public EditText secretEt;
    public TextView wxidTv, hint1Tv, priceTv;

    /**
     * Event route into submitting: an unselected event only shows a toast, while a selected one
     * puts its text in the input and runs the same submit as the button, with a null view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkKami(FlaggedText event) {
        if (!event.selected) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            secretEt.setText(event.text);
            submit(null);
        }
    }

    @Override
    public void initData() {
        VipTrialManager trialManager = new VipTrialManager();
        // The notice only informs; the screen still loads and another code can still be submitted.
        if (trialManager.isVip()) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // The config key is itself read from app metadata, so the shown code depends on both
        // sources.
        kamiCode = ConfigStore.getConfigString(AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})));
        wxidTv.setText(labelPrefix + kamiCode + " ");
        // setCompoundDrawables draws with the drawable's own bounds, so the 15dp square bounds
        // must be set first or the copy icon would not be drawn at that size.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_content_copy);
        int dimens = DisplayUtils.dpToPx(APP.context, 15.0F);
        drawable.setBounds(0, 0, dimens, dimens);
        wxidTv.setCompoundDrawables(null, null, drawable, null);

        hint1Tv.setText(ConfigStore.getConfigValue(StringDecoder.decode(new byte[]{}, new byte[]{})));
        priceTv.setText(ConfigStore.getConfigValue(StringDecoder.decode(new byte[]{}, new byte[]{})));
    }

    @Override
    public void initView() {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        secretEt = findViewById(R.id.secretEt);
        wxidTv = (TextView) findViewById(R.id.wxidTv);
        hint1Tv = (TextView) findViewById(R.id.hint1Tv);
        priceTv = (TextView) findViewById(R.id.priceTv);

        ViewGroup group = findViewById(R.id.bannerLl);
        AdManager adManager = new AdManager(this);
        adManager.showBanner(group);
    }

    @Override
    public void initListener() {
        findViewById(R.id.submitBtn).setOnClickListener(view -> submit(view));
        wxidTv.setOnClickListener(view -> copyKamiCode(view));
        findViewById(R.id.pasteBtn).setOnClickListener(view -> onPasteClicked(view));

        // When the metadata value matches the pattern, the online button is hidden, but its
        // listener is still attached below, so the button behaves normally if it becomes visible
        // again.
        if (AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})).matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            findViewById(R.id.onlineBtn).setVisibility(View.GONE);
        }
        findViewById(R.id.onlineBtn).setOnClickListener(view -> onOnlineClicked(view));

        Button queryBtn = findViewById(R.id.queryBtn);
        // queryBtn is captured so that its current label is passed as an extra to the web page.
        queryBtn.setOnClickListener(view -> onQueryClicked(queryBtn, view));
    }

    private void copyKamiCode(View view) {
        ClipboardManager manager = (ClipboardManager)
                APP.context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The code serves as both the clip label and the clip text.
        manager.setPrimaryClip(ClipData.newPlainText("" + kamiCode, kamiCode));
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * 提交卡密
     */
    public final void submit(View view) {
        // The checks run in order, and each failing check shows a toast and stops: network, empty
        // after cleaning, short pattern match, then too short after a second cleaning. For
        // example, a 15-character input that matches the pattern goes to the ParseKeyFrag dialog
        // and never reaches verifyKami, while a 25-character input skips that branch even if it
        // matches.
        if (!NetworkUtils.isNetworkAvailable(APP.context)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        String secretCode = secretEt.getText().toString().trim();
        // The first pattern is removed from the trimmed text before the empty check, so input made
        // only of removable characters counts as empty.
        secretCode = secretCode.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(secretCode)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        if (secretCode.matches(StringDecoder.decode(new byte[]{}, new byte[]{})) && secretCode.length() < 20) {
            // The format string comes from config, with a fallback, and receives the cleaned code
            // as its single argument; the formatted text seeds the dialog.
            ParseKeyFrag frag = ParseKeyFrag.newInstance(String.format(ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            StringDecoder.decode(new byte[]{}, new byte[]{})),
                    secretCode));
            frag.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        // A second pattern is stripped, and only a result longer than 10 characters is verified,
        // so a result of exactly 10 characters is rejected.
        String secret = secretCode.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        if (TextUtils.isEmpty(secret) || secret.length() <= 10) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        verifyKami(secret);
    }


    /**
     * 更新卡密信息
     */
    private void handleVerifyResult(String kamiCode, JSONObject object) throws Exception {
        // Only a return code of 0 is handled as success; any other value shows a toast with the
        // reply's message field appended.
        int retCode = object.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (retCode == 0) {
            VipTrialManager trialManager = new VipTrialManager();
            // The VIP flag and the code are stored before the dialog is shown and before the
            // record is cached.
            trialManager.saveValue(true, kamiCode);

            // This passes the field, which still holds its value here because resetWebResult runs
            // only on completion, and completion is signalled after this onNext has been handled.
            showPurchaseDialog(fromWebResult);
            LicenseCache cache = new LicenseCache();
            // The whole reply is cached together with the code.
            cache.saveRecordAsync(kamiCode, object);
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{})
                    + object.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
    }


    /**
     * 校验卡密是否正确
     */
    public final void verifyKami(String code) {
        // The reply must start with the expected prefix to be parsed and emitted; otherwise an
        // exception carrying the raw reply goes to the error consumer. The lifecycle transformer
        // binds the stream to this activity, and the loading dialog appears on subscribe and is
        // dismissed in doFinally after both success and error.
        Observable.<JSONObject>create(e -> {
            String response = new KamiVerifier().verify(code);

            if (response.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                try {
                    JSONObject obj = new JSONObject(response);
                    e.onNext(obj);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // Rethrowing sends a JSON parse failure to the error consumer, so the user
                    // sees a toast with its message.
                    throw exception;
                }
            } else {
                throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}) + response);
            }
            // Reached only after a value has been emitted, so completion and the reset of
            // fromWebResult follow a handled reply; any exception skips this line.
            e.onComplete();
        }).compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(object -> handleVerifyResult(code, object), throwable -> {
                    throwable.printStackTrace();
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{})
                            + throwable.getMessage());
                }, () -> resetWebResult());
    }


    /**
     * 重置webview的结果
     */
    private void resetWebResult() throws Exception {
        fromWebResult = false;
    }


    /**
     * 显示loading
     */
    private void showLoading(Disposable disposable) throws Exception {
        // The disposable is not used; the dialog needs only this activity.
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_buy_vip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item acts here, and every branch still falls through to the superclass call
        // at the end.
        if (item.getItemId() == R.id.action_intro) {
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
        } else if (item.getItemId() == R.id.action_proxy_intro) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_help) {
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
        } else if (item.getItemId() == R.id.action_clear) {
            // Deleting the cache changes what action_show_kami can show afterwards.
            LicenseCache cache = new LicenseCache();
            cache.deleteCache();
        } else if (item.getItemId() == R.id.action_order) {
            final Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_show_kami) {
            VipTrialManager trialManager = new VipTrialManager();
            LicenseCache server = new LicenseCache();
            String kami = server.getToken();
            // Either the VIP flag or a stored token is enough to open the dialog, and its positive
            // button copies the token that was read.
            if (trialManager.isVip() || !TextUtils.isEmpty(kami)) {
                new AlertDialog.Builder(this)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + kami + StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtils.copyToClipboard(kami);
                            }
                        })
                        .show();
            } else {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. Any exception, including a reply without the expected inner
        // object, is printed and swallowed, and the stream then completes without a value, so no
        // dialog appears.
        Observable.<Boolean>create(e -> {
            try {
                String kamiInfo = HttpUtils.fetchString(
                        StringDecoder.decode(new byte[]{}, new byte[]{}), false);
                if (!TextUtils.isEmpty(kamiInfo)) {
                    JSONObject jo = new JSONObject(kamiInfo);
                    JSONObject info = jo.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    long utcTime = info.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));

                    // A value is emitted only when the fetched time is greater than this constant
                    // and differs from System.currentTimeMillis() by more than 172,800,000, which
                    // is two days in milliseconds; otherwise the stream just completes.
                    long limitTime = 1642985199L;
                    if (utcTime > limitTime && Math.abs(utcTime - System.currentTimeMillis()) > 2 * 24 * 60 * 60 * 1000) {
                        e.onNext(false);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            e.onComplete();
        }).compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<Boolean>(null) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // Only an explicit false opens the dialog. It cannot be cancelled, and its
                        // only button finishes the activity.
                        if (aBoolean != null && !aBoolean) {
                            new AlertDialog.Builder(BuyVipActivity.this)
                                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                });
    }

    /**
     * 分享输入框中的内容
     */
    private void shareInputText(DialogInterface dialog, int which) {
        // The shared text combines the app name and the current input with fixed decoded pieces.
        String names = getResources().getString(R.string.app_name);
        IntentUtils.shareContent(this,
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                names + StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{}, new byte[]{}) + secretEt.getText().toString(),
                StringDecoder.decode(new byte[]{}, new byte[]{}), null);

    }

    /**
     * 复制输入框中的内容
     */
    private void copyInputText(DialogInterface dialog, int which) {
        CommonUtils.copyToClipboard(secretEt.getText().toString());
    }

    /**
     * The parameter shadows the field, and the caller passes the field. The web-result variant
     * offers copy, dismiss and share buttons, which act on the input text.
     */
    public final void showPurchaseDialog(boolean fromWebResult) {
        if (fromWebResult) {
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> copyInputText(dialog, which))
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> shareInputText(dialog, which))
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
        }
    }

    private void onQueryClicked(Button queryBtn, View view) {
        final Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), queryBtn.getText());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{})));
        startActivity(intent);
    }

    private void onOnlineClicked(View view) {
        String strategy = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equalsIgnoreCase(strategy)) {
            // Request code 888 must match the check in onActivityResult, which reads the returned
            // text.
            startActivityForResult(new Intent(this, PageWebActivity.class), 888);
        } else {
            // Any other strategy value opens AppConstants.mimeText through IntentUtils instead.
            IntentUtils.openUri(AppConstants.mimeText, this);
        }
    }

    private void onPasteClicked(View view) {
        pasteFromClipboard();
    }

    public final void pasteFromClipboard() {
        ClipboardManager manager = (ClipboardManager) getSystemService(
                StringDecoder.decode(new byte[]{}, new byte[]{}));

        try {
            // Any failure while reading the clip, such as no clip, an empty clip or an item
            // without text, lands in the catch block, which shows a toast and leaves the input
            // unchanged.
            ClipData primaryClip = manager.getPrimaryClip();
            ClipData.Item item = primaryClip.getItemAt(0);
            String secretCode = item.getText().toString();
            secretCode = secretCode.replaceAll(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            secretCode = secretCode.trim();

            secretEt.setText(secretCode);
            // Puts the caret at the end of the pasted text.
            secretEt.setSelection(secretCode.length());
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(getApplicationContext(),
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 888 is used. The flag is set before submit so that a
        // successful verification shows the web-result dialog.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            String content = data.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            secretEt.setText(content);
            secretEt.setSelection(content.length());
            fromWebResult = true;

            //提交
            submit(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 需要注册eventbus
     */
    @Override
    public boolean useEventBus() {
        // checkKami's subscription depends on this registration to receive events.
        return true;
    }
}
