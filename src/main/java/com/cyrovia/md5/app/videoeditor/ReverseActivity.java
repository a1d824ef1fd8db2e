/*
 * Runs one media command on the file selected through CutVideoActivity and passes the outcome to
 * ProgressHandler.showResult. handleAction wraps reverseVideo in an Observable that shows a
 * labelled loading dialog on subscribe and dismisses it when the stream ends or the activity is
 * destroyed. showDuration only enables the action button.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.LoadingDialog;

import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;

public class ReverseActivity extends CutVideoActivity {
    public static final String ARG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Writes a new output path into the inherited outputPath field, runs the command, and emits
     * one Bundle holding the source path, output path and command result. observeProgress receives
     * that Bundle and the emitter before the command starts.
     */
    private void reverseVideo(ObservableEmitter<Bundle> emitter) throws Exception {
        String selectedPath = getSelectedPath();
        final Bundle b = new Bundle();
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedPath);
        ProgressHandler.observeProgress(emitter, b, MediaCommandBuilder.getDurationMillisFloat(selectedPath));

        outputPath = PathUtils.newOutputPath();
        String[] cmdLine = MediaCommandBuilder.buildAudioEncodeCommand(selectedPath, outputPath);
        int result = CommandRunner.execute(cmdLine);

        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedPath);
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        b.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        emitter.onNext(b);
        emitter.onComplete();
    }

    private void showLoading(Disposable s) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void showDuration(int countSecond, String message) {
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    @Override
    public void handleAction() {
        Observable.<Bundle>create(e -> reverseVideo(e))
                .compose(RxLifecycleUtils.<Bundle>activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(s -> showLoading(s))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribeWith(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle b) {
                        ProgressHandler.showResult(b);
                    }
                });
    }
}
