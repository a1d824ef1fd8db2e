/*
 * A screen that collects a web address, from the launching intent, the clipboard or typing, and
 * opens a ParseXgFrag dialog for it. The shared siteUrl field is written by handleIntent and by
 * the text watcher, and read by initData and onHandleClick. initView must bind siteInput and
 * handleButton before initData or initListener use them. Clicks are gated on VIP status, then on a
 * non-empty address with the required prefix. The options menu opens a WebviewActivity with intro
 * extras.
 */
package com.cyrovia.md5.app.parse;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.util2.AppConstants;
import app.util2.UiUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.xigua.ParseXgFrag;
import com.szn.xmt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XiguaActivity extends BaseMvpActivity {
    public static final String infoKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public Button handleButton;

    /**
     * Current address: set from the intent extra, then replaced after every edit of siteInput.
     */
    public String siteUrl;
    public EditText siteInput;

    @Override
    public void handleIntent(Intent intent) {
        // Null when the extra is absent, in which case initData leaves the input empty.
        siteUrl = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(siteUrl)) {
            // Setting the text fires the watcher below once listeners are attached, which copies
            // it back into siteUrl and updates the button state.
            siteInput.setText(siteUrl);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        siteInput = ((EditText) findViewById(R.id.siteEt));
        handleButton = findViewById(R.id.handleBtn);

        // Non-VIP users only get a toast here; the real gate is repeated in onHandleClick on each
        // click.
        VipTrialManager vipTrialManager = new VipTrialManager();
        boolean vip = vipTrialManager.isVip();
        if (!vip) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public void initListener() {
        handleButton.setOnClickListener(this::onHandleClick);

        findViewById(R.id.pasteIv).setOnClickListener(this::paste);

        siteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Enabled only for six or more characters: "abcde" (5) keeps the button disabled,
                // "abcdef" (6) enables it.
                if (s.length() > 5) {
                    handleButton.setEnabled(true);
                } else {
                    handleButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps siteUrl in step with typed or pasted text, so onHandleClick always reads
                // the latest input.
                siteUrl = s.toString();
            }
        });
    }

    /**
     * Checks run in order (VIP, non-empty, prefix), and each failure shows a dialog or toast and
     * returns before any fragment is created.
     */
    public final void onHandleClick(View v) {
        VipTrialManager vipTrialManager = new VipTrialManager();
        boolean Vip = vipTrialManager.isVip();
        if (!Vip) {
            HomeFragment.showVipDialog(this);
            return;
        }

        if (TextUtils.isEmpty(siteUrl)) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // siteUrl cannot be null here because the isEmpty check above returns for null.
        if (!siteUrl.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        ParseXgFrag parseXgFrag = ParseXgFrag.newInstance(siteUrl, "");
        parseXgFrag.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_xigua;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_xigua, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the intro item is handled here; any other item falls through to the superclass.
        if (id == R.id.action_intro) {

            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.messageText);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void paste(View v) {
        ClipboardManager cm = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // An empty clipboard gives a null clip, and a non-text item gives null text; both
            // throw and land in the catch below.
            ClipData.Item ci = cm.getPrimaryClip().getItemAt(0);

            String url = ci.getText().toString();

            // Use the first pattern match if there is one, otherwise the whole clipboard text
            String pattern = StringDecoder.decode(new byte[]{}, new byte[]{});
            Pattern p = Pattern.compile(pattern);
            Matcher match = p.matcher(url);
            // The break limits the loop to at most one pass, so only the first match is kept.
            while (match.find()) {
                url = match.group();
                break;
            }
            // This fires the text watcher, which updates siteUrl and the button state.
            siteInput.setText(url);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves the input unchanged and only shows a toast.
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
