/*
 * Base for the video editor screens, where each subclass turns the selected video into an output
 * file through runProcess and refreshes its views in onMediaSelected. initView opens the picker,
 * and onActivityResult stores the chosen path or finishes the activity when no existing file is
 * chosen. Tapping the handle button builds an Rx Observable around processAndEmit, which hooks up
 * progress reporting, calls runProcess, adds the input and output paths to the bundle and emits it
 * for ProgressHandler.showResult. A loading dialog is shown on subscribe and dismissed in
 * doFinally. The stream is bound to the fragment lifecycle up to DESTROY.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.ProgressHandler;
import app.cache.DownloadLauncher;
import app.util2.LoadingDialog;
import app.lifecycle.RxLifecycleUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.io.File;

public abstract class EditorBaseFragment extends BaseFragment {
    /**
     * Shared by every picker launch and matched in onActivityResult; subclasses that open their
     * own picker pass the same code.
     */
    public int    selectRequestCode = 333;
    public String videoPath;
    public TextView pathLabel;

    public abstract String runProcess(Bundle outParam);

    public abstract void onMediaSelected();
    /**
     * Subclasses return true to make onHandleClick require VIP status before processing.
     */
    public boolean shouldBlockProcessing() {
        return false;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initListener() {
        View handleBtn = mRootView.findViewById(R.id.handleBtn);
        // Layouts without a handleBtn simply get no processing trigger.
        if (null != handleBtn) {
            handleBtn.setOnClickListener(this::onHandleClick);
        }
    }

    @Override
    public void initView() {
        pathLabel = mRootView.findViewById(R.id.filePathTv);
        SelectMediaActivity.selectVideo(this, this.selectRequestCode);
    }

    private void processAndEmit(ObservableEmitter<Bundle> emitter) throws Exception {
        Bundle data = new Bundle();
        // Set up before runProcess so that progress from the commands can be reported against the
        // video's duration in milliseconds.
        ProgressHandler.observeProgress(
                emitter,
                data,
                MediaCommandBuilder.getDurationMillisFloat(videoPath));
        final String outMoviePath = runProcess(data);
        // runProcess has already stored its exit code in data; the input and output paths are
        // added under decoded keys before the single emission.
        data.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), this.videoPath);
        data.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outMoviePath);
        emitter.onNext(data);
        emitter.onComplete();
    }

    public void onHandleClick(View view) {
        // Without VIP status a dialog is shown and processing never starts.
        if (shouldBlockProcessing()) {
            if (!new VipTrialManager().isVip()) {
                // 显示VIP弹窗
                new DownloadLauncher(getActivity()).showVipDialog(getActivity(), false);
                return;
            }
        }
        // No scheduler is applied here, so processAndEmit runs on the thread that subscribes; an
        // exception thrown inside it reaches the observer as an error.
        Observable.create(this::processAndEmit)
                .compose(RxLifecycleUtils.fragmentEventTransformer(this, FragmentEvent.DESTROY))
                .doOnSubscribe(this::showMessage)
                .doFinally(LoadingDialog::dismissDialog)
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        ProgressHandler.showResult(bundle);
                    }
                });
    }

    private void showMessage(Disposable subscriber) throws Exception {
        LoadingDialog.showLoadingWithMessage(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result with an earlier path still present calls onMediaSelected again; with
        // no path, or a path whose file is missing, the activity is finished.
        if (requestCode == this.selectRequestCode && resultCode == Activity.RESULT_OK) {
            this.videoPath = SelectMediaActivity.obtainRs(data);
        }
        if (this.videoPath == null || !new File(videoPath).exists()) {
            getActivity().finish();
        } else {
            onMediaSelected();
        }
    }
}
