/*
 * Reuses CutVideoActivity's selection screen and replaces its action with a single command run
 * from the selected path to a newly named output path. The command runs inside an Observable that
 * reports progress through ProgressHandler, shows a loading dialog on subscribe and closes it when
 * the stream ends. The final bundle goes to ProgressHandler.showResult, and errors appear as a
 * toast.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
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
import io.reactivex.disposables.Disposable;

import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class Mp4ToTsActivity extends CutVideoActivity {

    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Ignores position and desc; it only reveals the path view and enables the action button.
     */
    @Override
    public void showDuration(int position, String desc) {
        findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    @Override
    public void handleAction() {
        // doFinally closes the dialog on completion, on error and on disposal at DESTROY alike.
        Observable.create((ObservableEmitter<Bundle> emit) -> convertToTs(emit))
                .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .doOnSubscribe(disposable -> showCutError(disposable))
                .subscribe(bundle -> ProgressHandler.showResult(bundle), throwable -> UiUtils.showLongToast(throwable.getMessage()));
    }

    /**
     * Only shows the loading dialog when the subscription starts.
     */
    private void showCutError(Disposable disposable) throws Exception {
        LoadingDialog.showLoading(this);
    }

    /**
     * A single bundle carries the input path, the exit code and the destination path, and it is
     * emitted once after the command returns. Exceptions thrown here reach the toast handler.
     */
    private void convertToTs(ObservableEmitter<Bundle> emit) throws Exception {
        Bundle args = new Bundle();
        String uri = getSelectedPath();
        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), uri);
        float duration = MediaCommandBuilder.getDurationMillisFloat(uri);
        ProgressHandler.observeProgress(emit, args, (long) duration);
        String dst = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));

        int result = CommandRunner.run(MediaCommandBuilder.buildReverseCommand(uri, dst));
        args.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);

        args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), dst);
        emit.onNext(args);
        emit.onComplete();
    }
}
