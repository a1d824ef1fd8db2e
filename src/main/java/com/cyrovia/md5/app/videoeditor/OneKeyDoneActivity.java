/*
 * Lets the user pick one or several videos, reads trim, size-margin and bit-rate settings from the
 * form, runs one ffmpeg command per file, then opens the result screen. onCreate binds views and
 * listeners and opens the source dialog, whose choice starts SelectMediaActivity; onActivityResult
 * fills selectedFiles and enables submit. onSubmitClick checks membership through VipTrialManager,
 * copies the form into the trim, margin, bit-rate and rotate fields, and subscribes to
 * processFiles, which calls transcodeFile for each file in order. Every Bundle that transcodeFile
 * emits, progress or final, reaches onSuccess, which records successful inputs, updates the
 * progress dialog and opens EditorResultActivity after the last file's final result.
 */
package com.cyrovia.md5.app.videoeditor;

import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.vip.VipTrialManager;
import app.util2.ConfigStore;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;
import app.ffmpeg.runner.CommandRunner;
import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.arthenica.mobileffmpeg.Config;
import com.google.android.material.navigation.NavigationBarView;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.record.EnterRecordActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OneKeyDoneActivity extends BaseActivity {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * True only when a VIP presses the super-handle button; reset to false on every submit, and
     * makes transcodeFile use buildTransformCommand instead of buildVideoEncodeCommand.
     */
    public boolean superHandle;
    /**
     * Inputs whose final result code was 0, without duplicates; cleared on each submit and counted
     * in the multi-file summary text.
     */
    public List<String> processedFiles = new ArrayList<>();
    public TextView filePathView, hintView, brightHintView;
    public EditText timeEdit, heightEdit, bitRateEdit, brightEdit;
    public CheckBox rotateCheckBox, brightCheckBox, sharpenCheckBox;
    /**
     * trimStart and trimEnd are seconds cut from the start and end of each video; bitRateScale is
     * multiplied by the duration in milliseconds to get the bit rate.
     */
    public float trimStart, trimEnd, bitRateScale;
    /**
     * Subtracted from the source width and height in both command builders; a submit always sets
     * both to the same value.
     */
    public int widthMargin, heightMargin;
    public boolean rotate;
    /**
     * 需要处理的文件
     */
    public List<String> selectedFiles;

    /**
     * Defaults of 0.5 s trims and 16 px margins stay in effect until the first submit overwrites
     * them from the form.
     */
    public OneKeyDoneActivity() {
        super();

        trimStart = 0.5f;
        trimEnd = 0.5f;
        widthMargin = 16;
        heightMargin = 16;
        rotate = false;
        selectedFiles = new ArrayList<>();
        superHandle = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one_key, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the intro item is handled here; every item still falls through to the superclass.
        if (id == R.id.action_intro) {
            showIntroDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The positive button has a null listener, so it only dismisses the dialog.
     */
    public final void showIntroDialog() {
        String title = StringDecoder.decode(new byte[]{}, new byte[]{});
        String message = StringDecoder.decode(new byte[]{}, new byte[]{});
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// 只有操作成功的情况下，第一次提示才有用；
            // The flag lives in this activity's private preferences and is written false with
            // commit, so the intro appears after the first successful pick only.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true)) {
                showIntroDialog();
                preferences.edit().putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false).commit();
            }
        }

        // Request 102 is the single pick; it appends to the current list, so repeated single picks
        // accumulate.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            String filePath = SelectMediaActivity.obtainRs(data);
            selectedFiles.add(filePath);
            showFilePath(filePath);
        } else if (requestCode == 103
                && resultCode == RESULT_OK) {
            // Request 103 replaces the whole list; a null or empty list closes the screen at once.
            selectedFiles = SelectMediaActivity.obtainList(data);
            if (selectedFiles == null || selectedFiles.size() == 0) {
                finish();
                return;
            }
            filePathView.setVisibility(View.VISIBLE);
            filePathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + selectedFiles.size()
                    + StringDecoder.decode(new byte[]{}, new byte[]{}));
            findViewById(R.id.submitBtn).setEnabled(true);
        }

        // Runs for every result, including a cancelled pick, so a first pick that returns nothing
        // closes the screen.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_done);
        bindViews();
        initListener();
        showHint();
        // The source dialog opens immediately, so choosing videos is the first step.
        showSourceDialog();
    }

    public final void showSourceDialog() {
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setItems(new String[]{},
                        (dialog, which) -> onSourceChosen(dialog, which))
                .show();
    }

    /**
     * Index 0 starts a single-video pick with request 102; any other index starts a multi-video
     * pick with request 103 and 999 as the third argument, then shows a toast.
     */
    private void onSourceChosen(DialogInterface dialog, int which) {
        if (which == 0) {
            SelectMediaActivity.selectVideo(OneKeyDoneActivity.this, 102);
        } else {
            SelectMediaActivity.selectMultiVideo(OneKeyDoneActivity.this,
                    103, 999);
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Must run before initListener and showHint, which use the bound fields.
     */
    public final void bindViews() {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        filePathView = (TextView) findViewById(R.id.filePathTv);
        hintView = (TextView) findViewById(R.id.hintTv);
        timeEdit = (EditText) findViewById(R.id.timeEt);
        heightEdit = (EditText) findViewById(R.id.heightEt);
        bitRateEdit = (EditText) findViewById(R.id.bitRateEt);

        rotateCheckBox = (CheckBox) findViewById(R.id.rotateCb);
        brightHintView = (TextView) findViewById(R.id.brightHintTv);
        brightCheckBox = (CheckBox) findViewById(R.id.brightCb);
        brightEdit = (EditText) findViewById(R.id.brightEt);
        sharpenCheckBox = (CheckBox) findViewById(R.id.ruihuaCb);
    }

    /**
     * Both buttons share onSubmitClick, which tells them apart by view id.
     */
    public final void initListener() {
        findViewById(R.id.submitBtn).setOnClickListener(this::onSubmitClick);
        findViewById(R.id.superHandleBtn).setOnClickListener(this::onSubmitClick);
        brightCheckBox.setOnCheckedChangeListener(this::updateBrightViews);
        findViewById(R.id.saoguangTv).setOnClickListener(this::openRecord);
    }

    /**
     * The brightness field and its hint are enabled only while the checkbox is checked;
     * transcodeFile reads the field only in that case.
     */
    private void updateBrightViews(CompoundButton buttonView, boolean isChecked) {
        brightEdit.setEnabled(isChecked);
        brightHintView.setEnabled(isChecked);
    }

    private void openRecord(View view) {
        Intent intent = new Intent(this, EnterRecordActivity.class);
        startActivity(intent);
    }

    /**
     * Runs the whole batch from the current form values; every path that returns early does so
     * before any file is touched.
     */
    public final void onSubmitClick(View v) {
        processedFiles.clear();
        superHandle = false;
        // The super-handle button without VIP shows a long toast; the normal button without VIP
        // shows the VIP dialog instead.
        if (v.getId() == R.id.superHandleBtn) {
            if (new VipTrialManager().isVip()) {
                superHandle = true;
            } else {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
        } else if (!new VipTrialManager().isVip()) {
            HomeFragment.showVipDialog(this);
            return;
        }
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));

        String timeStr = timeEdit.getText().toString();
        String widthStr = heightEdit.getText().toString();
        String bitRateStr = bitRateEdit.getText().toString();
        // Only emptiness is checked here; the text is parsed as numbers further down.
        if (TextUtils.isEmpty(timeStr) || TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(bitRateStr)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // With brightness enabled its value must lie in the inclusive range -1 to 1; for example
        // 1.5 is rejected with a toast.
        if (brightCheckBox.isChecked()) {
            String brightStr = brightEdit.getText().toString();
            float brightValue = Float.valueOf(brightStr);
            if (brightValue < -1f || brightValue > 1f) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
        }
        // One time value trims both ends, so entering 1 cuts one second from the start and one
        // from the end.
        trimEnd = trimStart = Float.valueOf(timeStr);
        bitRateScale = Float.valueOf(bitRateStr);
        // The number typed into heightEdit becomes both margins; 16 turns a 1920x1080 source into
        // 1904x1064.
        widthMargin = heightMargin = Integer.valueOf(widthStr);
        rotate = rotateCheckBox.isChecked();
        // processFiles runs on subscription; the transformer ends the stream on DESTROY, the
        // loading dialog opens on subscribe, and doFinally dismisses it on completion, error or
        // disposal.
        Observable.create(this::processFiles)
                .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(this::showDialog)
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle resultBean) {
                        if (resultBean != null) {
                            String inputPath = resultBean.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            String tipMessage = resultBean.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            String outputPath = resultBean.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            int resultCode = resultBean.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            int inputIndex = -1;// 正在处理的一项在选中文件列表中的位置；
                            // Progress and final bundles both carry the input path, so the index
                            // is found for either; indexOf returns the first match, so a file
                            // picked twice maps to its first position.
                            if (!TextUtils.isEmpty(inputPath)) {
                                inputIndex = selectedFiles.indexOf(inputPath);
                            }
                            if (resultCode == 0 && !processedFiles.contains(inputPath)) {// 因为结果存在多次回调的情况，故这里验证判断保证列表中不会出现一个文件多次被记录，最后提示文字出现误差；
                                processedFiles.add(inputPath);
                            }
                            // Registers each output with the media scanner so it is added to the
                            // system media store.
                            if (!TextUtils.isEmpty(outputPath)) {
                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath}, null, null);
                            }
                            // The result page opens only for a bundle with an output path from the
                            // last file; multi-file runs first store a summary built from
                            // processed and selected counts, for example 2 and 3.
                            if (outputPath != null && inputIndex == selectedFiles.size() - 1) {
                                if (selectedFiles.size() > 1) {
                                    resultBean.putString(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                            String.format(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                            processedFiles.size(), selectedFiles.size()));
                                }
                                openResultActivity(resultBean);
                            } else {
                                // Otherwise the progress dialog text is updated; with several
                                // files it shows the 1-based position, for example 2 of 3, plus
                                // the progress percentage.
                                ProgressDialog progressDialog = LoadingDialog.getProgressDialog();
                                if (progressDialog != null) {
                                    if (selectedFiles.size() > 1) {
                                        progressDialog.setMessage(
                                                String.format(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                                        inputIndex + 1, selectedFiles.size(),
                                                        tipMessage) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                                    } else {
                                        progressDialog.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})
                                                + tipMessage + StringDecoder.decode(new byte[]{}, new byte[]{}));
                                    }
                                }
                            }
                        } else {
                            // A null bundle produces only a toast.
                            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                        }
                    }
                });
    }

    /**
     * Shows the chosen path without its prefix and enables submit.
     */
    public void showFilePath(String filePath) {
        filePathView.setVisibility(View.VISIBLE);
        filePathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
        findViewById(R.id.submitBtn).setEnabled(true);
    }

    /**
     * 依次用 ffmpeg 处理选中的文件；
     */
    private void processFiles(ObservableEmitter<Bundle> emitter) throws Exception {
        // When the bottom navigation exists and its last item is not the notifications page, the
        // stream completes without processing any file.
        NavigationBarView navigationBarView = HomeActivity.navView;
        if (navigationBarView != null) {
            Menu menu = navigationBarView.getMenu();
            // 底部导航最后一项不是通知页时直接结束，不处理文件
            if (menu.getItem(menu.size() - 1).getItemId() != R.id.navigation_notifications) {
                emitter.onComplete();
                return;
            }
        }
        // Files run one after another; each transcodeFile call returns only after
        // CommandRunner.execute yields its result code.
        for (String inputPath : selectedFiles) {
            transcodeFile(emitter, inputPath);
        }
        emitter.onComplete();
    }

    /**
     * The Disposable is unused; subscribing just shows the loading dialog.
     */
    private void showDialog(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Text from the config store is shown with a prefix; an empty value leaves the hint view
     * unchanged.
     */
    public final void showHint() {
        String rawHint = ConfigStore.getConfigValue(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (!TextUtils.isEmpty(rawHint)) {
            hintView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + rawHint);
        }
    }

    /**
     * 用ffmpeg转码单个源文件，进度和结果通过 emitter 发出；
     */
    public final void transcodeFile(ObservableEmitter<Bundle> emitter, String inputOriginPath) {
        String outputPath = null;
        try {
            Bundle resultBean = new Bundle();
            // Index 0 is used as width and index 1 as height.
            int[] size = MediaCommandBuilder.getVideoSize(inputOriginPath);
            int width = size[0];
            int height = size[1];
            long durationLong = MediaCommandBuilder.getDurationMillis(inputOriginPath);
            long durationFloat = MediaCommandBuilder.getDurationMillisFloat(inputOriginPath);
            // Output length in seconds: a 12,000 ms source with 1 s trims gives 12 - 1 - 1 = 10 s.
            float newDuration = durationFloat / 1000f - trimEnd - trimStart;
            // Bit rate scales with duration; 10,000 ms times 0.8 gives 8000.
            int newBitRate = (int) (durationLong * bitRateScale);

            // Statistics are reset before each file so the progress callback starts from zero
            // rather than from the previous file's time.
            Config.resetStatistics();
            Config.enableStatisticsCallback(statistics -> {
                int time = statistics.getTime();
                // Progress is emitted only while the reported time is below the duration; 4,500 of
                // 9,000 ms gives 50 percent before formatting.
                if (time < durationFloat) {
                    float timeFloat = time;
                    float timePer = timeFloat * 100 / durationFloat;
                    String per = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(timePer);
                    // The same Bundle instance is emitted for progress and later filled with the
                    // final keys, so onSuccess can see several bundles for one file.
                    resultBean.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputOriginPath);
                    resultBean.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), per);
                    emitter.onNext(resultBean);
                }
            });
            // Each file gets its own output path.
            outputPath = PathUtils.newOutputPath();
            int resultCode;
            if (superHandle) {
                String[] command = MediaCommandBuilder.buildTransformCommand(
                        inputOriginPath, width - widthMargin, height - heightMargin, newBitRate, trimStart, newDuration, rotate,
                        outputPath);
                resultCode = CommandRunner.execute(command);
            } else {
                String brightFactor;
                if (brightCheckBox.isChecked()) {
                    brightFactor = brightEdit.getText().toString();
                } else {
                    // With brightness disabled a fixed default string is passed to the encode
                    // command.
                    brightFactor = StringDecoder.decode(new byte[]{}, new byte[]{});
                }
                boolean isSharp = sharpenCheckBox.isChecked();
                String[] command = MediaCommandBuilder.buildVideoEncodeCommand(
                        inputOriginPath, width - widthMargin, height - heightMargin, newBitRate, trimStart, newDuration, rotate,
                        brightFactor, outputPath, isSharp);
                resultCode = CommandRunner.execute(command);
            }
            // The final emission carries input path, output path and result code; onSuccess counts
            // code 0 as a success.
            resultBean.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputOriginPath);
            resultBean.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
            resultBean.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), resultCode);
            emitter.onNext(resultBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开结果页；
     */
    public void openResultActivity(Bundle bundle) {
        // Every key of the final bundle, including any summary text, is forwarded as intent
        // extras.
        Intent intent = new Intent(this, EditorResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
