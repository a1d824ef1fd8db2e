/*
 * Converts one chosen media file by running a joined media command on it, writing the result under
 * the root output directory with a name derived from the input's file name. The input path comes
 * from the launching intent, or from a file chooser opened with request code 166 when the intent
 * gives none. Once a path is known, the path label is shown and the handle button is enabled.
 * handleAction runs the command inside an Observable, shows a loading dialog while it runs, and
 * passes the result bundle to ProgressHandler for display.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import com.android.approval.file_choose.FileChooserActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.File;

public class Ts2Mp4Activity extends com.qunxun.baselib.base.BaseActivity {
    public static final String KEY = StringDecoder.decode(new byte[]{},
            new byte[]{});


    public View handleButton;

    public String filePath;
    public TextView filePathView;
    public Button selectButton;

    @Override
    public void handleIntent(Intent intent) {
        final String curPath = intent.getStringExtra(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        // An empty or missing extra leaves filePath unchanged, so initView falls back to the file
        // chooser.
        if (!TextUtils.isEmpty(curPath)) {
            filePath = curPath;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cut_video;
    }

    @Override
    public void initView() {
        // With no path yet, a toast is shown and the chooser opens; its answer arrives in
        // onActivityResult under request code 166.
        if (TextUtils.isEmpty(filePath)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            FileUtils.openSimpleFileChooser(this, 166);
        } else {
            // A path supplied by the intent starts processing at once, with no button press; a
            // path from the chooser only enables the button.
            filePathView.setVisibility(View.VISIBLE);
            filePathView.setText(StringDecoder.decode(new byte[]{},
                    new byte[]{}) + filePath);
            findViewById(R.id.handleBtn).setEnabled(true);
            handleAction();
        }
    }

    @Override
    public void initData() {
        selectButton = findViewById(R.id.selectBtn);
        filePathView = findViewById(R.id.filePathTv);
        handleButton = findViewById(R.id.handleBtn);
    }

    public void handleAction() {

        // The stream is bound to ActivityEvent.DESTROY, so it is dropped when the activity is
        // destroyed. doOnSubscribe shows the loading dialog and doFinally hides it on success,
        // error or disposal. Errors become a long toast of the throwable's message.
        Observable.create((ObservableOnSubscribe<Bundle>) emitter -> {

            final String saveName = filePath;

            final Bundle parameters = new Bundle();
            parameters.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), saveName);
            // Progress reporting is given the emitter, the bundle and the input's duration in
            // milliseconds before the command starts, so it covers the whole run.
            ProgressHandler.observeProgress(emitter, parameters, MediaCommandBuilder.getDurationMillisFloat(saveName));

            final String targetFileName = PathUtils.getRootDir();

            String targetPath;
            final File targetFile = new File(saveName);
            String fileName = targetFile.getName();
            // The last three characters are always cut when the lower-cased name ends with the
            // decoded suffix, whatever that suffix's length; e.g. a twelve-character name keeps
            // its first nine characters and then gets the new suffix. A name without that ending
            // keeps all its characters and gets the suffix appended.
            if (fileName.toLowerCase().endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                fileName = fileName.substring(0, fileName.length() - 3) + StringDecoder.decode(new byte[]{}, new byte[]{});
            } else {
                fileName = fileName + StringDecoder.decode(new byte[]{}, new byte[]{});
            }
            targetPath = new File(targetFileName, fileName).getAbsolutePath();

            String[] command = MediaCommandBuilder.buildJoinedCommand(new String[]{saveName}, targetPath);

            // The integer result is available only after the command returns; it and the output
            // path go into the same bundle that already holds the input path, which is emitted
            // once.
            final int result = CommandRunner.execute(command);

            parameters.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
            parameters.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), targetPath);

            emitter.onNext(parameters);
            emitter.onComplete();
        }).compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
        .doFinally(() -> LoadingDialog.dismissDialog())
        .doOnSubscribe(subscriber -> {
            LoadingDialog.showLoading(this);
        })
        .subscribe(bundle -> ProgressHandler.showResult(bundle), throwable -> UiUtils.showLongToast(throwable.getMessage()));

    }

    @Override
    public void initListener() {
        handleButton.setOnClickListener(this::onHandleClick);
    }

    private void onHandleClick(View view) {
        handleAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled pick, finishes the activity, so backing out of
        // the chooser closes the screen.
        if (requestCode == 166 && resultCode == RESULT_OK) {   //获取文件
            filePath = FileChooserActivity.obtainResult(data).path;
            filePathView.setVisibility(View.VISIBLE);
            filePathView.setText(StringDecoder.decode(new byte[]{},
                    new byte[]{}) + filePath);
            findViewById(R.id.handleBtn).setEnabled(true);
        } else {
        	finish();
        }
    }
}
