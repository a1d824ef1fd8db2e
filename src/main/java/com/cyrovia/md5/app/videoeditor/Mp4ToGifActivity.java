/*
 * Converts one or more chosen videos, one file at a time, by building media commands and running
 * them through CommandRunner, writing either a single output per file or a numbered set of segment
 * files. The user picks videos (or a whole folder for batch work) and sets frame rate and width
 * with two seek bars whose values are mirrored into text views. handleAction parses those texts
 * and runs the commands inside an Observable whose bundles drive a loading dialog. When a file
 * finishes, the subscriber moves curIndex to the next file and calls handleAction again. After the
 * last file it opens EditorResultActivity. Batch selection is gated by VipTrialManager.isLongVip
 * and processing by isVip.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.lifecycle.RxLifecycleUtils;
import app.util.IntentUtils;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.DownloadLauncher;
import app.util2.AppConstants;
import app.util2.AppMetaData;
import app.util2.CommonUtils;
import app.util2.ConfigStore;
import app.util2.FileUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;
import app.ads.AdManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.android.approval.file_choose.FolderChooserResult;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.File;
import java.io.FileFilter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen that drives selection, settings and sequential processing of mSelectedFiles.
 */
public class Mp4ToGifActivity extends com.qunxun.baselib.base.BaseActivity {

    /**
     * Tag for the Log.d call in showFileInfo.
     */
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    public TextView frameEt;
    public TextView widthEt;
    public EditText durationEt;
    public TextView filePathTv;
    public TextView infoTv;
    public ViewGroup durationLl;
    public SeekBar frameSeekBar, widthSeekBar;
    public View handleBtn;
    public List<String> mSelectedFiles;
    /**
     * Default used until frameEt holds a digits-only value; handleAction overwrites it on each
     * run.
     */
    public int frameRate = 8;
    /**
     * Collects one output path per finished file, but only when more than one file is selected;
     * its size feeds the summary text handed to the result screen.
     */
    public List<String> newPaths = new ArrayList<>();
    /**
     * Index into mSelectedFiles of the file being processed; -1 means no run is active, and it is
     * reset after the last file and on every activity result.
     */
    public int curIndex = -1;
    /**
     * Set by the two buttons before startProcessing: false makes handleAction run a first command
     * into a cache path, while true skips that step.
     */
    public boolean wholeVideo = true;

    /**
     * Static accessors used by the anonymous seek bar listeners to reach the text views.
     */
    public static TextView getFrameEt(Mp4ToGifActivity th) {
        return th.frameEt;
    }

    public static TextView getWidthEt(Mp4ToGifActivity th) {
        return th.widthEt;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_to_gif;
    }

