/*
 * Lets the user pick a percentage on a seek bar and runs the command from
 * buildPartialDurationCommand with that fraction of the selected file. showDuration calls
 * initControls, which sets the bar to 20 and shows an estimated result size through refreshSize;
 * each user drag clamps the value to 1..99 and updates the estimate and the button label.
 * handleAction reads the bar once and runs compressVideo inside Observable.create, which wires up
 * progress reporting, runs the command and emits the filled bundle for ProgressHandler.showResult.
 * The chain is disposed when the activity reaches DESTROY.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.AssetInstaller;
import app.util.DisplayUtils;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;

import app.lifecycle.RxLifecycleUtils;

public class CompressActivity extends CutVideoActivity {
    public static final String TAG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Assigned in initControls; handleAction reads it, so the action needs showDuration to have
     * run first.
     */
    public SeekBar seekBar;
    /**
     * Built lazily by the first refreshSize call and appended to the root layout.
     */
    public TextView sizeTv;

    /**
     * doOnSubscribe hook; ignores the Disposable and shows a plain loading dialog.
     */
    private void showCutError(Disposable throwable) throws Exception {

        LoadingDialog.showLoading(CompressActivity.this);
    }

    /**
     * Static bridge the anonymous seek-bar listener uses to reach refreshSize.
     */
    public static void updateSize(CompressActivity p, int i) {
        p.refreshSize(i);
    }

    /**
     * Must be given the emitter from handleAction's Observable.create; it fills the bundle that
     * handleAction later shows.
     */
    private void compressVideo(Bundle bundle, int progress, ObservableEmitter emitter) throws Exception {
        String value = getSelectedPath();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), value);

        // Progress observation is set up before the command runs, with the source file's duration
        // as the total.
        ProgressHandler.observeProgress(emitter, bundle, MediaCommandBuilder.getDurationMillisFloat(value));

        String outputPath = PathUtils.newOutputPath();
        // The percentage becomes a fraction, e.g. 20 → 0.2f.
        String[] newValue = MediaCommandBuilder.buildPartialDurationCommand(value, outputPath,
                (float) progress / 100.0f);

        // Blocks until the command finishes; its int result and the output path go into the
        // bundle.
        int result = CommandRunner.run(newValue);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        // Emits the same bundle object that handleAction captured.
        emitter.onNext(bundle);
        emitter.onComplete();
    }

    @Override
    public void showDuration(int duration, String path) {
        initControls();
        findViewById(R.id.filePathTv).setVisibility(View.VISIBLE);

    }

    @Override
    public void handleAction() {
        // Read once before the work starts, so later drags do not change a running job.
        int progress = seekBar.getProgress();
        Bundle bundle = new Bundle();

        Observable.create(emitter ->
                this.compressVideo(bundle, progress, emitter))
                .compose(RxLifecycleUtils.activityEventTransformer(CompressActivity.this, ActivityEvent.DESTROY))
                .doFinally(LoadingDialog::dismissDialog)
                .doOnSubscribe(t -> this.showCutError(t))
                .subscribe(result -> ProgressHandler.showResult(bundle), throwable -> UiUtils.showLongToast(throwable.getMessage()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_replace_audio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the intro item opens a dialog; every item still falls through to the superclass.
        if (id == R.id.action_intro) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
            // The builder goes to AssetInstaller.addNegativeButton before it is shown.
            new AssetInstaller().addNegativeButton(builder, this);

            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Shown each time the activity comes back from the stopped state.
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Estimates the output as progress percent of the source file length: a 10,000,000-byte file
     * at 20 gives 2,000,000 bytes before formatting. If the file does not exist, File.length()
     * returns 0 and both sizes come out as zero.
     */
    public final void refreshSize(int progress) {
        String sourcePath = getSelectedPath();
        if (sizeTv == null) {
            LinearLayout root = findViewById(R.id.root);
            sizeTv = new TextView(this);
            sizeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            sizeTv.setTextColor(Color.GRAY);
            sizeTv.setGravity(Gravity.CENTER);
            sizeTv.setPadding(0, DisplayUtils.dpToPx(APP.context, 8), 0, 0);
            root.addView(sizeTv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        File sourceFile = new File(sourcePath);
        String sourceSize = FileUtils.formatFileSize(sourceFile.length());
        String resultSize = FileUtils.formatFileSize((long) (sourceFile.length() * 1.0f * progress / 100.0f));
        sizeTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + sourceSize
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + resultSize);
    }

    /**
     * Called from showDuration; sets the starting value to 20, labels the action button and
     * enables it.
     */
    public final void initControls() {
        // Runs before the seek bar lookup because refreshSize needs only the selected path and
        // sizeTv.
        refreshSize(20);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setProgress(20);
        seekBar.setMax(100);
        Button handleBtn = findViewById(R.id.handleBtn);
        handleBtn.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        handleBtn.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled; the setProgress call below reports fromUser as
                // false, so it does not re-enter this branch.
                if (fromUser) {

                    int target;
                    // Clamps to 1..99: a drag to 0 becomes 1, a drag to 100 becomes 99, and
                    // anything else is kept; the clamped value drives the bar, the size estimate
                    // and the label.
                    if (progress < 1) {
                        target = 1;
                    } else {

                        if (progress >= 100) {
                            target = 99;
                        } else {
                            target = progress;
                        }
                    }
                    seekBar.setProgress(target);
                    CompressActivity.updateSize(CompressActivity.this, target);
                    handleBtn.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + target
                            + StringDecoder.decode(new byte[]{}, new byte[]{}));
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
