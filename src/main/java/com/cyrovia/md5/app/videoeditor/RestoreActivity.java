/*
 * Extends CutVideoActivity with a seek bar that sets a factor from 1.0 to 10.0, then runs a media
 * command with that factor on the selected file. The overridden showDuration calls setupSeekBar,
 * which shows the bar at 20 and enables the action button. Each user move clamps the value,
 * refreshes the size estimate through updateInfo and relabels the button. handleAction reads the
 * bar once and runs restoreVideo inside an Observable with a loading dialog, handing the filled
 * Bundle to ProgressHandler.showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.AssetInstaller;
import app.util2.UiUtils;
import app.util.DisplayUtils;
import app.util2.FileUtils;
import app.util2.LoadingDialog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import app.lifecycle.RxLifecycleUtils;

import java.io.File;

public class RestoreActivity extends CutVideoActivity {
    public static final String ARG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    public TextView infoText;
    public SeekBar seekBar;

    private void showCutError(Disposable s) throws Exception {
        LoadingDialog.showLoading(this);
    }
    public static void applyProgress(RestoreActivity activity, int progress) {
        activity.updateInfo(progress);
    }
    /**
     * progress is the seek bar value read in handleAction, from 10 to 100; dividing by 10 gives
     * the factor, so 20 becomes 2.0. observeProgress is called with the emitter, the Bundle and
     * the file duration before the command starts. The output path and command result are then
     * added to the same Bundle, which is emitted once.
     */
    private void restoreVideo(Bundle b,int progress, ObservableEmitter<Bundle> e) throws Exception {
        String selectedPath = getSelectedPath();
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedPath);
        ProgressHandler.observeProgress(e, b, MediaCommandBuilder.getDurationMillisFloat(selectedPath));

        String outPath = PathUtils.newOutputPath();
        float  speed = progress / 10.0f;
        String[] cmdLine = MediaCommandBuilder.buildPartialDurationCommand(selectedPath, outPath, speed);
        int result = CommandRunner.execute(cmdLine);

        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outPath);
        b.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        e.onNext(b);
        e.onComplete();
    }

    @Override
    public void showDuration(int mineSec, String message) {
        setupSeekBar();
        findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);
    }

    @Override
    public void handleAction() {
        int progress = seekBar.getProgress();
        final Bundle b = new Bundle();
        // A new Bundle is created for each run. The lifecycle transformer stops the stream on
        // DESTROY, and doFinally then dismisses the dialog shown in doOnSubscribe. A failure is
        // shown as a long toast of its message.
        Observable.<Bundle>create(e -> restoreVideo(b,progress,e)).compose(RxLifecycleUtils.<Bundle>activityEventTransformer(this, ActivityEvent.DESTROY))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .doOnSubscribe(s -> showCutError(s))
                .subscribe(result -> ProgressHandler.showResult(result), throwable -> UiUtils.showLongToast(throwable.getMessage()));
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Shows the original size and an estimated output size, computed as original length times
     * progress / 10: a 1,000,000-byte file at 20 gives 2,000,000 bytes. The info TextView is built
     * and appended to the root layout only on the first call and is reused afterwards.
     */
    public final void updateInfo(int progress) {
        String oldPath = getSelectedPath();
        if (infoText == null) {
            LinearLayout root = findViewById(R.id.root);
            infoText = new TextView(this);
            // Unit 2 is scaled pixels and gravity 17 is centred; the -1 and -2 below are
            // match-parent width and wrap-content height.
            infoText.setTextSize(2, 13.0f);
            infoText.setTextColor(-7829368);
            infoText.setGravity(17);
            infoText.setPadding(0, DisplayUtils.dpToPx(APP.context, 8.0f), 0, 0);
            root.addView(infoText, -1, -2);
        }
        File oldFile = new File(oldPath);
        String oldSize = FileUtils.formatFileSize(oldFile.length());
        String newSize = FileUtils.formatFileSize((long) (((oldFile.length() * 1.0f) * ((float) progress)) / 10.0f));
        infoText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + oldSize + StringDecoder.decode(new byte[]{}, new byte[]{}) + newSize);
    }

    public final void setupSeekBar() {
        // The size text is filled for 20 before the bar is shown, so the estimate matches the
        // bar's starting position.
        updateInfo(20);
        this.seekBar = findViewById(R.id.seekBar);
        this.seekBar.setVisibility(View.VISIBLE);
        this.seekBar.setProgress(20);
        this.seekBar.setMax(100);
        final Button button = findViewById(R.id.handleBtn);
        button.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        button.setEnabled(true);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean bl) {
                // Only user drags are handled. Values are held between 10 and 100, so 5 becomes
                // 10. The setProgress call here re-enters this listener with fromUser false, so it
                // does not loop. The button label shows the integer factor, so 35 gives 3.
                if (bl) {
                    if (progress < 10) {
                        progress = 10;
                    } else if (progress >= 100) {
                        progress = 100;
                    }
                    seekBar.setProgress(progress);
                    applyProgress(RestoreActivity.this, progress);
                    int speed = progress / 10;
                    button.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + speed + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
