/*
 * Lets the user pick videos, shows the first one's size and duration, and converts that video to
 * an animated file using a user-chosen frame rate and output width. The picker result drives
 * loadVideoInfo, which presets the width slider. The convert button runs startConvert and then
 * handleAction. handleAction reads both text fields, which the two seek bars keep in step with
 * their positions. It then runs the scale-and-encode command inside an Observable and saves the
 * chosen frame rate and width to the activity preferences.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.DownloadLauncher;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;
import app.lifecycle.RxLifecycleUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频转WEBP
 *
 */

public class Mp4ToWebpActivity extends com.qunxun.baselib.base.BaseActivity {
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    private final static int VIDEO_MP4 = 102;

    public TextView frameText,widthText;
    public View handleButton;
    public TextView filePathText,infoText;
    public List<String> selectedPaths;
    public int currentIndex = -1;
    /**
     * Fallback frame rate, kept whenever the frame text is not all digits.
     */
    public int frameCount = 8;
    public List<String> paths = new ArrayList<>();
    public SeekBar frameSeekBar,widthSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_to_webp;
    }

    @Override
    public void initView() {
        // Opens the multi-video picker at once; the result comes back through onActivityResult
        // with VIDEO_MP4. Then presets the frame slider from preferences, default 10, which also
        // fills frameText through its listener if that listener is already attached.
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        SelectMediaActivity.selectMultiVideo(this,VIDEO_MP4,99);
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        int frameValue = sp.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}),10);
        frameSeekBar.setProgress(frameValue);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        frameText = findViewById(R.id.frameEt);
        widthText = findViewById(R.id.widthEt);
        filePathText = findViewById(R.id.filePathTv);
        infoText = findViewById(R.id.infoTv);
        handleButton = findViewById(R.id.handleBtn);
        frameSeekBar = findViewById(R.id.zhenSb);
        widthSeekBar = findViewById(R.id.kuanSb);
    }

    @Override
    public void initListener() {
        handleButton.setOnClickListener(this::onHandleClick);
        frameSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frameText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                widthText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void onHandleClick(View v) {
        startConvert();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any picker result, including a cancel or an empty list, closes the activity, so every
        // later step may assume selectedPaths holds at least one path.
        currentIndex = -1;
        if(requestCode == VIDEO_MP4 && resultCode == RESULT_OK){
            selectedPaths = SelectMediaActivity.obtainList(data);
            if (selectedPaths != null && selectedPaths.size() != 0) {
                loadVideoInfo(selectedPaths.get(0));
            } else {
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    public final void loadVideoInfo(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        sb.append(path);
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        Log.d(logTag, sb.toString());
        filePathText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(path));
        int[] videoSize = MediaCommandBuilder.getVideoSize(path);
        // Converts milliseconds to seconds; a zero or negative duration is treated as unreadable
        // and closes the activity.
        float duration = MediaCommandBuilder.getDurationMillisFloat(path) / 1000.0F;
        if (duration > 0) {
            // Truncates to one decimal for display, for example 12.37 s becomes 12.3.
            BigDecimal bg = new BigDecimal(duration).setScale(1, BigDecimal.ROUND_DOWN);
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            int widthValue = sp.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}),480);
            // The slider can go up to the source width, and it starts at the saved width capped by
            // that source width. With no saved value, a 1920-wide video starts at 480, while a
            // 360-wide video starts at 360.
            widthSeekBar.setMax(videoSize[0]);
            int curWidth = videoSize[0] < widthValue ? videoSize[0] : widthValue;
            widthSeekBar.setProgress(curWidth);

            infoText.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), videoSize[0], videoSize[1], bg + ""));
        } else {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            finish();
        }
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    public final void startConvert() {
        // Users who fail the VIP check only get the purchase dialog and nothing is converted.
        VipTrialManager trialManager = new VipTrialManager();
        if (!trialManager.isVip()) {
            DownloadLauncher launcher = new DownloadLauncher(this);
            launcher.showVipDialog(this,false);
            return;
        }
        // Keeps the screen awake during the encode; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentIndex ++;
        // Only the first selected video is converted, whatever currentIndex holds.
        handleAction(selectedPaths.get(0));
    }

    public void handleAction(String selectedVideo) {
        String inputPath = selectedVideo;
        int width = 0;

        String inputFrame = frameText.getText().toString();
        try {
            // A frame text that is not all digits silently keeps the previous frameCount. Digits
            // too large for an int, or an empty width, throw NumberFormatException, which is shown
            // as a toast and aborts the conversion.
            if (TextUtils.isDigitsOnly(inputFrame)) {
                frameCount = Integer.valueOf(inputFrame);
            }
            width = Integer.valueOf(widthText.getText().toString());
        } catch (NumberFormatException e) {
            UiUtils.showLongToast(e.getMessage());
            return;
        }

        final int finalWidth = width;
        Bundle baseParams = new Bundle();

        // The lifecycle transformer ties this work to the activity and ends it at DESTROY.
        // Subscribing shows the loading dialog. The emitted bundle carries the input path, the
        // target path and the command's result code.
        Observable.<Bundle>create(emitter -> {

            baseParams.putString(StringDecoder.decode(new byte[]{}, new byte[]{}),inputPath);

            // Progress reported while the command runs is measured against the input's duration in
            // milliseconds.
            ProgressHandler.observeProgress(emitter,baseParams, MediaCommandBuilder.getDurationMillisFloat(inputPath));

            String target = PathUtils.createUniqueFile(PathUtils.getRootDir(),StringDecoder.decode(new byte[]{}, new byte[]{}));
            int resultCode;

            resultCode = CommandRunner.execute(MediaCommandBuilder.buildScaleEncodeCommand(inputPath,frameCount,finalWidth,target));

            // Registers the new file with the media scanner so gallery apps can find it.
            MediaScannerConnection.scanFile(APP.context, new String[]{target}, null, null);

            baseParams.putString(StringDecoder.decode(new byte[]{}, new byte[]{}),target);
            baseParams.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}),resultCode);


            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();

            // commit() writes synchronously, so the values are stored before the bundle is
            // emitted.
            editor.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}),frameCount).putInt(StringDecoder.decode(new byte[]{}, new byte[]{}),finalWidth).commit();

            emitter.onNext(baseParams);
            emitter.onComplete();
        }).compose(RxLifecycleUtils.activityEventTransformer(this,ActivityEvent.DESTROY))
                .doOnSubscribe(this::showProgress)
                .subscribe( r -> {
                    ProgressHandler.showResult(r);
                },
                        r -> {
                            LoadingDialog.dismissDialog();
                            r.printStackTrace();
                        });
    }

    private void showProgress(Disposable baseLogObserver) throws Exception{
        LoadingDialog.showLoadingWithMessage(Mp4ToWebpActivity.this,StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


}
