/*
 * Trims a file between a start and an end time, in either audio or video mode. The mode is chosen
 * by the DemoInfo passed in the intent. onCreate requires that DemoInfo, binds the views and opens
 * the matching picker. The picker result sets selectedPath, shows it and prefills the end time
 * through showDuration. handleAction parses both times and runs exportClip inside an Observable.
 * The quickCut flag is set only by the quick-cut button and is cleared in doFinally.
 * DenoiseActivity reuses this flow by overriding showDuration and handleAction.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.util2.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

import java.io.File;
import java.math.BigDecimal;

/**
 * 剪切视频
 */
public class CutVideoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public TextView filePathView;
    public EditText beginEdit;
    public EditText endEdit;

    /**
     * Set in onCreate before bindViews; mHintId selects the title, the picker, the quick-cut
     * button and the command builder.
     */
    public DemoInfo demoInfo;

    public String outputPath = "";
    public String selectedPath;

    public View handleButton;
    /**
     * True only for a run started from quickCutBtn; onCutFinished resets it after every run.
     */
    public boolean quickCut = false;

    /**
     * The end value lives in a one-element array so it can be capped in place at the value that
     * getDurationMillisFloat returned. The start is truncated to an int, and the length is the
     * truncated difference: for example, start 2.5 and end 10.9 give offset 2 and length (int)8.4,
     * which is 8.
     */
    private void exportClip(String inputPath, float[] clipDuration, float startClip, ObservableEmitter<Bundle> emitter) throws Exception {
        Bundle b = new Bundle();
        long duration = MediaCommandBuilder.getDurationMillisFloat(inputPath);
        ProgressHandler.observeProgress(emitter, b, duration);
        if (demoInfo.mHintId == R.string.demo_id_cutaudio) {
            if (clipDuration[0] > duration) {
                clipDuration[0] = duration;
            }
            // In audio mode, the output path is built from the input's extension, so the output
            // keeps that extension. Video output always comes from newVideoPath.
            outputPath = PathUtils.getFileExtension(inputPath);
            outputPath = PathUtils.newNamedPath(outputPath);
            int ret = CommandRunner.run(MediaCommandBuilder.buildOffsetCommand(inputPath, (int) startClip, (int) (clipDuration[0] - startClip), outputPath));

            b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPath);
            b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
            b.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), ret);
        } else {
            if (clipDuration[0] > duration) {
                clipDuration[0] = duration;
            }

            outputPath = PathUtils.newVideoPath();
            int ret;
            // A quick cut uses the input-options command; otherwise the same offset command as
            // audio is used.
            if (quickCut) {
                ret = CommandRunner.run(MediaCommandBuilder.buildInputOptionsCommand(inputPath, (int) startClip, (int) (clipDuration[0] - startClip), outputPath));
            } else {
                ret = CommandRunner.run(MediaCommandBuilder.buildOffsetCommand(inputPath, (int) startClip, (int) (clipDuration[0] - startClip), outputPath));
            }
            b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPath);
            b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
            b.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), ret);
        }
        emitter.onNext(b);
        emitter.onComplete();
    }

    private void showLoading(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(CutVideoActivity.this,
                StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    /**
     * Runs from doFinally on completion, error or disposal, so a quick cut never carries over to
     * the next normal click.
     */
    private void onCutFinished() throws Exception {
        LoadingDialog.dismissDialog();
        quickCut = false;
    }

    private void onQuickCutClick(View v) {
        quickCut = true;
        handleAction();
    }

    private void onSelectClick(View v) {
        selectFile();
    }

    /**
     * Shared by handleAction and DenoiseActivity.denoiseVideo.
     */
    public String getSelectedPath() {
        return selectedPath;
    }

    /**
     * The quick-cut button appears only in video-cut mode; each selection sets its listener again,
     * replacing the previous one.
     */
    public void onVideoSelected(int requestCode) {
        filePathView.setVisibility(View.VISIBLE);
        filePathView.setText(StringDecoder.decode(new byte[]{},
                new byte[]{}) + selectedPath);

        if (demoInfo.mHintId == R.string.demo_id_cutvideo) {
            findViewById(R.id.quickCutBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.quickCutBtn).setOnClickListener(v -> {
                onQuickCutClick(v);
            });
        }

        showDuration(requestCode, selectedPath);
    }

    /**
     * Prefills the end field with the duration in seconds, truncated to one decimal place: for
     * example, 65432 ms becomes "65.4". Only a positive duration reveals the time row and enables
     * the button. DenoiseActivity overrides this method.
     */
    public void showDuration(int requestCode, String filePath) {
        final float duration = ((float) MediaCommandBuilder.getDurationMillisFloat(filePath)) / 1000;
        if (duration > 0) {
            BigDecimal bd = new BigDecimal(duration);
            //保留1位小数，舍去多余位：
            String time = "" + bd.setScale(1, BigDecimal.ROUND_DOWN);
            endEdit.setText(time);
            findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
            findViewById(R.id.handleBtn).setEnabled(true);
        }
    }

    /**
     * Reads demoInfo, so it must run after onCreate has assigned it.
     */
    public final void bindViews() {
        setTitle(demoInfo.mHintId);

        filePathView = findViewById(R.id.filePathTv);
        beginEdit = findViewById(R.id.beginEt);
        endEdit = findViewById(R.id.endEt);
        handleButton = findViewById(R.id.handleBtn);
        handleButton.setOnClickListener(this);
        findViewById(R.id.selectBtn).setOnClickListener(v -> {
            onSelectClick(v);
        });
    }

    /**
     * Both fields are parsed as floats. Empty or non-numeric text makes parseFloat throw, which
     * shows the exception message in a long toast, and nothing runs.
     */
    public void handleAction() {
        final String inputPath = getSelectedPath();

        final String scale = beginEdit.getText().toString().trim();
        final String seconds = endEdit.getText().toString().trim();

        final float scaleInt;
        final float[] secondsInt;
        try {
            scaleInt = Float.parseFloat(scale);
            secondsInt = new float[]{Float.parseFloat(seconds)};
        } catch (NumberFormatException e) {
            UiUtils.showLongToast(e.getMessage());
            return;
        }

        Observable.create((ObservableEmitter<Bundle> emitter) -> exportClip(inputPath, secondsInt, scaleInt, emitter))
                .compose(RxLifecycleUtils.lifecycleTransformer(CutVideoActivity.this))
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> onCutFinished())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle data) {
                        ProgressHandler.showResult(data);
                    }
                });
    }

    /**
     * Both request codes are handled the same way. The activity finishes if no path was chosen or
     * the file does not exist, for example after cancelling the first picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            this.selectedPath = SelectMediaActivity.obtainRs(data);
            onVideoSelected(requestCode);

        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            selectedPath = SelectMediaActivity.obtainRs(data);
            onVideoSelected(requestCode);
        }

        if (selectedPath == null || !new File(selectedPath).exists()) {
            finish();
        }
    }

    /**
     * Only handleButton is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        handleAction();
    }

    /**
     * Without a DemoInfo extra, the activity finishes before bindViews, which would otherwise
     * dereference demoInfo. The picker is opened immediately, and a banner is then shown in
     * bannerLl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_video);

        DemoInfo clazz = (DemoInfo) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (clazz == null) {
            finish();
            return;
        } else {
            this.demoInfo = clazz;
        }

        bindViews();
        findViewById(R.id.selectBtn).performClick();

        ViewGroup bannerLl = findViewById(R.id.bannerLl);
        AdManager ad = new AdManager(this);
        ad.showBanner(bannerLl);
    }

    /**
     * The picker's request code, 101 for audio and 102 for video, is what onActivityResult
     * matches.
     */
    public void selectFile() {
        if (demoInfo.mHintId == R.string.demo_id_cutaudio) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            SelectMediaActivity.selectAudio(CutVideoActivity.this, 101);
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            SelectMediaActivity.selectVideo(CutVideoActivity.this, 102);
        }
    }
}
