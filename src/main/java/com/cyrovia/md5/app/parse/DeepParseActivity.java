/*
 * Screen that takes a site address, either passed in the launching intent or pasted from the
 * clipboard, and starts or stops BgService, handing it the address plus a thread count and a
 * quality value. The single action button serves as both start and stop. Its label is chosen in
 * initData from whether the service is already running and flipped after each click, and
 * onStartClick reads that label to decide which way to go. Thread count and quality are edited in
 * a bottom sheet through temporary copies, so they reach the fields used by the next start only
 * when the sheet is confirmed.
 */
package com.cyrovia.md5.app.parse;

import app.util.PackageUtils;
import app.StringDecoder;
import app.util2.AppConstants;
import app.util2.UiUtils;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qunxun.baselib.base.BaseActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.szn.xmt.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeepParseActivity extends BaseActivity {


    //站点Url
    public String sourceUrl;

    //输入框
    public EditText siteEditText;
    //开始按钮
    public Button handleButton;

    //线程数量
    public int threadCount = 1;

    //码率
    public int quality = 2000;

    //设置数量相关
    public int tempThreadCount = 1;
    /**
     * Working copies edited while the settings sheet is open. They are copied from the real values
     * when it opens and written back only by confirmSettings, so cancelling leaves threadCount and
     * quality unchanged.
     */
    public int tempQuality = 2000;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deep_parse;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Stored here and shown later by initView; null when the intent lacks this extra.
        sourceUrl = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        // Only overwrites the field when an address was passed, leaving it empty otherwise.
        if (!TextUtils.isEmpty(sourceUrl)) {
            siteEditText.setText(sourceUrl);
        }
    }

    @Override
    public void initData() {
        siteEditText = findViewById(R.id.siteEt);
        handleButton = findViewById(R.id.handleBtn);

        // Restores the right label when the screen is reopened while a service from an earlier
        // start is still running, since onStartClick decides by the label.
        if (PackageUtils.isServiceRunning(this, BgService.class.getName())) {
            handleButton.setText(R.string.stop_deep_parse);
        } else {
            handleButton.setText(R.string.begin_deep_parse);
        }
    }

    @Override
    public void initListener() {
        handleButton.setOnClickListener(this::onStartClick);
        findViewById(R.id.pasteIv).setOnClickListener(this::paste);
        findViewById(R.id.rsBtn).setOnClickListener(this::openParseRs);

        siteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text of five characters or fewer keeps the button disabled, so very short input
                // cannot start the service; this also runs for text set by initView or paste.
                if (s.length() > 5) {
                    handleButton.setEnabled(true);
                } else {
                    handleButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }


    public final void onStartClick(View view) {
        // The label is the only record of state: if it contains the decoded marker text the click
        // stops the service, otherwise it validates the input and starts it.
        if (handleButton.getText().toString().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            PackageUtils.stopService(this, BgService.class);
            handleButton.setText(R.string.begin_deep_parse);
        } else {
            final String url = siteEditText.getText().toString().trim();
            if (TextUtils.isEmpty(url)) {
                UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            // Input that does not begin with the required decoded prefix is rejected with a toast
            // before any service is started.
            if (!url.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }

            // The same bundle feeds both start paths, so the service sees the address, thread
            // count and quality under the same keys either way.
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
            bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), threadCount);
            bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), quality);

            Intent intent = new Intent(DeepParseActivity.this, BgService.class);
            intent.putExtras(bundle);

            // From Android 8.0 a service started from here must be started as a foreground
            // service; older releases use the plain start helper with the same bundle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                PackageUtils.startService(APP.context, BgService.class, bundle);
            }

            // Flipped right after the start request, without waiting for the service, so the next
            // click stops it.
            handleButton.setText(R.string.stop_deep_parse);
        }
    }

    private void openParseRs(View view) {
        startActivity(ParseRsActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deep_parse, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_intro:
                Intent intent = new Intent(DeepParseActivity.this, WebviewActivity.class);
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.bodyText);
                startActivity(intent);
                return true;
            case R.id.action_set:
                showSettingsDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //粘贴
    public void paste(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // Takes the first clip item only; an empty clipboard, a missing clip or an item
            // without text throws and lands in the catch below.
            String originUrl = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            String pattern = StringDecoder.decode(new byte[]{}, new byte[]{});
            final Matcher matcher = Pattern.compile(pattern).matcher(originUrl);
            // When the decoded pattern matches, only the first matching part replaces the
            // clipboard text; with no match the whole text is pasted unchanged.
            if (matcher.find()) {
                originUrl = matcher.group();
            }
            siteEditText.setText(originUrl);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    //显示设置的弹框
    public final void showSettingsDialog() {
        //初始化
        tempThreadCount = threadCount;
        tempQuality = quality;
        final BottomSheetDialog dialog = new BottomSheetDialog(DeepParseActivity.this);
        View v = LayoutInflater.from(APP.context).inflate(R.layout.dialog_bottom_deep_parse, null);
        dialog.setContentView(v);
        final TextView tv = v.findViewById(R.id.threadNumTv);
        tv.setText(tempThreadCount + "");
        v.findViewById(R.id.cancelTv).setOnClickListener(v1 -> dialog.dismiss());
        v.findViewById(R.id.sureTv).setOnClickListener(v12 -> confirmSettings(dialog, v12));
        v.findViewById(R.id.removeIv).setOnClickListener(v13 -> decreaseThreadNum(tv, v13));
        v.findViewById(R.id.addIv).setOnClickListener(v14 -> increaseThreadNum(tv, v14));
        RadioGroup rg = v.findViewById(R.id.radioGroup);
        // Pre-selects the radio button for the current quality; a value other than these three
        // leaves none checked.
        if (tempQuality == 2000) {
            rg.check(R.id.lowRb);
        } else if (tempQuality == 4000) {
            rg.check(R.id.midRb);
        } else if (tempQuality == 8000) {
            rg.check(R.id.highRb);
        }
        rg.setOnCheckedChangeListener(this::onQualityChanged);
        dialog.show();
    }

    //调整启动的线程数量
    private void increaseThreadNum(TextView tv, View view) {
        final String num = tv.getText().toString();
        // The label is always set from an int here, so parsing it gives back the current working
        // count.
        int n = Integer.valueOf(num);
        // Upper bound of 16: a click at 16 does nothing, a click at 15 gives 16.
        if (n < 16) {
            tempThreadCount = ++n;
            tv.setText(tempThreadCount + "");
        }
    }

    //调整启动的线程数量
    private void decreaseThreadNum(TextView tv, View view) {
        final String num = tv.getText().toString();
        int n = Integer.valueOf(num);
        // Lower bound of 1: a click at 1 does nothing, a click at 2 gives 1.
        if (n > 1) {
            tempThreadCount = --n;
            tv.setText(tempThreadCount + "");
        }
    }

    //调整画质
    private void onQualityChanged(RadioGroup radioGroup, int optionId) {
        // Any other option id leaves tempQuality as it was.
        switch (optionId) {
            case R.id.lowRb:
                tempQuality = 2000;
                break;
            case R.id.midRb:
                tempQuality = 4000;
                break;
            case R.id.highRb:
                tempQuality = 8000;
                break;
        }
    }

    //确认调整
    private void confirmSettings(BottomSheetDialog dialog, View view) {
        // The only place where choices from the sheet become the values used by onStartClick.
        threadCount = tempThreadCount;
        quality = tempQuality;
        dialog.dismiss();
    }
}
