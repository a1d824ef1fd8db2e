/*
 * Records a live stream, or resolves a pasted page link into one, through a single submit path.
 * onLiveClicked and onGetAddrClicked set isUrl and call submitTask; onGetAddrClicked does this
 * only for VIP users. submitTask checks the title, keeps the screen on, extracts the link from
 * mixed text, and then either opens ParseLiveFragment or starts LiveDownService directly with the
 * chronometer running. onStopClicked stops the service and the timer. onDestroy cancels
 * CommandRunner and clears the keep-screen-on flag.
 */
package com.cyrovia.md5.app.m3u8.live;

import app.ffmpeg.runner.CommandRunner;
import app.mvp.BasePresenter;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.cache.DownloadLauncher;
import app.util2.CjkUtils;
import app.util2.UiUtils;
import app.util2.AppConstants;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.live.LiveDownService;
import com.cyrovia.md5.fragment.ParseLiveFragment;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveDownActivity extends BaseMvpActivity {

    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public EditText linkInput;
    public EditText titleInput;
    public TextView stateText;
    public Chronometer timer;
    public Button button;
    public Group group;
    public Button stopButton;
    public TextView helpText;

    /**
     * Chooses the route in submitTask; it keeps its value between clicks, so each caller sets it
     * just before calling.
     */
    public boolean isUrl;

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public int getLayoutId() {
        // The layout id is obtained at run time from AliNative.getLayout with a decoded key rather
        // than from an R.layout constant.
        return new AliNative().getLayout(
                StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        linkInput = findViewById(R.id.linkEt);
        titleInput = findViewById(R.id.titleEt);
        SimpleDateFormat df = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));//设置日期格式
        // The default title is the current time in the decoded format, so the empty-title check in
        // submitTask passes unless the user clears the field.
        titleInput.setText(df.format(new Date(System.currentTimeMillis())));
        stateText = findViewById(R.id.stateTv);
        timer = findViewById(R.id.chronometer);
        button = findViewById(R.id.liveBtn);
        group = findViewById(R.id.stateGroup);
        stopButton = findViewById(R.id.stopBtn);

        helpText = findViewById(R.id.helpTv);
        group.setVisibility(View.GONE);

        // The long-term VIP check only decides whether a notice toast appears; it does not block
        // recording.
        boolean vip = new VipTrialManager().isLongVip();
        if (!vip)
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initListener() {
        // click
        findViewById(R.id.liveBtn).setOnClickListener(this::onLiveClicked);
        findViewById(R.id.stopBtn).setOnClickListener(this::onStopClicked);
        findViewById(R.id.pasteBtn).setOnClickListener(this::onPasteClicked);
        findViewById(R.id.getAddrTv).setOnClickListener(this::onGetAddrClicked);
    }

    private void onPasteClicked(View v) {
        pasteLink();
    }

    private void onGetAddrClicked(View v) {
        VipTrialManager vip = new VipTrialManager();
        // Non-VIP users get the VIP dialog, and no task is submitted.
        if (!vip.isVip()) {
            DownloadLauncher launcher = new DownloadLauncher(this);
            launcher.showVipDialog(this, false);
            return;
        }
        isUrl = true;
        submitTask();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            // With no primary clip this throws and is caught; a non-empty clip only triggers a
            // hint toast and is not pasted.
            int itemCount = clipboardManager.getPrimaryClip().getItemCount();
            if (itemCount > 0) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A link passed in the launching intent prefills the field, replacing nothing the user
        // typed.
        String url = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!TextUtils.isEmpty(url)) linkInput.setText(url);
    }

    public final void pasteLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            String text = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            String pattern = StringDecoder.decode(new byte[]{}, new byte[]{});
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(pattern);
            java.util.regex.Matcher m = p.matcher(text);
            // Only the first match of the decoded pattern is pasted; without a match the whole
            // clipboard text is used.
            boolean result = m.find();
            if (result) {
                text = m.group();
            }
            linkInput.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * 开始录制
     */
    public final boolean onLiveClicked(View view) {
        isUrl = false; // 录制流程
        return submitTask();
    }

    public final void startLiveService(String title, String url) {
        // The state group, hidden in initView, appears once recording starts.
        group.setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, LiveDownService.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), url);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // Resetting the base to the current elapsed time makes the chronometer count from zero for
        // this recording.
        timer.setBase(SystemClock.elapsedRealtime()); // 开始计时
        timer.start();
    }

    public final void onStopClicked(View view) {
        // Re-enables the record button that submitTask disabled, and stopService ends
        // LiveDownService.
        button.setEnabled(true);
        Intent intent = new Intent(this, LiveDownService.class);
        stopService(intent);
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_intro, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running CommandRunner job and drops the keep-screen-on flag set in
        // submitTask.
        CommandRunner.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_intro) {
            Intent intent = new Intent(this, WebviewActivity.class);
            // The help page is opened with decoded extras and AppConstants.labelText as its label.
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.labelText);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final boolean submitTask() {
        String title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return false;
        } else {
            // The flag stays set until onDestroy clears it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //录制时保持屏幕常亮
        }
        String url = linkInput.getText().toString();
        // pull the link out of text that carries more than the link
        if (CjkUtils.containsCjk(url) || url.contains(" ")) {
            // A link with no CJK characters and no spaces is used unchanged.
            url = CjkUtils.extractFirstMatch(url);
        }
        if (isUrl) {
            // The address-lookup route always resolves through ParseLiveFragment and leaves the
            // record button enabled.
            ParseLiveFragment.newInstance(url).show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            // The button is disabled before either branch, so a second tap cannot start a second
            // recording; only onStopClicked enables it again, even when the parse dialog is shown.
            button.setEnabled(false);
            helpText.setVisibility(View.GONE);
            // Links matching the decoded pattern are recorded directly; other links go to
            // ParseLiveFragment to be resolved first.
            if (url.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                startLiveService(title, url);
            } else {
                ParseLiveFragment.newInstance(url).show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        // Returns true whenever the title is non-empty, whether or not a recording has actually
        // started.
        return true;
    }
}
