/*
 * Lets the user pick several videos and render a chosen number of distinct random orderings of
 * them, each as its own output file. onCreate opens the picker at once. onActivityResult stores
 * the picked paths in selectedPaths and fills a horizontal strip, and a watcher on numberInput
 * caps the requested count at the number of possible orders. Either button leads to conactVideo,
 * which checks VIP status and selection size, then runs runConcatTask inside an Observable tied to
 * the activity's DESTROY event, with a loading dialog shown around it. runConcatTask shuffles
 * selectedPaths in place, so after a run the list holds the last rendered order.
 */
package com.cyrovia.md5.app.videoeditor;

import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.MediaFileHelper;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.vip.VipTrialManager;
import app.cache.AssetInstaller;
import app.cache.DownloadLauncher;
import app.util2.AppSignature;
import app.util.DisplayUtils;
import app.util2.LoadingDialog;
import app.base.core.util.TextWatcherAdapter;
import app.util2.UiUtils;
import app.ffmpeg.runner.CommandRunner;
import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RandomConnactActivity extends BaseActivity {

    /**
     * Tag used for the Log line and the elapsed-time report in runConcatTask.
     */
    public static final String logTag = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public RecyclerView gridView;
    /**
     * The grid adapter, the count watcher and runConcatTask all read this one list, and the task
     * reorders it in place.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Created in onCreate, so posted warnings run on that thread's looper rather than inside the
     * task.
     */
    public Handler handler;
    public View handleBtn;
    public View handle2Btn;
    /**
     * Overwritten for each rendered order, so after a run it holds only the last file's path.
     */
    public String outputPath;
    public TextView countLabel;
    public EditText numberInput;
    public DemoInfo demoInfo;

    /**
     * These wrappers let the task's posted lambdas name their case; the size and list cases both
     * open showAlertDialog, and the tag case opens showPairDialog.
     */
    private void showSizeWarning() {
        showAlertDialog();
    }

    private void showPairWarning() {
        showPairDialog();
    }

    private void showListWarning() {
        showAlertDialog();
    }

    /**
     * Type 1 comes from handleBtn and type 2 from any other view; num is how many distinct orders
     * to render. Emits one bundle with the first video, the last output path and the last return
     * code, or only completes when a check fails.
     */
    private void runConcatTask(int type, int num, ObservableEmitter<Bundle> emitter) throws Exception {
        String firstVideo = selectedPaths.get(0);
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), firstVideo);

        long startTime = System.currentTimeMillis();
        // Both checks run before anything is rendered; type 1 needs both to pass, while type 2
        // needs only the size check.
        boolean sameSize = MediaCommandBuilder.hasUniformVideoSize(selectedPaths);
        boolean sizeMatched = MediaCommandBuilder.hasConsistentTags(selectedPaths);
        Log.i(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + sameSize + StringDecoder.decode(new byte[]{}, new byte[]{}) + sizeMatched);
        long totalMs = 0;
        int returnCode = 2;
        // Summing every clip's duration gives ProgressHandler the full length to measure progress
        // against.
        for (String path : selectedPaths) {
            totalMs += MediaCommandBuilder.getDurationMillisFloat(path);
        }
        ProgressHandler.observeProgress(emitter, bundle, totalMs);

        if (type == 1) {
            if (sameSize && sizeMatched) {
                // produce num distinct random orders
                List<String> resultList = new LinkedList<>();
                do {
                    Collections.shuffle(selectedPaths);
                    // The list's string form is the key for an order, so [a, b] and [b, a] count
                    // as two different orders.
                    String pathName = selectedPaths.toString();
                    if (!resultList.contains(pathName)) {
                        resultList.add(pathName);
                        outputPath = PathUtils.newOutputPath();
                        // The current order is written to a cache file, and the command is built
                        // from that file rather than from the paths.
                        returnCode = CommandRunner.run(MediaCommandBuilder.buildThumbnailCommand(MediaFileHelper.writeListToCacheFile(APP.context, selectedPaths), outputPath));
                        if (returnCode == 0) {
                            // Each successful file is scanned so media apps can see it.
                            MediaScannerConnection.scanFile(APP.context, new String[]{outputPath}, null, null);
                        }
                    }
                } while (resultList.size() != num);
            } else {
                // When both checks fail, the size warning takes precedence.
                if (!sameSize) {
                    // The dialog is posted through the handler, and the emitter completes with no
                    // bundle, so no result is shown, while doFinally still closes the loading
                    // dialog.
                    handler.post(() -> showSizeWarning());
                    emitter.onComplete();
                    return;
                } else if (!sizeMatched) {
                    handler.post(() -> showPairWarning());
                    emitter.onComplete();
                    return;
                }
            }
        } else {
            // Type 2 passes the shuffled paths straight to the command builder, with no cache list
            // file.
            if (sameSize) {
                List<String> resultList = new LinkedList<>();
                do {
                    Collections.shuffle(selectedPaths);
                    String pathName = selectedPaths.toString();
                    if (!resultList.contains(pathName)) {
                        resultList.add(pathName);
                        outputPath = PathUtils.newOutputPath();
                        returnCode = CommandRunner.run(MediaCommandBuilder.buildMixInputsCommand(selectedPaths, outputPath));
                        if (returnCode == 0) {
                            MediaScannerConnection.scanFile(APP.context, new String[]{outputPath}, null, null);
                        }
                    }
                } while (resultList.size() != num);
            } else {
                handler.post(() -> showListWarning());
                emitter.onComplete();
                return;
            }
        }
        // Only the last rendered order's path and return code reach the result handler.
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), returnCode);
        long endTime = System.currentTimeMillis();
        // Reports the wall-clock time of the whole run in milliseconds.
        AppSignature.trackTwo(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + (endTime - startTime));
        emitter.onNext(bundle);
        emitter.onComplete();
    }

    /**
     * Shown when the Observable is subscribed; doFinally in conactVideo dismisses it whether the
     * run finishes or fails.
     */
    private void onConcatSubscribe(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(RandomConnactActivity.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void conactVideo(View view) {
        if (!new VipTrialManager().isVip()) {
            new DownloadLauncher(this).showVipDialog(this, false);
            return;
        }
        // At least two videos are needed before any order can be built.
        int size = this.selectedPaths.size();
        int mix = 2;
        if (size < mix) {
            UiUtils.showToast(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // handleBtn selects type 1; handle2Btn, routed here through onHandleClick, selects type 2.
        int bl = view.getId() == R.id.handleBtn ? 1 : 2;
        // The text watcher has already capped this value at the number of possible orders for the
        // current selection.
        int mcount1 = Integer.valueOf(this.numberInput.getText().toString());
        // The lifecycle transformer ends the stream when the activity is destroyed.
        Observable.create((ObservableEmitter<Bundle> emitter) -> runConcatTask(bl, mcount1, emitter))
                .compose(RxLifecycleUtils.activityEventTransformer(RandomConnactActivity.this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> onConcatSubscribe(disposable))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle data) {
                        ProgressHandler.showResult(data);
                    }
                });
    }

    private void onHandleClick(View view) {
        conactVideo(view);
    }

    private void onReselectClick(View view) {
        selectVideos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled pick, closes the screen, including the first pick
        // opened from onCreate.
        if ((requestCode != 101 && requestCode != 102)
                || resultCode != RESULT_OK) {
            finish();
        } else {
            List<String> paths = SelectMediaActivity.obtainList(data);
            selectedPaths.clear();
            selectedPaths.addAll(paths);
            countLabel.setText(selectedPaths.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
            // the count's limit follows the selection: run the field's check again
            numberInput.setText(numberInput.getText().toString());
            setupList();
        }
    }

    /**
     * An empty selection only shows a toast and leaves the grid and the button unchanged.
     */
    public final void setupList() {
        if (selectedPaths == null || selectedPaths.size() == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        gridView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        int spacingInPixels = DisplayUtils.dpToPx(this, 3.0F);
        gridView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        GridImgAdapter adapter = new GridImgAdapter(R.layout.item_grid_img, selectedPaths);
        gridView.setAdapter(adapter);
        // The button is enabled only once a non-empty selection has been shown.
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_contact);
        gridView = findViewById(R.id.grid);
        handler = new Handler();
        handleBtn = findViewById(R.id.handleBtn);
        handle2Btn = findViewById(R.id.handle2Btn);
        countLabel = findViewById(R.id.countTv);
        numberInput = findViewById(R.id.numEt);
        handleBtn.setOnClickListener(this::conactVideo);
        handle2Btn.setOnClickListener((v) -> {
            onHandleClick(v);
        });
        // The DemoInfo passed by the caller supplies the title resource through mHintId.
        demoInfo = (DemoInfo) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        setTitle(demoInfo.mHintId);
        // The picker opens as soon as the screen is created; its result arrives in
        // onActivityResult.
        selectVideos();
        findViewById(R.id.reSelectTv).setOnClickListener((v) -> {
            onReselectClick(v);
        });
        numberInput.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                int number = Integer.valueOf(s.toString());
                // Values below 1 are replaced in the field rather than accepted.
                if (number < 1) {
                    RandomConnactActivity.this.numberInput.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    return;
                }
                // upper bound is the number of possible orders (count!)
                int count = RandomConnactActivity.this.selectedPaths.size();
                int size = count;
                // The loop computes count! by starting from count and multiplying by 1..count-1.
                // For example, 4 videos give 4*1*2*3 = 24.
                for (int i = 1; i < count; i++) {
                    size *= i;
                }
                if (number > size) {
                    // setText runs this watcher again, and the capped value then passes the check.
                    RandomConnactActivity.this.numberInput.setText("" + size);
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }
    public final void selectVideos() {
        // Request code 101 is one of the two codes that onActivityResult accepts.
        SelectMediaActivity.selectMultiVideo(this, 101, 99);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_intro) {
            // The intro dialog gets its extra negative button from AssetInstaller before it is
            // shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
            new AssetInstaller().addNegativeButton(builder, this);
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showPairDialog() {
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }

    public final void showAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }
}
