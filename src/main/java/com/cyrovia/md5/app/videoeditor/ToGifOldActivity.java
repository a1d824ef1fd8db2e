/*
 * Converts a picked video with FFmpeg behind a loading dialog. initView opens the video picker
 * right away (request 102); any result other than a successful 102 closes the activity. A
 * successful pick stores filePath, shows it and enables the handle button. Clicking runs
 * extractFrames inside an Observable bound to the activity's lifecycle. The bundle carries the
 * input path, the FFmpeg return code and the temporary output path, and is emitted once to
 * ProgressHandler.showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import com.arthenica.mobileffmpeg.FFmpeg;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.UiUtils;
import app.util2.LoadingDialog;
import app.lifecycle.RxLifecycleUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.qunxun.baselib.base.BaseActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class ToGifOldActivity extends BaseActivity {
    public static final String MESSAGE = StringDecoder.decrypt(new byte[]{}, new byte[]{});

    public EditText frameEditText;
    public TextView filePathView;
    public View handleButton;

    public float progress;
    public String filePath;
    public int frameCount = 3;

    @Override
    public int getLayoutId() {
        return R.layout.activity_to_gif_old;
    }

    @Override
    public void initData() {
        frameEditText = findViewById(R.id.frameEt);
        filePathView = findViewById(R.id.filePathTv);
        handleButton = findViewById(R.id.handleBtn);
    }

    @Override
    public void initView() {
        UiUtils.showLongToast(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
        SelectMediaActivity.selectVideo(this, 102);
    }

    @Override
    public void initListener() {
        handleButton.setOnClickListener(this::onHandleClick);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The else branch also catches other request codes and cancelled picks, so the screen
        // never stays open without a video.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            filePath = SelectMediaActivity.obtainRs(data);
            filePathView.setVisibility(View.VISIBLE);
            filePathView.setText(StringDecoder.decrypt(new byte[]{}, new byte[]{}) + filePath);
            progress = 1;
            findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);
            findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
            findViewById(R.id.handleBtn).setEnabled(true);
        } else {
            finish();
        }
    }

    private void onHandleClick(View view) {
        handleAction();
    }

    public void handleAction() {
        String frameString = frameEditText.getText().toString();
        // Only a non-empty all-digit entry replaces the default of 3; a digit string too large for
        // an int makes Integer.valueOf throw here, before any work starts.
        if (!TextUtils.isEmpty(frameString) && TextUtils.isDigitsOnly(frameString)) {
            frameCount = Integer.valueOf(frameString);
        }
        Bundle bundle = new Bundle();
        // The emitter is disposed on DESTROY; doOnSubscribe shows the loading dialog, and
        // doFinally hides it on completion, error or disposal, while errors surface as a toast of
        // their message.
        Observable.<Bundle>create(
                e -> extractFrames(bundle, e)
        ).compose(
                RxLifecycleUtils.activityEventTransformer(
                        this, ActivityEvent.DESTROY
                )
        ).doFinally(
                () -> LoadingDialog.dismissDialog()
        ).doOnSubscribe(
                this::showLoading
        ).subscribe(
                ProgressHandler::showResult,
                throwable -> UiUtils.showLongToast(throwable.getMessage())
        );
    }

    /**
     * Progress observation is registered before FFmpeg.execute, which blocks until the command
     * ends and returns its exit code. Only after that are the code and output path stored and the
     * bundle emitted once, followed by completion.
     */
    private void extractFrames(Bundle result, ObservableEmitter e) throws Exception {
        String parent = filePath;
        String tempFilePath = PathUtils.newTempPath();
        result.putString(StringDecoder.decrypt(new byte[]{}, new byte[]{}), parent);
        long totalDuration = MediaCommandBuilder.getDurationMillisFloat(parent);
        ProgressHandler.observeProgress(e, result, totalDuration);
        // Converts the whole clip, from 0 to the duration truncated to an int, into a fresh
        // temporary path.
        int code = FFmpeg.execute(MediaCommandBuilder.buildResizeCommand(parent, 0,
                (int) totalDuration, tempFilePath));
        result.putInt(StringDecoder.decrypt(new byte[]{}, new byte[]{}), code);
        result.putString(StringDecoder.decrypt(new byte[]{}, new byte[]{})
                , tempFilePath);
        e.onNext(result);
        e.onComplete();
    }

    /**
     * The Disposable parameter is unused; it is there so the method fits doOnSubscribe.
     */
    private void showLoading(Disposable v) throws Exception {
        LoadingDialog.showLoading(this);
    }

}
