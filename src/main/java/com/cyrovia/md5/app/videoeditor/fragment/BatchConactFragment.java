/*
 * Combines one chosen video with each video in a pending set, using FFmpeg-style commands. The
 * suffix button picks the single video. The pending set comes either from a multi-select picker or
 * from every matching file in a chosen folder, and each new result in onActivityResult replaces
 * the old set. The handle button checks both inputs and the VIP state, then runs processFiles
 * inside an Observable tied to the fragment's DESTROY event. A loading dialog shows until the work
 * finishes, and the summary bundle goes to ProgressHandler.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.DownloadLauncher;
import app.util2.CommonUtils;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.FragmentEvent;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BatchConactFragment extends BaseFragment {
    public Button suffixButton;
    public Button batchButton;
    /**
     * Path of the single video paired with every pending file; only the videoRequestCode result
     * sets it, and processing refuses to start while it is empty.
     */
    public String selectedPath;
    public int videoRequestCode = 333;
    /**
     * Input paths for the batch; processing walks it without removing entries, so the same batch
     * can be run again.
     */
    public Queue<String> pendingFiles = new LinkedList<>();

    /**
     * The VIP check runs before either option, so non-VIP users never reach a picker; option 0
     * returns as request 142 and option 1 as request 161.
     */
    private void onBatchChoice(DialogInterface dialog, int which) {
        if (!(new VipTrialManager()).isVip()) {
            (new DownloadLauncher(this.getActivity())).showVipDialog(this.getActivity(), true);
        } else {
            if (which == 0) {
                SelectMediaActivity.selectMultiVideo(this, 142, 199);
                return;
            }

            if (which == 1) {
                this.chooseFolder();
            }
        }

    }

    /**
     * For each pending file, a fresh output path and the inputs in the order [pending file,
     * selectedPath] go to one mix command; every output with exit code 0 is passed to the media
     * scanner.
     */
    private void processFiles(ObservableEmitter<Bundle> emitter) throws Exception {
        Bundle bundle = new Bundle();
        String outputPath = "";
        int result = 0;
        for (String pending : this.pendingFiles) {
            outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ArrayList<String> inputs = new ArrayList<>();
            inputs.add(pending);
            inputs.add(this.selectedPath);
            result = CommandRunner.execute(MediaCommandBuilder.buildMixInputsCommand(inputs, outputPath));
            if (result == 0) {
                MediaScannerConnection.scanFile(APP.context, new String[]{outputPath}, null, null);
            }
        }

        // Both variables are overwritten on each pass, so only the last file's code and path reach
        // the bundle; with three files where the second fails, the bundle reports 0 and the third
        // output.
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
        // A single bundle is emitted for the whole batch, so onSuccess runs once rather than once
        // per file.
        emitter.onNext(bundle);
        emitter.onComplete();
    }

    /**
     * Opens the loading dialog as the subscription starts; doFinally in onHandleClick closes it
     * after success, error or disposal.
     */
    private void showSavedHint(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this.getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void onHandleClick(View view) {
        // Needs at least one pending file and a non-empty selectedPath; otherwise only a toast is
        // shown.
        if (this.pendingFiles.size() < 1 || TextUtils.isEmpty(this.selectedPath)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            if (!(new VipTrialManager()).isVip()) {
                (new DownloadLauncher(this.getActivity())).showVipDialog(this.getActivity(), false);
                return;
            }

            // Binding to FragmentEvent.DESTROY disposes the work when the fragment is destroyed,
            // and doFinally still dismisses the dialog then.
            Observable.create(BatchConactFragment.this::processFiles)
                    .compose(RxLifecycleUtils.fragmentEventTransformer(BatchConactFragment.this, FragmentEvent.DESTROY))
                    .doOnSubscribe(BatchConactFragment.this::showSavedHint)
                    .doFinally(LoadingDialog::dismissDialog).subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        ProgressHandler.showResult(bundle);
                    }
                });

        }

    }

    /**
     * Lists folders only, starting from an empty folder path; the chosen folder comes back as
     * request 161.
     */
    public final void chooseFolder() {
        FolderChooserConfig config = new FolderChooserConfig();
        config.extensions = Arrays.asList(CommonUtils.emptyStringArray());
        config.showFiles = false;
        config.title = StringDecoder.decode(new byte[]{}, new byte[]{});
        config.folderPath = "";
        Intent intent = FolderChooserActivity.createIntent(this.getActivity(), config);
        this.startActivityForResult(intent, 161);
    }

    @Override
    public void initListener() {
        this.mRootView.findViewById(R.id.suffixBtn).setOnClickListener(BatchConactFragment.this::onSuffixClick);
        this.mRootView.findViewById(R.id.batchBtn).setOnClickListener(BatchConactFragment.this::onBatchClick);
        this.mRootView.findViewById(R.id.handleBtn).setOnClickListener(BatchConactFragment.this::onHandleClick);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        this.suffixButton = this.mRootView.findViewById(R.id.suffixBtn);
        this.batchButton = this.mRootView.findViewById(R.id.batchBtn);
    }

    /**
     * Each branch acts only on RESULT_OK, so a cancelled picker leaves selectedPath and
     * pendingFiles as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean hasSelection = true;
        String text;
        if (requestCode == this.videoRequestCode && resultCode == Activity.RESULT_OK) {
            this.selectedPath = SelectMediaActivity.obtainRs(data);
            // A null or non-existent path closes the hosting activity.
            if (this.selectedPath == null || !(new File(this.selectedPath)).exists()) {
                this.getActivity().finish();
            }
        } else if (requestCode == 161 && resultCode == Activity.RESULT_OK) {
            text = FolderChooserActivity.obtainResult(data).folderPath;
            // Keeps regular files whose name matches a decoded pattern, whose size exceeds 100
            // bytes and whose name lacks a decoded prefix; listFiles gives null when the path
            // cannot be listed.
            File[] files = (new File(text)).listFiles(candidate -> candidate.isFile()
                    && candidate.getName().matches(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    && candidate.length() > 100L
                    && !candidate.getName().startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})));
            // The old set is replaced only when at least one file qualifies; otherwise a toast
            // appears and the old set stays.
            if (files != null && files.length != 0) {
                this.pendingFiles.clear();
                int count = files.length;

                for(int index = 0; index < count; ++index) {
                    File file = files[index];
                    this.pendingFiles.add(file.getPath());
                }

                text = StringDecoder.decode(new byte[]{}, new byte[]{});
                UiUtils.showLongToast(text + files.length + StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else if (requestCode == 142 && resultCode == Activity.RESULT_OK) {
            List list = SelectMediaActivity.obtainList(data);
            // A null or empty selection leaves the previous pending set untouched.
            if (list == null || list.size() == 0 || list.size() <= 0) {
                hasSelection = false;
            }

            if (hasSelection) {
                this.pendingFiles.clear();
                text = StringDecoder.decode(new byte[]{}, new byte[]{});
                UiUtils.showLongToast(text + list.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
                this.pendingFiles.addAll(list);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.batch_conact;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    private void onSuffixClick(View view) {
        SelectMediaActivity.selectVideo(this, this.videoRequestCode);
    }

    private void onBatchClick(View view) {
        (new AlertDialog.Builder(this.getActivity())).setItems(new String[]{}, BatchConactFragment.this::onBatchChoice).show();
    }
}
