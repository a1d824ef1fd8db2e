/*
 * Starts a screen recording from a button and reports the saved file when the user comes back. The
 * start button asks ScreenRecorder for capture permission, and the grant arrives in
 * onActivityResult. There the projection result is handed over, the recorder is set up, its
 * MediaRecorder is started 200 ms later, and an activity with a decoded action and category is
 * opened. When this activity restarts, the recording is stopped. showResultDialog then offers to
 * play the file, or showFailedDialog reports a missing or tiny file. When selfCb is checked, this
 * activity and any EnterRecordActivity are finished straight after recording starts.
 */
package com.cyrovia.md5.record;

import app.activity.ActivityStack;
import app.mvp.BasePresenter;
import app.StringDecoder;
import app.jaldeza.ScreenRecorder;
import app.files.PlayerLauncher;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;

import java.io.File;

public class RecordScreenActivity extends BaseMvpActivity {
    public CheckBox audioCheckBox;
    public Handler handler;
    public ScreenRecorder recorder;
    public CheckBox selfCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_screen;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; this screen talks to the ScreenRecorder singleton directly.
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void initView() {
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.audioCheckBox = findViewById(R.id.audioCb);
        this.selfCheckBox = findViewById(R.id.selfCb);
    }

    @Override
    public void initData() {
        // The shared singleton, so other screens calling getInstance see the same recording state.
        this.recorder = ScreenRecorder.getInstance();
        this.handler = new Handler();
    }

    @Override
    public void initListener() {
        findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                RecordScreenActivity.this.onStartClick(view);
            }
        });
    }

    private void onStartClick(View v) {
        // The permission screen's answer comes back through onActivityResult with
        // ScreenRecorder.REQUEST_CODE.
        this.recorder.requestCapturePermission(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScreenRecorder.REQUEST_CODE && resultCode == RESULT_OK) {
            // Must come before startRecording, which runs on the projection granted here.
            this.recorder.setProjectionResult(resultCode, data);
            this.recorder.startRecording(this, this.audioCheckBox.isChecked(), new Handler());
            // MediaRecorder.start runs 200 ms later on the activity's handler, not inside this
            // callback.
            this.handler.postDelayed(new Runnable() {
                public final void run() {
                    RecordScreenActivity.this.startRecording();
                }
            }, 200);
            // With selfCb checked, the recording outlives this screen: the activity and any
            // EnterRecordActivity instances are closed, so onRestart never runs here.
            if (this.selfCheckBox.isChecked()) {
                ActivityStack.getInstance().finishActivitiesOfClass(EnterRecordActivity.class);
                finish();
            }
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.addCategory(StringDecoder.decode(new byte[]{}, new byte[]{}));
            startActivity(intent);
        }
    }

    private void startRecording() {
        this.recorder.getMediaRecorder().start();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // With selfCb unchecked, the return to this screen is the stop signal.
        if (!this.selfCheckBox.isChecked()) {
            ScreenRecorder.getInstance().stopRecording();
        }
        showResultDialog();
    }

    public final void showResultDialog() {
        // showResultDialog works from the File returned by this stopRecording call.
        final File file = this.recorder.stopRecording();
        // A missing file or one under 100 bytes counts as a failed recording.
        if (file == null || !file.exists() || file.length() < 100) {
            showFailedDialog();
            return;
        }
        // Adds the file to the media store so gallery apps can list it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + file.getAbsolutePath() + StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // Plays the file and then closes this screen. The negative button only closes it.
                PlayerLauncher.playUrl(RecordScreenActivity.this, file.getName(), file.getAbsolutePath());
                RecordScreenActivity.this.finish();
            }
        }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                RecordScreenActivity.this.finishOnClick(dialogInterface, i);
            }
        }).show();
    }

    private void finishOnClick(DialogInterface dialog, int which) {
        finish();
    }

    public final void showFailedDialog() {
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                RecordScreenActivity.this.cancelAndFinish(dialogInterface, i);
            }
        }).show();
    }

    private void cancelAndFinish(DialogInterface dialog, int which) {
        // Sends result code 0 (RESULT_CANCELED) to any caller.
        setResult(0);
        finish();
    }
}
