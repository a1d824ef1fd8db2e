/*
 * Lets the user pick images, shows them in a horizontal strip and runs an FFmpeg command on the
 * first one picked. onCreate binds the views and clicks the reselect control at once, which opens
 * the picker with request code 123. onActivityResult then fills selectedPaths and builds the
 * strip, or closes the screen if the pick was cancelled. The handle button starts an Observable
 * whose source, prepareBundle, runs FFmpeg and emits a Bundle holding the paths and the exit code.
 * ProgressHandler displays that Bundle, and a loading dialog covers the run.
 */
package com.cyrovia.md5.app.videoeditor;

import com.arthenica.mobileffmpeg.FFmpeg;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.UiUtils;
import app.util.DisplayUtils;
import app.util2.LoadingDialog;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class ImgSaturationActivity extends BaseActivity {

    public TextView countView;
    public View handleButton;
    public RecyclerView gridView;
    public EditText durationEdit;

    /**
     * Filled only in onActivityResult, and cleared before each new pick, so it holds just the
     * latest selection.
     */
    public List<String> selectedPaths = new ArrayList<>();

    /**
     * Set again by prepareBundle on every run and read afterwards for the media scan.
     */
    public String outputPath = "";
    public static final String sessionTag = StringDecoder.decode(new byte[]{},
            new byte[]{});

    /**
     * Only the first selected path is processed; handleAction has already rejected an empty list,
     * so get(0) has an element to return.
     */
    private void prepareBundle(ObservableEmitter emitter) throws Exception {
        Bundle bundle = new Bundle();
        String path = selectedPaths.get(0);
        // Default output path, used unless the input matches the pattern checked below.
        outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // A matching input gets its own output path and progress reporting
        if (path.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The input's duration is passed along so progress can be reported against the emitter
            // while FFmpeg runs.
            ProgressHandler.observeProgress(emitter, bundle, MediaCommandBuilder.getDurationMillisFloat(path));
        }

        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), path);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        // FFmpeg.execute returns only when the command finishes, giving its exit code, which goes
        // into the bundle beside the two paths.
        int result = FFmpeg.execute(MediaCommandBuilder
                .buildOverlayCommand(path, outputPath, StringDecoder.decode(new byte[]{}, new byte[]{})));
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);

        // Emission and completion come before the media scan, so the subscriber's success callback
        // and doFinally can run before the scan is requested.
        emitter.onNext(bundle);
        emitter.onComplete();

        // Asks the system media scanner to index the new output file; no callback is passed.
        MediaScannerConnection.scanFile(APP.context, new String[]{outputPath},
                null, null);
    }

    /**
     * Runs when the stream is subscribed and puts up the loading dialog that doFinally in
     * handleAction dismisses.
     */
    private void showErrorToast(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this,
                StringDecoder.decode(new byte[]{},
                        new byte[]{}));
    }

    private void onHandleClick(View view) {
        // Keeps the clicked view before starting the job.
        handleButton = view;
        handleAction();
    }

    private void onReSelectClick(View view) {
        // Request code 123 must match the check in onActivityResult.
        SelectMediaActivity.selectImg(this, 123);
    }

    /**
     * Called after each successful pick; with no paths it only shows a toast and leaves the grid
     * and button untouched.
     */
    public final void setupGrid() {
        if (selectedPaths == null
                || selectedPaths.size() == 0) {
            UiUtils
                    .showShortToast(StringDecoder.decode(new byte[]{},
                            new byte[]{}));
            return;
        }
        LinearLayoutManager mVelocityLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        gridView.setLayoutManager(mVelocityLayoutManager);
        // Spacing of 3 dp between thumbnails, converted to pixels for this display.
        gridView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(this, 3)));
        GridImgAdapter adapter = new GridImgAdapter(R.layout.item_grid_img, selectedPaths);
        gridView.setAdapter(adapter);
        gridView.setVisibility(View.VISIBLE);
        final View handleBtn = findViewById(R.id.handleBtn);
        // Enables the handle button now that there are images to process.
        handleBtn.setEnabled(true);
    }

    public final void bindViews() {
        countView = findViewById(R.id.countTv);
        durationEdit = findViewById(R.id.durationEt);
        gridView = findViewById(R.id.grid);
        findViewById(R.id.handleBtn).setOnClickListener(this::onHandleClick);
        findViewById(R.id.reSelectTv).setOnClickListener(this::onReSelectClick);
    }

    /**
     * Rejects an empty selection with a toast, then builds the job: the lifecycle transformer ends
     * it at DESTROY, and the loading dialog is shown on subscribe and dismissed in doFinally
     * whether the run succeeds or fails.
     */
    public void handleAction() {
        if (selectedPaths == null
                || selectedPaths.size() == 0) {
            UiUtils.showToast(APP.context,
                    StringDecoder.decode(new byte[]{},
                            new byte[]{}));
            return;
        }
        Observable.<Bundle>create(this::prepareBundle)
                .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(this::showErrorToast)
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Hands the bundle of paths and exit code to ProgressHandler for display.
                        ProgressHandler.showResult(bundle);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled pick closes the screen, including a cancel of the
        // automatic pick opened from onCreate.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            List<String> paths = SelectMediaActivity.obtainList(data);
            selectedPaths.clear();
            selectedPaths.addAll(paths);
            // The duration field is filled with the number of selected images, for example 3 after
            // picking three.
            durationEdit.setText("" + selectedPaths.size());
            countView.setText(selectedPaths.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            setupGrid();
        } else {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saturation);
        bindViews();
        // Fires the reselect listener, so the screen starts by asking for images.
        findViewById(R.id.reSelectTv).performClick();
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{},
                new byte[]{}));
    }

}
