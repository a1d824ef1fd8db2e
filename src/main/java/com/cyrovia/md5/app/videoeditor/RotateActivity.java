/*
 * Runs one of four media commands on the file selected through CutVideoActivity, chosen by a
 * string extra of the launching intent, and passes the outcome to ProgressHandler.showResult.
 * handleAction wraps rotateVideo in an Observable that shows a labelled loading dialog on
 * subscribe and dismisses it when the stream ends or the activity is destroyed.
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

public class RotateActivity extends CutVideoActivity {
    public static final String ARG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Output path of the latest run; it is replaced on each call to rotateVideo.
     */
    public String rotatedPath = null;

    /**
     * Reads the type extra and starts observeProgress with the emitter, a new Bundle and the file
     * duration. It then builds the command for the matched type, runs it and emits the Bundle with
     * the source path, output path and result.
     */
    private void rotateVideo(ObservableEmitter<Bundle> emitter) throws Exception {
        Bundle b = new Bundle();
        String selectedPath = getSelectedPath();
        String type = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ProgressHandler.observeProgress(emitter, b, MediaCommandBuilder.getDurationMillisFloat(selectedPath));

        rotatedPath = PathUtils.newOutputPath();
        int c = -1;
        // The hash only narrows the choice, and the equals check confirms it, since different
        // strings can share a hash code. A type that matches none of the four keeps c at -1.
        switch (type.hashCode()) {
            case -743307346:
                if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    c = 2;
                    break;
                }
                break;
            case -743307332:
                if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    c = 3;
                    break;
                }
                break;
            case -427636334:
                if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    c = 0;
                    break;
                }
                break;
            case -427636320:
                if (type.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    c = 1;
                    break;
                }
                break;
        }
        // c values 0 to 3 map onto the four builders, and each builder gets the same source and
        // output paths.
        String[] cmdLine = null;
        if (c == 0) {
            cmdLine = MediaCommandBuilder.buildAudioExtractCommand(selectedPath, rotatedPath);
        } else if (c == 1) {
            cmdLine = MediaCommandBuilder.buildAudioMixCommand(selectedPath, rotatedPath);
        } else if (c == 2) {
            cmdLine = MediaCommandBuilder.buildAudioTrimCommand(selectedPath, rotatedPath);
        } else if (c == 3) {
            cmdLine = MediaCommandBuilder.buildAudioFadeCommand(selectedPath, rotatedPath);
        }
        int result = CommandRunner.execute(cmdLine);

        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedPath);
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), rotatedPath);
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

    /**
     * 根据type确定操作类型并进行相应的操作
     */
    @Override
    public void handleAction() {
        Observable.<Bundle>create(e -> rotateVideo(e))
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
