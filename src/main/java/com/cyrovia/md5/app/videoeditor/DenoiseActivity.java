/*
 * Reuses CutVideoActivity's selection flow but runs a denoise command on the whole selected file
 * instead of trimming it. The showDuration override only enables the action button, so no time
 * range is shown or prefilled. The handleAction override ignores the begin and end fields. Because
 * handleAction is overridden, the inherited quick-cut button also starts a denoise run.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.LoadingDialog;

import android.os.Bundle;

import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * 视频去噪
 */
public class DenoiseActivity extends CutVideoActivity {
    public static final String TAG2 = StringDecoder.decode(new byte[]{},
            new byte[]{});

    /**
     * Follows the same bundle pattern as the parent: progress is attached to the bundle first,
     * then the paths and return code are added and emitted once.
     */
    private void denoiseVideo(ObservableEmitter<Bundle> emitter) throws Exception {
        final String inputPath = getSelectedPath();
        Bundle b = new Bundle();
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPath);
        long duration = MediaCommandBuilder.getDurationMillisFloat(inputPath);
        ProgressHandler.observeProgress(emitter, b, duration);

        outputPath = PathUtils.newVideoPath();
        int ret = CommandRunner.run(MediaCommandBuilder.buildDenoiseCommand(inputPath, outputPath));
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPath);
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        b.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), ret);
        emitter.onNext(b);
        emitter.onComplete();
    }

    /**
     * The parent's showLoading is private, so this is a separate method with this activity's own
     * message.
     */
    private void showLoading(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(DenoiseActivity.this,
                StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    /**
     * Does not call the parent method, so the time row stays hidden and the end field is not
     * filled.
     */
    @Override
    public void showDuration(int requestCode, String filePath) {
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    /**
     * Bound to the DESTROY event. doFinally only dismisses the dialog; quickCut is never read on
     * this path.
     */
    @Override
    public void handleAction() {
        Observable.create((ObservableEmitter<Bundle> emitter) -> denoiseVideo(emitter))
                .compose(RxLifecycleUtils.activityEventTransformer(DenoiseActivity.this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle data) {
                        ProgressHandler.showResult(data);
                    }
                });
    }
}
