/*
 * Re-encodes a selected video with two user-entered parameters through FFmpeg, reusing the two
 * input fields of the CutVideoActivity layout. onVideoSelected probes the file with FFprobe,
 * pre-fills beginEdit from MediaCommandBuilder.getFrameRate and endEdit from the bitrate, relabels
 * both fields and appends a hint line. handleAction parses both fields and runs processAdjust
 * inside an Observable bound until DESTROY. A loading dialog is shown on subscribe and dismissed
 * in doFinally, and the resulting Bundle goes to ProgressHandler.showResult. The options menu
 * offers an information dialog.
 */
package com.cyrovia.md5.app.videoeditor;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.AssetInstaller;
import app.util.DisplayUtils;
import app.util2.LoadingDialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class AdjustParamActivity extends CutVideoActivity {

    /**
     * Set in onVideoSelected. When it is null, setup stops before the fields are filled and the
     * button is enabled.
     */
    public MediaInformation mediaInfo;

    /**
     * Reassigned on every run in processAdjust and also placed in the result Bundle.
     */
    public String outputPath2 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleAction() {
        try {
            String beginStr = beginEdit.getText().toString().trim();
            String endStr = endEdit.getText().toString().trim();
            // The begin field is parsed as a float and the end field as an int, so "29.97" and
            // "1200000" give 29.97f and 1200000. Empty text, or a decimal in the end field, throws
            // NumberFormatException; the catch below handles it, so no job starts and only a stack
            // trace is printed.
            final float param1 = Float.parseFloat(beginStr);
            final int param2 = Integer.valueOf(endStr);

            // No job is started once the activity has been destroyed.
            if (isDestroyed()) return;
            Observable.create(new ObservableOnSubscribe<Bundle>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                            processAdjust(param1, param2, emitter);
                        }
                    }).compose(RxLifecycleUtils.bindUntilActivityEvent(AdjustParamActivity.this, ActivityEvent.DESTROY))
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            showSaveResult(disposable);
                        }
                    }).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    LoadingDialog.dismissDialog();
                }
            }).subscribe(new BaseObserver<Bundle>(null) {
                @Override
                public void onSuccess(Bundle result) {
                    ProgressHandler.showResult(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSelected(int duration) {
        filePathView.setVisibility(View.VISIBLE);
        // The path text is set before the null check, so the path still shows when probing fails.
        mediaInfo = FFprobe.getMediaInformation(selectedPath);
        filePathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + selectedPath);
        if (mediaInfo == null) return;
        beginEdit.setText("" + MediaCommandBuilder.getFrameRate(selectedPath));
        endEdit.setText("" + mediaInfo.getBitrate());
        // Only the end field is limited to digits, which matches its integer parsing; the begin
        // field stays free so a decimal can be typed for the float parameter.
        endEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView beginTv = findViewById(R.id.beginTv);
        beginTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView endTv = findViewById(R.id.endTv);
        endTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView unit1Tv = findViewById(R.id.unit1Tv);
        unit1Tv.setText("");
        TextView unit2Tv = findViewById(R.id.unit2Tv);
        unit2Tv.setText("");
        findViewById(R.id.timeLl).setVisibility(View.VISIBLE);
        findViewById(R.id.handleBtn).setEnabled(true);
        LinearLayout root = findViewById(R.id.root);
        TextView tipsTv = new TextView(this);
        tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsTv.setTextColor(Color.GRAY);
        tipsTv.setGravity(Gravity.CENTER);
        tipsTv.setPadding(0, DisplayUtils.dpToPx(APP.context, 8F), 0, 0);
        tipsTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The hint is added as a new child of root at full width below the existing views.
        root.addView(tipsTv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private void processAdjust(float param1, int param2, ObservableEmitter<Bundle> emitter) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), selectedPath);
        // Progress observation is set up before the blocking FFmpeg.execute, so it covers the
        // whole encode.
        ProgressHandler.observeProgress(emitter, bundle, MediaCommandBuilder.getDurationMillisFloat(selectedPath));
        outputPath2 = PathUtils.newOutputPath();
        // The exit code goes into the Bundle instead of being thrown, so the result is emitted
        // whether FFmpeg succeeded or failed.
        int result = FFmpeg.execute(MediaCommandBuilder.buildArgsFromFormat(selectedPath, outputPath2, param1, param2));
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath2);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        emitter.onNext(bundle);
        emitter.onComplete();
    }

    /**
     * Called from doOnSubscribe, so the dialog appears before processAdjust runs; doFinally in
     * handleAction dismisses it.
     */
    private void showSaveResult(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_replace_audio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_intro) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
            // AssetInstaller adds the negative button to the builder before it is shown.
            new AssetInstaller().addNegativeButton(builder, this);

            builder.show();
        }
        // Handing every item to super lets the base activity handle the items this method does
        // not.
        return super.onOptionsItemSelected(item);
    }
}
