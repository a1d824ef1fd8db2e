/*
 * Lets the user pick a video and an audio source, then runs a media command that combines them
 * into a new file and opens a result screen for it. Picks arrive in onActivityResult under request
 * codes 101 and 102 and fill audioPath and videoPath. startReplace checks both paths, packs them
 * into a Bundle and runs replaceAudio inside an Observable that shows a loading dialog on
 * subscribe and dismisses it when the stream ends. handleResult then reads the emitted value and
 * that same Bundle. When launched without a DemoInfo extra, both paths come from intent extras and
 * the run starts straight from onCreate.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.cache.AssetInstaller;
import app.util2.UiUtils;
import app.util2.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import app.lifecycle.RxLifecycleUtils;

public class ReplaceAudioActivity extends BaseActivity implements View.OnClickListener {
    public static final String ARG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    public TextView audioText;
    public DemoInfo demoInfo;
    public View replaceButton;
    public TextView videoText;
    public String audioPath;
    public String videoPath;
    /**
     * Last view passed to onClick; it is set before the switch so openResult has a source view
     * when starting the result screen.
     */
    public View clickedView;

    /**
     * Runs on subscription. It builds a fresh output path, runs the command and takes its int
     * result, then adds the output path and result to the Bundle that handleResult later reads,
     * before emitting and completing.
     */
    private void replaceAudio(Bundle b, ObservableEmitter<Integer> e) throws Exception {
        String outPath = PathUtils.newOutputPath();
        String[] cmdLine = MediaCommandBuilder.buildFullClipCommand(videoPath, audioPath, outPath);
        int result = CommandRunner.execute(cmdLine);

        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outPath);
        b.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        // 100 tells handleResult that the command has finished
        e.onNext(100);
        e.onComplete();
    }

    private void showLoading(Disposable s) throws Exception {
        LoadingDialog.showLoading(this);
    }

    /**
     * On 100, the Bundle filled by replaceAudio decides the outcome: if it holds a string under
     * the checked key, the whole Bundle goes to the result screen; otherwise a toast appears. Any
     * other value is placed between two strings as the loading dialog message.
     */
    private void handleResult(Bundle b, Integer menuItemId) throws Exception {
        if (menuItemId == 100) {
            if (b != null && b.getString(StringDecoder.decode(new byte[]{}, new byte[]{})) != null) {
                openResult(b);
            } else {
                UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else {
            LoadingDialog.getProgressDialog().setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + menuItemId + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public final void openResult(Bundle b) {
        Intent i = new Intent(this, EditorResultActivity.class);
        i.putExtras(b);
        UiUtils.startIntent(this, clickedView, i);
    }


    /**
     * 替换为指定视频中包含的音频
     */
    public final void startReplace() {
        // Both paths must be non-empty. For example, with only a video picked, the toast is shown
        // and nothing runs.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(audioPath)) {
            UiUtils.showToast(APP.context,
                    StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        final Bundle b = new Bundle();
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), videoPath);
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), audioPath);

        // The lifecycle transformer ends the stream on DESTROY, and doFinally then dismisses the
        // dialog whether the run completed, failed or was cut off. Errors, including exceptions
        // thrown inside replaceAudio, become a long toast carrying the exception message.
        Observable.<Integer>create(e -> replaceAudio(b,e))
                .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(subscriber -> showLoading(subscriber)).doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(i -> handleResult(b,i), e -> UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + e.getMessage()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 carries an audio pick and 102 a video pick; other request codes and cancelled picks
        // leave both paths untouched.
        if ((requestCode == 101 || requestCode == 102) && resultCode == RESULT_OK) {
            String path = SelectMediaActivity.obtainRs(data);
            if (requestCode == 101) {
                audioPath = path;
                audioText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + audioPath);
            } else {
                videoPath = path;
                videoText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + videoPath);
            }
            // The replace button becomes visible only once both paths are set, whichever was
            // picked first.
            if (!TextUtils.isEmpty(audioPath) && !TextUtils.isEmpty(videoPath)) {
                replaceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        clickedView = v;
        switch (v.getId()) {
            case R.id.replaceAudioBtn:
                startReplace();
                break;
            case R.id.selectAudio:
                SelectMediaActivity.selectAudio(this, 101);
                break;
            // Uses the video picker with the audio request code, so the chosen video file is
            // stored as audioPath and later handed to the command as the audio input.
            case R.id.selectAudioFromVideo:
                SelectMediaActivity.selectVideo(this, 101);
                break;
            case R.id.selectVideo:
                SelectMediaActivity.selectVideo(this, 102);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        findViewById(R.id.selectVideo).setOnClickListener(this);
        findViewById(R.id.selectAudio).setOnClickListener(this);
        findViewById(R.id.selectAudioFromVideo).setOnClickListener(this);
        replaceButton = findViewById(R.id.replaceAudioBtn);
        replaceButton.setOnClickListener(this);
        videoText = findViewById(R.id.videoEditText);
        audioText = findViewById(R.id.audioEditText);
        demoInfo = (DemoInfo) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Without a DemoInfo extra, the paths come from the intent and the replace starts at once;
        // startReplace shows its toast and returns if either extra is missing.
        if (demoInfo == null) {
            setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
            videoPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            audioPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            startReplace();
            return;
        }
        setTitle(demoInfo.mHintId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_replace_audio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_intro) {

            AlertDialog.Builder b = new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
            new AssetInstaller().addNegativeButton(b, this);
            b.show();
        }
        // The intro dialog is shown without consuming the event; the base result is returned for
        // every item.
        return super.onOptionsItemSelected(item);
    }
}
