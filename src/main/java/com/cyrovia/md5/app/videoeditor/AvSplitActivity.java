/*
 * Runs the split action on the video chosen in the parent editor screen, but only for VIP users.
 * handleAction builds an RxJava chain: buildCutBundle runs the command from buildVideoMuteCommand
 * into a fresh path, AvSplitBundleConsumer maps the bundle further, and the final bundle goes to
 * ProgressHandler.showResult while a loading dialog is shown. splitSafely exposes splitVideo
 * through a signature with no checked exceptions, and the two path fields keep the most recent
 * outputs.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.core.base.feature.editor.AvSplitBundleConsumer;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.cache.DownloadLauncher;
import app.util2.LoadingDialog;

import android.os.Bundle;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.szn.xmt.R;

import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;

public class AvSplitActivity extends CutVideoActivity {
    public static final String SPLIT_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Reassigned by every buildCutBundle call, so it holds only the latest generated path.
     */
    public String outputPath4;
    /**
     * Reassigned by every splitVideo call, so it holds only the latest output path.
     */
    public String resultPath;

    /**
     * Used as the doOnSubscribe hook; the Disposable is ignored and only a loading dialog with a
     * message is shown before work starts.
     */
    private void showCutError(Disposable throwable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Runs synchronously inside the first map step: it records inputPath, runs the command, then
     * records the new output path; the command's return value is not put in the bundle.
     */
    private Bundle buildCutBundle(String inputPath, String value) throws Exception {
        Bundle result = new Bundle();
        result.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPath);
        String[] muteCommand = MediaCommandBuilder.buildVideoMuteCommand(inputPath, outputPath4 = PathUtils.newAudioPath());
        CommandRunner.run(muteCommand);

        result.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath4);
        return result;
    }

    /**
     * Runs buildVideoCopyCommand from value into a new output path, adds both that path and the
     * command's int result to the caller's bundle, and returns that same bundle instance.
     */
    private Bundle splitVideo(String value, Bundle bundle) throws Exception {
        String[] splitAudio = MediaCommandBuilder.buildVideoCopyCommand(value, resultPath = PathUtils.newOutputPath());
        int result = CommandRunner.run(splitAudio);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), resultPath);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        return bundle;
    }

    /**
     * Both arguments are unused; the only effect is enabling handleBtn.
     */
    @Override
    public void showDuration(int duration, String path) {
        View handleButton = findViewById(R.id.handleBtn);
        handleButton.setEnabled(true);

    }

    @Override
    public void handleAction() {
        // Non-VIP users get the dialog and nothing is processed.
        if (!new VipTrialManager().isVip()) {
            new DownloadLauncher(this).showVipDialog(this, false);
            return;
        }
        String inputPath = getSelectedPath();
        // The steps run in order on subscribe; doFinally dismisses the dialog whether the chain
        // completes, fails or is disposed by the lifecycle transformer.
        Observable.just(inputPath)
                .map(value -> this.buildCutBundle(inputPath, value))
                .map(new AvSplitBundleConsumer(this, inputPath))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnSubscribe(this::showCutError)
                .doFinally(LoadingDialog::dismissDialog)
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle result) {
                        ProgressHandler.showResult(result);
                    }
                });
    }

    /**
     * Wraps splitVideo for callers that cannot declare checked exceptions; any Throwable is
     * rethrown unchanged rather than wrapped.
     */
    public Bundle splitSafely(String value, Bundle bundle) {
        try {
            return this.splitVideo(value, bundle);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw before the call so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

}
