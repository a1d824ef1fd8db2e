/*
 * Renders a chosen number of distinct random orderings of the selected videos, with an option to
 * keep the first and last clips in place and shuffle only the ones between them. It follows the
 * same path as RandomConnactActivity: the picker result fills selectedPaths and the strip, a
 * watcher caps the count, and conactVideo checks VIP status and selection size before running
 * runMergeTask in an Observable bound to DESTROY. runMergeTask reads the first video's frame size
 * once and passes it to the command for every order. The screen stays on while this activity
 * exists, and a second button opens RandomConnactActivity.
 */
package com.cyrovia.md5.app.videoeditor;

import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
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
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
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

public class RandomConnactActivity2 extends BaseActivity {

    public static final String logTag = StringDecoder.decode(new byte[]{},
            new byte[]{});
    public RecyclerView gridView;
    /**
     * Shared by the strip, the count watcher and runMergeTask, which reorders it in place.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public View handleBtn;
    public View oldBtn;
    public TextView countLabel;
    public EditText numberInput;
    /**
     * Its state decides both the count limit in the watcher and whether runMergeTask pins the
     * ends.
     */
    public CheckBox keepHfCheckBox;
    /**
     * Replaced for each order, so it ends a run holding the last file's path.
     */
    public String outputPath;
    public DemoInfo demoInfo;

