/*
 * Converts a chosen audio file with FFmpeg, reusing the CutVideoActivity screen and overriding its
 * action, duration display and file picker. handleAction wraps convertAudio in an Observable tied
 * to the lifecycle. convertAudio stores the input path, starts progress reporting, runs FFmpeg to
 * completion and emits one Bundle holding the output path and exit code. doOnSubscribe shows a
 * loading dialog, doFinally dismisses it on completion, error or disposal, and afterwards the
 * result or the error message is shown.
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

public class AacToMp3Activity extends CutVideoActivity {

    @Override
    public void handleAction() {
        // One Bundle is created per action and shared by the progress observer and the emitted
        // result, so both see the same entries.
        final Bundle bundle = new Bundle();
        Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                convertAudio(bundle, emitter);
            }
        }).compose(RxLifecycleUtils.bindToLifecycle(AacToMp3Activity.this))
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        LoadingDialog.dismissDialog();
                    }
                }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                onSubscribeProgress(disposable);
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

    private void convertAudio(Bundle bundle, ObservableEmitter<Bundle> emitter) throws Exception {
        String inputFile = getSelectedPath();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputFile);
        // Progress observation is set up before FFmpeg.execute, which blocks until the command
        // ends, so it covers the whole run.
        ProgressHandler.observeProgress(emitter, bundle, MediaCommandBuilder.getDurationMillisFloat(inputFile));

        String outputFile = PathUtils.newImagePath();
        // The exit code is stored rather than thrown, so a failed conversion still reaches onNext
        // and showResult; only exceptions reach the error consumer.
        int result = FFmpeg.execute(MediaCommandBuilder.buildMp4Command(inputFile, outputFile));
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputFile);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        emitter.onNext(bundle);
        emitter.onComplete();
    }

    @Override
    public void showDuration(int audioDuration, String durationText) {
        // Reveals the path view and enables the action button once a file's duration has been
        // reported.
        findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);
        findViewById(R.id.handleBtn).setEnabled(true);
    }


    @Override
    public void selectFile() {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 101 is the request code passed to the picker for this selection.
        SelectMediaActivity.selectAudio(this, 101, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Runs from doOnSubscribe, before convertAudio starts, so the loading dialog is visible for
     * the whole conversion.
     */
    private void onSubscribeProgress(Disposable disposable) throws Exception {
        LoadingDialog.showLoading(this);
    }

    /**
     * Computed once, when the class is loaded.
     */
    public static final String decodedKey = StringDecoder.decode(new byte[]{}, new byte[]{});
}
