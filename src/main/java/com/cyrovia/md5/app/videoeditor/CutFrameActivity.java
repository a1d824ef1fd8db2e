/*
 * Lets the user pick a video, choose a crop rectangle in SelectCutRectActivity, and then crops the
 * video to that rectangle. The flow runs in this order: onCreate clicks the select button, and the
 * picker result (request 102) stores selectedFilePath. openCutRect then reads the video size into
 * videoWidth/videoHeight and starts the rectangle picker (request 131). That result fills the x,
 * y, width and height fields. handleAction checks those fields against the cached size and runs
 * cropFrame inside an Observable. A loading dialog is shown while it runs, and ProgressHandler
 * shows the resulting bundle.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.UiUtils;
import app.util2.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.math.BigDecimal;

/**
 * 裁剪视频画面
 */
public class CutFrameActivity extends BaseActivity {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Set from the request 102 result; onActivityResult finishes the activity whenever this is
     * still empty after any result.
     */
    public String selectedFilePath;

    public TextView filePathView;
    public EditText beginEdit;
    public EditText endEdit;
    public EditText heightEdit;
    public EditText widthEdit;
    public View handleButton;

    public String outputPath = "";

    /**
     * Filled by openCutRect from getVideoSize and used only as the bounds in handleAction, so a
     * crop cannot be validated before a video is opened.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * Progress reporting is attached to the bundle before the crop command runs. The same bundle
     * then gets the input path, output path and the runner's return code, and is emitted exactly
     * once before completing.
     */
    private void cropFrame(int width, int height, int x, int y, ObservableEmitter<Bundle> emitter) throws Exception {
        Bundle b = new Bundle();
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedFilePath);
        long duration = MediaCommandBuilder.getDurationMillisFloat(selectedFilePath);
        // The duration is the total that progress is measured against; the bundle passed here is
        // the same one emitted later.
        ProgressHandler.observeProgress(emitter, b, duration);

        // Each run gets a fresh output path, which is also kept in the field.
        outputPath = PathUtils.newVideoPath();
        int ret = CommandRunner.run(MediaCommandBuilder.buildCropRegionCommand(selectedFilePath, outputPath, width, height, x, y));

        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedFilePath);
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        b.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), ret);
        emitter.onNext(b);
        emitter.onComplete();
    }

    /**
     * The disposable parameter is unused; it exists so the method fits doOnSubscribe.
     */
    private void showLoading(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(CutFrameActivity.this,
                StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

    private void onSelectClick(View v) {
        // 102 is the request code that onActivityResult matches to store the chosen path.
        SelectMediaActivity.selectVideo(CutFrameActivity.this, 102);
    }

    public void onVideoSelected(int requestCode) {
        filePathView.setVisibility(View.VISIBLE);
        filePathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + selectedFilePath);

        // The request code is passed through, but openCutRect always starts the rectangle picker
        // with 131.
        openCutRect(requestCode, selectedFilePath);
    }

    /**
     * Passes the path and the video height and width to the rectangle picker, and caches the size
     * for validation. It also prefills the end field with the duration in seconds, truncated to
     * one decimal place: for example, 12345 ms becomes 12.345 and then "12.3". A duration of 0 or
     * less leaves the field unchanged.
     */
    public void openCutRect(int requestCode, String filePath) {
        Intent i = new Intent(this, SelectCutRectActivity.class);
        i.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                StringDecoder.decode(new byte[]{},
                new byte[]{}));
        i.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), filePath);
        int[] res = MediaCommandBuilder.getVideoSize(filePath);

        videoWidth = res[0];
        videoHeight = res[1];

        i.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), videoHeight);
        i.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), videoWidth);
        startActivityForResult(i, 131);

        final float duration = ((float) MediaCommandBuilder.getDurationMillisFloat(filePath)) / 1000;
        if (duration > 0) {
            BigDecimal bd = new BigDecimal(duration);
            //保留1位小数，舍去多余位：
            String time = "" + bd.setScale(1, BigDecimal.ROUND_DOWN);
            endEdit.setText(time);
        }
    }

    /**
     * Must run before initListener, which uses handleButton.
     */
    public final void bindViews() {
        filePathView = findViewById(R.id.filePathTv);
        beginEdit = findViewById(R.id.beginEt);
        endEdit = findViewById(R.id.endEt);
        heightEdit = findViewById(R.id.heightEt);
        widthEdit = findViewById(R.id.widthEt);
        handleButton = findViewById(R.id.handleBtn);
    }

    /**
     * The begin field is read as x and the end field as y. Text must be a whole number, because
     * Integer.valueOf throws NumberFormatException otherwise, and this method does not catch it.
     */
    public void handleAction(View v) {
        final String scale = beginEdit.getText().toString().trim();
        final String seconds = endEdit.getText().toString().trim();

        final String heightStr = heightEdit.getText().toString().trim();
        final String widthStr = widthEdit.getText().toString().trim();

        if (TextUtils.isEmpty(scale) || TextUtils.isEmpty(seconds)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        }

        if (TextUtils.isEmpty(heightStr) || TextUtils.isEmpty(widthStr)) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        final int x = Integer.valueOf(scale);
        final int y = Integer.valueOf(seconds);
        final int width = Integer.valueOf(widthStr);
        final int height = Integer.valueOf(heightStr);
        // The rectangle must fit inside the frame. For example, with videoWidth 1280, x 1000 and
        // width 300, the sum is 1300, which exceeds 1280, so a toast is shown and nothing runs.
        if (x + width > videoWidth) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        } else if (y + height > videoHeight) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        }

        // The subscription is bound to the DESTROY event, and doFinally dismisses the dialog on
        // completion, error or disposal.
        Observable.create((ObservableEmitter<Bundle> emitter) -> cropFrame(width, height, x, y, emitter))
                .compose(RxLifecycleUtils.activityEventTransformer(CutFrameActivity.this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle data) {
                        ProgressHandler.showResult(data);
                    }
                });
    }

    public final void initListener() {
        findViewById(R.id.selectBtn).setOnClickListener(v -> {
            onSelectClick(v);
        });

        handleButton.setOnClickListener(this::handleAction);
    }

    /**
     * Request 102 stores the path and opens the rectangle picker. A successful 131 result reveals
     * the time row, enables the action button and fills the four fields, with 0 for any missing
     * extra. Any other 131 outcome hides the row. Cancelling the first picker leaves the path
     * empty, so the activity finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            this.selectedFilePath = SelectMediaActivity.obtainRs(data);
            onVideoSelected(requestCode);

        } else if (requestCode == 131) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
                    findViewById(R.id.handleBtn).setEnabled(true);
                    // The first two ints become the x and y fields, in that order.
                    int begin = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
                    beginEdit.setText(begin + "");

                    int end = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
                    endEdit.setText(end + "");

                    int width = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
                    widthEdit.setText(width + "");

                    int height = data.getIntExtra(StringDecoder.decode(new byte[]{},
                            new byte[]{}), 0);
                    heightEdit.setText(height + "");
                }
            } else {
                findViewById(R.id.timeLl).setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(selectedFilePath)) {
            finish();
        }
    }

    /**
     * The time row stays hidden until a rectangle comes back. The performClick opens the video
     * picker immediately, so the screen always starts with a selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_frame);
        findViewById(R.id.timeLl).setVisibility(View.GONE);
        bindViews();
        initListener();

        findViewById(R.id.selectBtn).performClick();
    }
}