    /**
     * Renders count distinct orders and emits one bundle with the first video, the last output
     * path and the last return code.
     */
    private void runMergeTask(int count, ObservableEmitter<Bundle> emitter) throws Exception {
        String firstVideo = selectedPaths.get(0);
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), firstVideo);

        long startTime = System.currentTimeMillis();
        // The first video's size is measured once and passed to the command for every order.
        int[] wh = MediaCommandBuilder.getVideoSize(firstVideo);
        long totalMs = 0;
        for (String path : selectedPaths) {
            totalMs += MediaCommandBuilder.getDurationMillisFloat(path);
        }
        ProgressHandler.observeProgress(emitter, bundle, totalMs);

        List<String> resultList = new LinkedList<>();
        // The box is read once, so ticking it during a run does not change how that run shuffles.
        boolean needKeepHfCheckBox = keepHfCheckBox.isChecked();
        // The ends are captured before the loop because each pass removes them from the list and
        // adds them back.
        String firstItem = selectedPaths.get(0);
        String lastItem = selectedPaths.get(selectedPaths.size() - 1);
        int returnCode = 2;
        do {
            // For example, [A, B, C, D] becomes [B, C], gets shuffled, and then has A and D put
            // back at the ends.
            if (needKeepHfCheckBox) {
                selectedPaths.remove(0);
                selectedPaths.remove(selectedPaths.size() - 1);
            }
            Collections.shuffle(selectedPaths);
            // With the box ticked, the key comes from the middle clips only, since the ends never
            // move.
            String pathName = selectedPaths.toString();
            if (needKeepHfCheckBox) {
                selectedPaths.add(0, firstItem);// 把片头和片尾加回去
                selectedPaths.add(lastItem);
            }
            // A repeated order is skipped without rendering, and the loop draws again.
            if (!resultList.contains(pathName)) {
                resultList.add(pathName);
                outputPath = PathUtils.newOutputPath();
                returnCode = CommandRunner.run(MediaCommandBuilder.buildConcatCommand(selectedPaths, outputPath, wh));
                if (returnCode == 0) {
                    MediaScannerConnection.scanFile(APP.context, new String[]{outputPath}, null, null);
                }
            }
        } while (resultList.size() != count);
        // Only the last rendered file and its return code reach the result handler.
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), returnCode);
        long endTime = System.currentTimeMillis();
        // Reports the whole run's wall-clock time in milliseconds.
        AppSignature.trackTwo(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + (endTime - startTime));
        emitter.onNext(bundle);
        emitter.onComplete();
    }

    /**
     * doFinally in conactVideo dismisses this dialog when the stream ends.
     */
    private void onConcatSubscribe(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(RandomConnactActivity2.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void conactVideo(View view) {
        if (!new VipTrialManager().isVip()) {
            new DownloadLauncher(this).showVipDialog(this, false);
            return;
        }
        // Two videos are the fewest this screen will render.
        if (this.selectedPaths.size() < 2) {
            UiUtils.showToast(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // Already capped by the watcher at the number of orders the current selection allows.
        int count = Integer.valueOf(this.numberInput.getText().toString());
        // The lifecycle transformer ends the stream when the activity is destroyed.
        Observable.create((ObservableEmitter<Bundle> emitter) -> runMergeTask(count, emitter)).compose(RxLifecycleUtils.activityEventTransformer(RandomConnactActivity2.this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> onConcatSubscribe(disposable))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle data) {
                        ProgressHandler.showResult(data);
                    }
                });
    }

    private void openOldActivity(View view) {
        Intent intent = new Intent(this, RandomConnactActivity.class);
        // Both title ids are random_merge, so the other screen shows this name.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), new DemoInfo(R.string.random_merge, R.string.random_merge, true, false));
        startActivity(intent);
    }

    private void onReselectClick(View view) {
        selectVideos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code closes this screen, including the first pick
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
            setupGrid();
        }
    }

    /**
     * An empty selection only shows a toast and leaves the grid and the button unchanged.
     */
    public final void setupGrid() {
        if (this.selectedPaths == null || this.selectedPaths.size() == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        this.gridView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        int spacingInPixels = DisplayUtils.dpToPx(this, 3.0F);
        this.gridView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        GridImgAdapter adapter = new GridImgAdapter(R.layout.item_grid_img, this.selectedPaths);
        this.gridView.setAdapter(adapter);
        // The button is enabled once a non-empty selection is displayed.
        findViewById(R.id.handleBtn).setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_contact2);
        //所有保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gridView = findViewById(R.id.grid);
        handleBtn = findViewById(R.id.handleBtn);
        keepHfCheckBox = findViewById(R.id.keepHfCb);
        // ticking the fixed first and last videos changes the limit too
        keepHfCheckBox.setOnCheckedChangeListener((button, checked) -> numberInput.setText(numberInput.getText().toString()));
        oldBtn = findViewById(R.id.oldBtn);
        countLabel = findViewById(R.id.countTv);
        numberInput = findViewById(R.id.numEt);
        handleBtn.setOnClickListener(this::conactVideo);
        oldBtn.setOnClickListener(v -> openOldActivity(v));
        // The caller's DemoInfo provides the title through mHintId.
        demoInfo = (DemoInfo) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        setTitle(demoInfo.mHintId);
        // The picker opens immediately, and its result arrives in onActivityResult.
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
                int num = Integer.valueOf(s.toString());
                // Values below 1 are replaced in the field rather than kept.
                if (num < 1) {
                    numberInput.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    return;
                }
                int size = 1;
                int selectCount = 0;
                // fixed first and last videos do not take part in shuffling
                if (keepHfCheckBox.isChecked()) {
                    // For example, 5 videos with the box ticked leave 3 to shuffle, so the limit
                    // is 3*1*2 = 6.
                    selectCount = RandomConnactActivity2.this.selectedPaths.size() - 2;
                } else {
                    selectCount = RandomConnactActivity2.this.selectedPaths.size();
                }
                size = selectCount;
                for (int i = 1; i < selectCount; i++) {
                    size *= i;
                }
                if (num > size) {
                    // Setting the capped text runs this watcher again, and the capped value then
                    // passes the check.
                    numberInput.setText("" + size);
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    public final void selectVideos() {
        // Request code 101 matches what onActivityResult accepts.
        SelectMediaActivity.selectMultiVideo(this, 101, 99);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_contact, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //所有不保持屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_intro) {
            // The intro dialog receives an extra negative button from AssetInstaller before it is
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
}
