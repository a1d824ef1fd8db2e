/*
 * Joins several user-selected videos into one output file. onCreate opens a multi-video picker at
 * once; onActivityResult replaces list with the picks and fills a horizontal thumbnail grid, and a
 * cancelled pick or one for another request code finishes the screen. Either button calls
 * conactVideo, which maps handleBtn to mode 1 and the other button to mode 2, then runs
 * processSelection inside Observable.create. Mode 1 needs two checks over the list to pass,
 * otherwise it posts a dialog through handler; mode 2 runs the concat command sized to the first
 * video. The resulting bundle goes to ProgressHandler.showResult.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.MediaFileHelper;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.AssetInstaller;
import app.util2.AppSignature;
import app.util.DisplayUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.util.SpacesItemDecoration;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;

public class ContactActivity extends BaseActivity {

    public static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Read from the launching intent in onCreate; its mHintId sets the title.
     */
    public DemoInfo demoInfo;
    public View handleBtn;
    public View handle2Btn;
    /**
     * Created in onCreate on the main thread; processSelection posts its dialogs here instead of
     * showing them from inside the emitter callback.
     */
    public Handler handler;
    public RecyclerView grid;
    public TextView countTv;
    /**
     * Reassigned on every processSelection call.
     */
    public String outputPath;
    /**
     * Replaced wholesale on each successful pick; processSelection reads index 0, so it must not
     * be empty by then.
     */
    public ArrayList<String> list = new ArrayList<>();

    private void onMissingAudio() {
        showMissingAudioDialog();
    }

    private void onMissingVideo() {
        showMissingVideoDialog();
    }

    /**
     * Mode 1 takes the checked path and any other value takes the concat path. Successful paths
     * emit a bundle holding the first path, outputPath and the run result; the mode-1 failures
     * complete without emitting, so onSuccess is skipped and only the loading dialog is dismissed.
     */
    private void processSelection(int mode, ObservableEmitter emitter) throws Exception {
        String firstPath = list.get(0);
        Bundle bundle = new Bundle();

        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), firstPath);
        long start = System.currentTimeMillis();

        // hasAudio holds the result of hasUniformVideoSize and isConvert that of
        // hasConsistentTags; mode 1 acts on them, while mode 2 only logs them.
        boolean hasAudio = MediaCommandBuilder.hasUniformVideoSize(list);
        boolean isConvert = MediaCommandBuilder.hasConsistentTags(list);
        Log.i(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + hasAudio
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + isConvert);
        long duration = 0;
        // The total is the sum over all inputs, e.g. 1500 + 2500 = 4000, so progress covers the
        // whole joined result.
        for (String path : list) {
            duration += MediaCommandBuilder.getDurationMillisFloat(path);
        }
        ProgressHandler.observeProgress(emitter, bundle, duration);

        String[] newValue;
        int result;
        outputPath = PathUtils.newOutputPath();
        if (mode == 1) {
            if (hasAudio && isConvert) {
                // The paths are written to a cache file, and that file, not the list, is passed to
                // the command.
                String filePath = MediaFileHelper.writeListToCacheFile(APP.context, list);
                newValue = MediaCommandBuilder.buildThumbnailCommand(filePath, outputPath);
                result = CommandRunner.run(newValue);
            } else {
                // When both checks fail, the size check is the one reported.
                if (!hasAudio) {
                    handler.post(this::onMissingAudio);
                    emitter.onComplete();
                    return;
                } else if (!isConvert) {
                    handler.post(this::onMissingVideo);
                    emitter.onComplete();
                    return;
                } else {
                    result = 2;
                }
            }

        } else {

            // Output dimensions come from the first selected video.
            int[] inModel = MediaCommandBuilder.getVideoSize(firstPath);

            newValue = MediaCommandBuilder.buildConcatCommand(list, outputPath, inModel);

            result = CommandRunner.run(newValue);
        }

        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);

        // The time from start to now is logged through AppSignature.trackTwo.
        long proSpan1 = System.currentTimeMillis();

        AppSignature.trackTwo(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + (proSpan1 - start));

        emitter.onNext(bundle);
        emitter.onComplete();
    }

    /**
     * doOnSubscribe hook; the Disposable is unused and only a loading dialog with a message is
     * shown.
     */
    private void showError(Disposable throwable) throws Exception {
        LoadingDialog.showLoadingWithMessage(ContactActivity.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Reaches conactVideo with handle2Btn as sender, which selects mode 2.
     */
    private void onSecondHandleClick(View view) {
        conactVideo(view);
    }

    /**
     * Lets the user pick again; the new result replaces list in onActivityResult.
     */
    private void onReSelectClick(View view) {
        openMediaPicker();
    }

    /**
     * An empty list shows a toast and leaves the grid and button untouched. Otherwise it sets a
     * horizontal layout manager and an adapter over the shared list, adds 3 dp spacing and enables
     * handleBtn.
     */
    public final void updateGrid() {
        if (list == null || list.size() == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        grid.setLayoutManager(new LinearLayoutManager(ContactActivity.this, LinearLayoutManager.HORIZONTAL, false));
        grid.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(ContactActivity.this, 3)));

        GridImgAdapter imgAdapter = new GridImgAdapter(R.layout.item_grid_img, list);
        grid.setAdapter(imgAdapter);
        View handleBtn = findViewById(R.id.handleBtn);
        handleBtn.setEnabled(true);

    }

    /**
     * The empty check guards processSelection's read of index 0. sender decides the mode:
     * handleBtn gives 1, anything else 2; finalMode is the effectively final copy the lambda
     * needs.
     */
    public void conactVideo(View sender) {
        if (list.size() == 0) {
            UiUtils.showToast(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));

            return;
        }
        int mode = 2;
        if (sender.getId() == R.id.handleBtn) {
            mode = 1;
        }
        int finalMode = mode;
        Observable.<Bundle>create(emitter ->
                this.processSelection(finalMode, emitter))
                .compose(RxLifecycleUtils.activityEventTransformer(ContactActivity.this, ActivityEvent.DESTROY))
                .doOnSubscribe(t -> this.showError(t))
                .doFinally(LoadingDialog::dismissDialog)
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle s) {
                        ProgressHandler.showResult(s);
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts request code 101 or 102 with RESULT_OK; any cancel, including on the first pick
        // that onCreate starts, finishes the activity.
        if ((requestCode == 101 || requestCode == 102) && resultCode == RESULT_OK) {
            List<String> selectList = SelectMediaActivity.obtainList(data);
            list.clear();
            list.addAll(selectList);

            // The count label is the list size followed by a suffix.
            countTv.setText(list.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            updateGrid();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_contact);
        grid = findViewById(R.id.grid);
        handler = new Handler();

        handleBtn = findViewById(R.id.handleBtn);
        handle2Btn = findViewById(R.id.handle2Btn);
        countTv = findViewById(R.id.countTv);

        handleBtn.setOnClickListener(this::conactVideo);
        handle2Btn.setOnClickListener(this::onSecondHandleClick);

        Intent intent = getIntent();
        // If the extra is missing, demoInfo is null and the next line throws.
        demoInfo = (DemoInfo) intent.getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        setTitle(demoInfo.mHintId);
        // The picker opens right away, and its result drives the rest of the screen.
        openMediaPicker();
        View reSelectTv = findViewById(R.id.reSelectTv);

        reSelectTv.setOnClickListener(this::onReSelectClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_editor_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_intro) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
            new AssetInstaller().addNegativeButton(builder, this);

            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void openMediaPicker() {
        // Uses request code 101, one of the two that onActivityResult accepts.
        SelectMediaActivity.selectMultiVideo(this, 101, 99);
    }

    /**
     * Shown in mode 1 when hasConsistentTags fails.
     */
    public final void showMissingVideoDialog() {

        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();


    }

    /**
     * Shown in mode 1 when hasUniformVideoSize fails.
     */
    public final void showMissingAudioDialog() {

        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }


}