    @Override
    public void initView() {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Request code 102 is the one onActivityResult handles as the video selection result.
        SelectMediaActivity.selectMultiVideo(this, 102, 99);
        final SharedPreferences pref = getPreferences(MODE_PRIVATE);
        // Restores the last saved frame value, default 10; the seek bar listener then copies it
        // into frameEt.
        int zhen = pref.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 10);
        frameSeekBar.setProgress(zhen);
    }

    @Override
    public void initData() {
        frameEt = findViewById(R.id.frameEt);
        widthEt = findViewById(R.id.widthEt);
        durationEt = findViewById(R.id.duratioEt);
        filePathTv = findViewById(R.id.filePathTv);
        infoTv = findViewById(R.id.infoTv);
        handleBtn = findViewById(R.id.handleBtn);
        durationLl = findViewById(R.id.durationLl);
        frameSeekBar = (SeekBar) findViewById(R.id.zhenSb);
        widthSeekBar = (SeekBar) findViewById(R.id.kuanSb);
        AdManager ad = new AdManager(this);
        ViewGroup adTop = findViewById(R.id.bannerLl);
        ad.showBanner(adTop);

        // handleBtn2 is hidden only when the metadata value has the given prefix and the config
        // value is empty; in every other case the early return keeps it visible.
        if (!AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})).startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))
                || !TextUtils.isEmpty(ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), ""))) {
            return;
        }
        findViewById(R.id.handleBtn2).setVisibility(View.GONE);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    /**
     * Processes one input path and, on success, chains itself to the next entry of mSelectedFiles.
     * A digits-only frame text updates frameRate, and any other frame text keeps the previous
     * value. A non-numeric width shows the exception message and aborts before anything runs.
     */
    public void handleAction(String uri) {
        final Context context = this;
        boolean isHandleVertical = true;
        String frame = this.frameEt.getText().toString();
        final int width;
        try {
            if (TextUtils.isDigitsOnly(frame)) {
                this.frameRate = Integer.valueOf(frame).intValue();
            }
            width = Integer.valueOf(this.widthEt.getText().toString()).intValue();
        } catch (NumberFormatException e) {
            UiUtils.showLongToast(e.getMessage());
            return;
        }
        // 0 is View.VISIBLE, so splitting is on only after splitTv has revealed durationLl.
        if (this.durationLl.getVisibility() != 0) {
            isHandleVertical = false;
        }
        final boolean splitFile = isHandleVertical;
        // Values are read from the views here, before the Observable, so the lambda captures plain
        // final values.
        final String segTime = splitFile ? this.durationEt.getText().toString() : "";

        Bundle args = new Bundle();
        final Bundle finalArgs = args;

        // A nonzero exit code from the first command is emitted straight away with no output path,
        // and the subscriber shows it as an error.
        Observable.create((ObservableEmitter<Bundle> emit) -> {
            String tempRoot = "";
            int result = 0;
            if (wholeVideo) {
                result = 0;
            } else {
                tempRoot = PathUtils.newCachePath();
                result = CommandRunner.run(MediaCommandBuilder.buildSizeCommand(uri, frameRate, width, tempRoot));
            }
            if (result != 0) {
                args.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
                emit.onNext(args);
                emit.onComplete();
                return;
            }
            args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), uri);
            float duration = MediaCommandBuilder.getDurationMillisFloat(uri);
            // The progress handler is given the emitter, the shared bundle and the duration in
            // milliseconds.
            ProgressHandler.observeProgress(emit, args, (long) duration);
            if (splitFile) {
                // Segment names derive from the input path's hash, so the same input always
                // produces the same names.
                int id = Math.abs(uri.hashCode());
                String outRoot = PathUtils.getRootDir();
                // Empty or non-numeric text throws NumberFormatException and zero is rejected;
                // either one reaches the error callback, which only dismisses the dialog.
                int segRec = Integer.valueOf(segTime);
                if (segRec == 0) throw new IllegalArgumentException(segTime);
                float totalRec = MediaCommandBuilder.getDurationMillisFloat(uri) / 1000.0f;
                // one output file per segment of segRec seconds
                int segSize = (int) Math.ceil(totalRec / segRec);
                List<String> newPaths = new ArrayList<>();
                for (int i = 1; i <= segSize; i++) {
                    File tmp = FileUtils.getChildFileOf(outRoot, id + StringDecoder.decode(new byte[]{}, new byte[]{}) + i + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    newPaths.add(tmp.getPath());
                }

                result = CommandRunner.run(MediaCommandBuilder.buildSegmentCommand(uri, tempRoot, frameRate, width, newPaths, segRec, totalRec));
                // On success the segments are scanned so the media store lists them; on failure
                // only files under 100 bytes are removed, so larger partial segments remain.
                if (result == 0) {
                    MediaScannerConnection.scanFile(APP.context,
                            newPaths.toArray(new String[newPaths.size()]), null, null);
                } else {
                    for (String path : newPaths) {
                        File file = new File(path);
                        if (file.length() < 100) {
                            file.delete();
                        }
                    }
                }
            } else {
                // The single output is scanned and its path stored whatever the exit code.
                String dstPath = PathUtils.newTempPath();
                if (wholeVideo) {
                    result = CommandRunner.run(MediaCommandBuilder.buildScaleFilterCommand(uri, frameRate, width, dstPath));
                } else {
                    result = CommandRunner.run(MediaCommandBuilder.buildDualInputCommand(uri, tempRoot, frameRate, width, dstPath));
                }
                MediaScannerConnection.scanFile(APP.context, new String[]{dstPath}, null, null);
                args.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), dstPath);
            }
            // Removing the cache path is best-effort; any exception is only logged so the result
            // is still emitted.
            try {
                if (!TextUtils.isEmpty(tempRoot)) {
                    new File(tempRoot).delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            args.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);

            // Saves frame rate and width synchronously for the next launch. initView and
            // showFileInfo read them back.
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            pref.edit()
                    .putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), frameRate)
                    .putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), width)
                    .commit();
            emit.onNext(args);
            emit.onComplete();
        }).compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> {
                    // Example: curIndex 1 with 5 selected files formats 2 and 5 into the title; a
                    // whole-video run shows a fixed message instead.
                    String title = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}),
                            (curIndex + 1), mSelectedFiles.size());
                    LoadingDialog.showLoadingWithMessage(context, wholeVideo ? StringDecoder.decode(new byte[]{}, new byte[]{}) : title);
                })

                .subscribe(emitted -> {
                    // finalArgs is the same bundle the emitter fills, and a missing result key
                    // yields -1. So -1 means a progress update that only rewrites the dialog
                    // message, and any other value marks the end of this file.
                    int result = finalArgs.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
                    if (result == -1) {
                        ProgressDialog pd = LoadingDialog.getProgressDialog();
                        String path = finalArgs.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        if (pd != null) {
                            pd.setMessage(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                    (curIndex + 1), mSelectedFiles.size(), path + StringDecoder.decode(new byte[]{}, new byte[]{})));
                        }
                    } else {
                        LoadingDialog.dismissDialog();
                        if (result == 0) {
                            if (mSelectedFiles.size() > 1) {
                                newPaths.add(finalArgs.getString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                                finalArgs.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), newPaths.size(), mSelectedFiles.size()));
                            }
                            // Until the last index is reached, each success starts a fresh
                            // subscription for the next path; the chain stops at the first
                            // failure.
                            if (curIndex != mSelectedFiles.size() - 1) {
                                curIndex++;
                                handleAction(mSelectedFiles.get(curIndex));
                            } else {
                                curIndex = -1;
                                Intent intent = new Intent(APP.context, EditorResultActivity.class);
                                intent.putExtras(finalArgs);
                                // NEW_TASK is added because the intent is built on the application
                                // context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else if (result == 255) {
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        } else {
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + result);
                        }
                    }
                }, throwable -> {
                    // Thrown errors, such as a bad segment length, close the dialog and are only
                    // printed.
                    LoadingDialog.dismissDialog();
                    throwable.printStackTrace();
                });

    }

    @Override
    public void initListener() {
        handleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button fixes the mode before processing starts.
                wholeVideo = false;
                startProcessing();
            }
        });
        findViewById(R.id.handleBtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wholeVideo = true;
                startProcessing();
            }
        });
        findViewById(R.id.splitTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once shown, nothing in this class hides durationLl again, so split mode stays
                // on.
                durationLl.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.learnTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link comes from remote config and falls back to AppConstants.localeText.
                String url = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.localeText);
                IntentUtils.openUri(url, Mp4ToGifActivity.this);
            }
        });
        frameSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seek bar progress is mirrored as text because handleAction parses the text, not
                // the bar.
                getFrameEt(Mp4ToGifActivity.this).setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                getWidthEt(Mp4ToGifActivity.this).setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Opens a folder-only chooser; its result returns under request code 161.
     */
    public final void openFolderPicker() {
        final FolderChooserConfig config = new FolderChooserConfig();

        config.extensions = Arrays.asList(CommonUtils.emptyStringArray());
        config.showFiles = false;

        config.folderPath = StringDecoder.decode(new byte[]{}, new byte[]{});

        config.title = "";

        final Intent intent = FolderChooserActivity.createIntent(getApplicationContext(), config);
        startActivityForResult(intent, 161);
    }

    /**
     * Both batch paths need long VIP. Position 0 reopens multi-video selection and position 1
     * opens the folder chooser.
     */
    private void onBatchChoice(DialogInterface dialogInterface, int position) {
        if (!new VipTrialManager().isLongVip()) {
            new DownloadLauncher(this).showVipDialog(this, true);
            return;
        }
        if (position == 0) {
            SelectMediaActivity.selectMultiVideo(this, 102, 199);
        } else if (position == 1) {
            openFolderPicker();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result cancels a pending run index.
        curIndex = -1;
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            mSelectedFiles = SelectMediaActivity.obtainList(data);
            if (mSelectedFiles == null || mSelectedFiles.size() == 0) {
                finish();
                return;
            }
            // Without long VIP a multi-file pick is cut down to its first file.
            if (mSelectedFiles.size() > 1) {
                if (new VipTrialManager().isLongVip()) {
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + mSelectedFiles.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else {
                    String first = mSelectedFiles.get(0);
                    mSelectedFiles.clear();
                    mSelectedFiles.add(first);
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            showFileInfo(mSelectedFiles.get(0));
        } else if (requestCode == 161 && resultCode == Activity.RESULT_OK) {
            final FolderChooserResult config = FolderChooserActivity.obtainResult(data);
            final File dir = new File(config.folderPath);
            File[] videoArray = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Keeps only regular files whose name matches the pattern, that are larger
                    // than 100 bytes and that lack the excluded prefix.
                    return pathname.isFile() && pathname.getName().matches(StringDecoder.decode(new byte[]{}, new byte[]{})) && pathname.length() > 100 && !pathname.getName().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            });

            // An empty folder keeps the previous selection and only shows a message.
            if (videoArray == null || videoArray.length == 0) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }

            mSelectedFiles.clear();

            for (File item : videoArray) {
                mSelectedFiles.add(item.getPath());
            }
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + videoArray.length + StringDecoder.decode(new byte[]{}, new byte[]{}));
            showFileInfo(mSelectedFiles.get(0));
        } else {
            // Cancelled pickers and unknown request codes close the screen.
            finish();
        }
    }

    /**
     * Requires VIP. The screen stays on until onDestroy clears the flag. curIndex moves from -1 to
     * 0, matching the first path passed in.
     */
    public final void startProcessing() {
        if (!new VipTrialManager().isVip()) {
            new DownloadLauncher(this).showVipDialog(this, false);
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        curIndex++;
        handleAction(mSelectedFiles.get(0));
    }

    public final void showFileInfo(String path) {
        Log.d(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + path + StringDecoder.decode(new byte[]{}, new byte[]{}));
        filePathTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(path));
        // size[0] is used as the width and size[1] as the height of the video.
        int[] size = MediaCommandBuilder.getVideoSize(path);
        float duration = MediaCommandBuilder.getDurationMillisFloat(path) / 1000.0f;
        if (duration > 0) {
            // The duration in seconds is truncated to one decimal, so 12.37 shows as 12.3.
            BigDecimal decimal = new BigDecimal(duration).setScale(1, BigDecimal.ROUND_DOWN);
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            int kuan = pref.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 480);

            // The width bar cannot exceed the video width. For example, a saved 480 on a 320-wide
            // video is clamped to 320.
            widthSeekBar.setMax(size[0]);
            if (kuan > size[0]) {
                kuan = size[0];
            }
            widthSeekBar.setProgress(kuan);
            infoTv.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), size[0], size[1], decimal + ""));
        } else {
            // A non-positive duration is treated as unreadable, so the screen shows a message and
            // closes.
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            finish();
        }
        // The action buttons are enabled only once file info has been shown.
        findViewById(R.id.handleBtn).setEnabled(true);
        findViewById(R.id.handleBtn2).setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_togif, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the keep-screen-on flag that startProcessing set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The batch menu item opens a choice dialog whose selection index is routed to
        // onBatchChoice.
        if (id == R.id.action_batch) {
            new AlertDialog.Builder(this)
                    .setItems(new String[]{}
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBatchChoice(dialog, which);
                                }
                            }).show();
        }

        return super.onOptionsItemSelected(item);
    }

}
