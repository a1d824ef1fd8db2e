/*
 * Processes a picked audio file by running a command through CommandRunner, using the selection
 * and display flow of CutVideoActivity. selectFile opens the audio picker with request 401.
 * onActivityResult stores the path and calls onVideoSelected, and it closes the activity when no
 * existing file is selected. handleAction runs convertToAac on an Rx stream that shows a loading
 * dialog while it runs and passes the result Bundle to ProgressHandler.showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.MediaFileHelper;
import app.media.ffmpeg.ProgressHandler;
import app.util2.LoadingDialog;
import app.util2.UiUtils;
import app.lifecycle.RxLifecycleUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

import java.io.File;

public class Mp3ToAacActivity extends CutVideoActivity {

    public static final String EXTRA_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public void showDuration(int duration, String durationStr) {
        // Both arguments are ignored; it only reveals the path label and enables the action
        // button.
        findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    @Override
    public void handleAction() {
        final Bundle extras = new Bundle();
        // The Bundle is created here and filled inside convertToAac, so one instance carries the
        // input path, output path and return code to showResult.
        Observable.<Bundle>create(emitter -> convertToAac(extras, emitter))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doFinally(() -> {
                    LoadingDialog.dismissDialog();
                })
                .doOnSubscribe(subscriber -> {
                    showCutError(subscriber);
                })
                .subscribe(result -> ProgressHandler.showResult(result), throwable -> UiUtils.showLongToast(throwable.getMessage()));
    }

    private void convertToAac(Bundle extras, ObservableEmitter<Bundle> emitter) throws Exception {
        String filePath = getSelectedPath();
        extras.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), filePath);
        float durationMs = MediaCommandBuilder.getDurationMillisFloat(filePath);
        // Progress observation starts before the command, with the duration truncated to whole
        // milliseconds, e.g. 3500.7 becomes 3500.
        ProgressHandler.observeProgress(emitter, extras, (long) durationMs);
        String outPutPath = MediaFileHelper.createMovieFile(StringDecoder.decode(new byte[]{}, new byte[]{})).getAbsolutePath();
        String[] command = MediaCommandBuilder.buildGifCommand(filePath, outPutPath);
        int rc = CommandRunner.execute(command);
        extras.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outPutPath);
        // The return code is stored without a check here, so a non-zero code still reaches onNext
        // and showResult decides what to show.
        extras.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), rc);
        emitter.onNext(extras);
        emitter.onComplete();
    }

    private void showCutError(Disposable subscriber) throws Exception {
        // Runs from doOnSubscribe, so the dialog appears before convertToAac starts; doFinally
        // hides it on completion, error or disposal.
        LoadingDialog.showLoading(this);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 401 && resultCode == RESULT_OK) {
            selectedPath = SelectMediaActivity.obtainRs(data);
            onVideoSelected(requestCode);
        }

        // This runs for every result, so a cancelled pick with no earlier selection, or a path
        // whose file is gone, closes the activity.
        if (selectedPath == null || !(new File(selectedPath)).exists())
            finish();
    }

    @Override
    public void selectFile() {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        SelectMediaActivity.selectAudio(this, 401, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
