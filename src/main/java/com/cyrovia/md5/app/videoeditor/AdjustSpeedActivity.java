/*
 * Changes the playback speed of a selected file with FFmpeg, using a SeekBar whose progress
 * divided by 10 is the speed factor. showDuration calls initSeekBar once the file's duration is
 * known; the bar starts at 10, the button is enabled, and the chosen speed is appended to the
 * button label as the user drags. handleAction rejects progress 10 with a toast and otherwise runs
 * changeSpeed inside an Observable bound until DESTROY. A loading dialog is shown on subscribe and
 * dismissed in doFinally, and then the result Bundle or the error message is shown.
 */
package com.cyrovia.md5.app.videoeditor;

import com.arthenica.mobileffmpeg.FFmpeg;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class AdjustSpeedActivity extends CutVideoActivity {

    /**
     * Assigned in initSeekBar, which also enables the button that triggers handleAction, where
     * this field is read.
     */
    public SeekBar seekBar;

    public String outputPath3 = null;

    @Override
    public void handleAction() {
        final int position = seekBar.getProgress();
        // Progress 10 is a factor of 1.0, which would leave the speed unchanged, so no FFmpeg job
        // runs.
        if (position == 10) {
            UiUtils.showToast(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // The path is read on the calling thread before subscribing and handed to changeSpeed.
        final String filePath = getSelectedPath();

        Observable.create(new ObservableOnSubscribe<Bundle>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                        changeSpeed(filePath, position, emitter);
                    }
                }).compose(RxLifecycleUtils.bindUntilActivityEvent(AdjustSpeedActivity.this, ActivityEvent.DESTROY))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showSaveResult(disposable);
                    }
                }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                LoadingDialog.dismissDialog();
            }
        }).subscribe(new Consumer<Bundle>() {
            @Override
            public void accept(Bundle result) throws Exception {
                ProgressHandler.showResult(result);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                UiUtils.showLongToast(throwable.getMessage());
            }
        });
    }

    @Override
    public void showDuration(int videoDuration, String durationText) {
        initSeekBar();
        findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);
    }

    public final void initSeekBar() {
        seekBar = findViewById(R.id.seekBar);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setProgress(10);
        final Button button = findViewById(R.id.handleBtn);
        button.setEnabled(true);
        // The label is captured once, before any change, so each update appends the speed to the
        // original text instead of stacking onto the previous suffix.
        final String buttonText = button.getText().toString();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calls to setProgress from code report fromUser as false, so neither the initial
                // setProgress(10) nor the clamp below re-enters this branch.
                if (fromUser) {
                    // speeds below half are not allowed
                    if (progress < 5) {
                        seekBar.setProgress(5);
                        // The local value is clamped as well, so the label matches the bar:
                        // dragging to 3 shows 0.5.
                        progress = 5;
                    }
                    // For example, progress 15 gives 1.5 and progress 5 gives 0.5.
                    float speed = progress / 10F;
                    button.setText(buttonText + StringDecoder.decode(new byte[]{}, new byte[]{}) + speed + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void changeSpeed(String filePath, int position, ObservableEmitter<Bundle> emitter) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), filePath);
        ProgressHandler.observeProgress(emitter, bundle, MediaCommandBuilder.getDurationMillisFloat(filePath));

        outputPath3 = PathUtils.newOutputPath();
        // Uses the same division as the label, so progress 5 passes 0.5f to buildTempoCommand. The
        // lower limit of 5 applies only through user drags.
        float times = position / 10F;
        // FFmpeg.execute blocks until the command ends, and its exit code is stored rather than
        // thrown.
        int result = FFmpeg.execute(MediaCommandBuilder.buildTempoCommand(filePath, outputPath3, times));
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath3);
        emitter.onNext(bundle);
        emitter.onComplete();
    }

    /**
     * Called from doOnSubscribe before changeSpeed starts; doFinally in handleAction dismisses the
     * dialog.
     */
    private void showSaveResult(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


    public static final String decodedKey = StringDecoder.decode(new byte[]{}, new byte[]{});
}
