/*
 * Overlays a chosen image on a chosen video at user-entered x and y coordinates. The video and the
 * image are picked through SelectMediaActivity under request codes 201 and 101, and once both
 * paths are set the coordinate row and handle button appear. A handle click checks both paths and
 * parses x and y. exportWatermarked then builds a positioned-input command, runs it, and emits a
 * bundle with the input path, result code and output path for ProgressHandler to show. Launching
 * without a DemoInfo extra finishes the activity at once.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class Watermarkctivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public EditText xEditText;
    public EditText yEditText;
    public View selectImgView;
    public TextView filePathView;
    public TextView imagePathView;
    public DemoInfo demoInfo;
    public String filePath;
    public String imagePath;
    public View lastClickedView;
    /**
     * A fresh path is assigned on each export, so this holds the most recent output.
     */
    public String outputPath = null;

    public final void initViews() {
        setTitle(demoInfo.mHintId);
        filePathView = findViewById(R.id.filePathTv);
        imagePathView = findViewById(R.id.imgPathTv);
        xEditText = findViewById(R.id.xEt);
        yEditText = findViewById(R.id.yEt);
        // The handle button is routed through this activity's onClick, while the two select
        // controls use method references.
        findViewById(R.id.handleBtn).setOnClickListener(this);
        findViewById(R.id.selectBtn).setOnClickListener(this::onSelectFileClick);
        selectImgView = findViewById(R.id.selectImg);
        selectImgView.setOnClickListener(this::onSelectImageClick);

    }

    private void onSelectImageClick(View view) {
        selectImage();
    }



    private void onSelectFileClick(View view) {
        selectFile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_watermark);
        demoInfo = (DemoInfo) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // initViews reads demoInfo.mHintId, so the activity closes before any view is wired when
        // the extra is absent.
        if (demoInfo == null){
            finish();
            return;
        }
        initViews();
    }

    public void handleAction() {
        // Both inputs are required; the check happens before the Observable is created, so nothing
        // starts with a missing path.
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(filePath)) {
            UiUtils.showToast(APP.context, StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            return;
        }
        final String xStr = xEditText.getText().toString().trim();
        final String yStr = yEditText.getText().toString().trim();
        final int x;
        final int y;
        // Integer.valueOf rejects empty, non-numeric or out-of-int-range text; e.g. "" or "12a"
        // end here with the exception message shown in a toast. Negative values such as "-5" are
        // accepted and passed on unchanged.
        try {
            x = Integer.valueOf(xStr);
            y = Integer.valueOf(yStr);
        } catch (NumberFormatException e) {
            UiUtils.showLongToast(e.getMessage());
            return;
        }

        Observable.create((ObservableOnSubscribe<Bundle>) emitter -> {
            exportWatermarked(x, y, emitter);
        }).compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(subscriber -> {
                    LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
                })
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        ProgressHandler.showResult(bundle);
                    }
                });

    }

    /**
     * Runs inside the Observable's subscribe callback, so an exception from the duration lookup or
     * the command reaches the observer as an error instead of escaping to the caller.
     */
    private void exportWatermarked(int x, int y, ObservableEmitter<Bundle> emitter) throws Exception {

        //创建 封装数据的bundle  -- > $parameters
        final Bundle parameters = new Bundle();
        //将文件路径放入bundle
        parameters.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), filePath);
        //用ProgressHandler 处理视频处理的时长
        ProgressHandler.observeProgress(emitter, parameters, MediaCommandBuilder.getDurationMillisFloat(filePath));
        //获取保存路径
        outputPath = PathUtils.newOutputPath();
        //构建命令
        final String[] command = MediaCommandBuilder.buildPositionedInputCommand(filePath, outputPath, imagePath, x, y);
        //执行命令
        final int flag = CommandRunner.execute(command);
        //将导出状态放入bundle
        parameters.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), flag);
        // 也将保存路径放入bundle
        parameters.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);

        //将bundle传递进去
        emitter.onNext(parameters);
        emitter.onComplete();
    }

    public final void selectFile() {
        SelectMediaActivity.selectVideo(this, 201);

    }

    public void selectImage() {
        SelectMediaActivity.selectImg(this, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other codes and cancelled picks leave both paths as they were; unlike the chooser in
        // Ts2Mp4Activity, this screen stays open.
        if (requestCode == 201 && resultCode == RESULT_OK) {   //获取文件
            filePath = SelectMediaActivity.obtainRs(data);
            filePathView.setVisibility(View.VISIBLE);
            filePathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + filePath);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            imagePath = SelectMediaActivity.obtainRs(data);
            imagePathView.setVisibility(View.VISIBLE);
            imagePathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + imagePath);
        }

        // This check runs after every result, including cancelled ones, so the controls appear as
        // soon as the second pick succeeds, in either order.
        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(filePath)) {
            findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
            findViewById(R.id.handleBtn).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        lastClickedView = v;
        handleAction();
    }
}
