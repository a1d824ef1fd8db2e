/*
 * Builds a solid-colour video from four typed values: duration, width, height and a hex colour.
 * The colour field can be typed by hand or filled from an RGB slider dialog, whose last confirmed
 * channel values are kept in red, green and blue so the dialog reopens at them. On the action
 * button, non-VIP users get the VIP dialog and nothing runs. VIP users get an Rx stream that reads
 * the fields, runs the built command and hands the exit status and output path in a Bundle to
 * ProgressHandler, with a loading dialog shown meanwhile.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.cache.DownloadLauncher;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.vip.VipTrialManager;
import app.util2.LoadingDialog;
import app.main.core.util.listener.SeekBarListener;
import io.reactivex.Observable;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qunxun.baselib.base.BaseFragment;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.FragmentEvent;

/**
 * 生成纯色视频
 */
public class OneColorFragment extends BaseFragment {
    public EditText durationEditText;
    public EditText widthEditText;
    public EditText heightEditText;
    public EditText colorEditText;
    /**
     * Channel values for the picker, also used as its starting slider positions; the defaults
     * become the hex text 7f7fd2 (127 → 7f, 127 → 7f, 210 → d2). They change only when the
     * dialog's OK button is pressed.
     */
    public int red = 127;
    public int green = 127;
    public int blue = 210;

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; the fragment runs its command directly.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_color;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        durationEditText = mRootView.findViewById(R.id.durationEt);
        widthEditText = mRootView.findViewById(R.id.widthEt);
        heightEditText = mRootView.findViewById(R.id.heightEt);
        colorEditText = mRootView.findViewById(R.id.colorEt);
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initListener() {
        // The picker only writes into colorEditText, and generation reads that field, so a typed
        // colour and a picked one are handled the same way.
        mRootView.findViewById(R.id.sltColorBtn).setOnClickListener(target -> {
            showColorPicker();
        });
        mRootView.findViewById(R.id.handleBtn).setOnClickListener(target -> {
            handleClick(target);
        });
    }

    private void handleClick(View target) {
        VipTrialManager buyManager = new VipTrialManager();
        // Non-VIP users see the VIP dialog and return before any field is read or any command is
        // built.
        if (!buyManager.isVip()) {
            new DownloadLauncher(getActivity()).showVipDialog(getActivity(), false);
            return;
        }

        // The field text is read inside the emitter, that is at subscribe time, and goes to the
        // command builder as entered; an empty field reaches it as an empty string.
        Observable.<Bundle>create(emitter -> {
                    Bundle result = new Bundle();
                    String duration = durationEditText.getText().toString();
                    String width = widthEditText.getText().toString();
                    String height = heightEditText.getText().toString();
                    String color = colorEditText.getText().toString();
                    // The output path is fixed before the command runs so it can be returned next
                    // to the exit status.
                    String outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    String[] cmd = MediaCommandBuilder.buildMetadataCommand(duration, width, height, color, outputPath);
                    // The exit status is stored, not checked, so a failed run still emits a Bundle
                    // and ProgressHandler gets both values to decide what to show.
                    int status = CommandRunner.execute(cmd);
                    result.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), status);
                    result.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
                    emitter.onNext(result);
                    emitter.onComplete();
                }).compose(RxLifecycleUtils.fragmentEventTransformer(this, FragmentEvent.DESTROY))
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe fires before the emitter body runs, so the loading dialog is
                    // up before the command starts.
                    LoadingDialog.showLoadingWithMessage(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                })
                .doFinally(() -> {
                    // doFinally runs after completion, error or disposal, so the loading dialog is
                    // dismissed in each of these cases.
                    LoadingDialog.dismissDialog();
                })
                .subscribe(new BaseObserver<Bundle>(null) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Only onSuccess is overridden; everything else is left to BaseObserver.
                        ProgressHandler.showResult(bundle);
                    }
                });
    }

    /**
     * Sliders preview the colour live in view_result, but the fields and colorEditText change only
     * on OK; Cancel leaves the last confirmed colour in place.
     */
    public final void showColorPicker() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_picker);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only width and height change; the copy is
        // applied after show().
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        View view = dialog.findViewById(R.id.view_result);
        final SeekBar sbRed = dialog.findViewById(R.id.seekbar_red);
        final SeekBar sbGreen = dialog.findViewById(R.id.seekbar_green);
        final SeekBar sbBlue = dialog.findViewById(R.id.seekbar_blue);
        final TextView tvRed = dialog.findViewById(R.id.tv_red);
        final TextView tvGreen = dialog.findViewById(R.id.tv_green);
        final TextView tvBlue = dialog.findViewById(R.id.tv_blue);
        tvRed.setText(red + "");
        tvGreen.setText(green + "");
        tvBlue.setText(blue + "");
        // Seeds the sliders and labels from the last confirmed values, not from the text in
        // colorEditText.
        sbRed.setProgress(red);
        sbGreen.setProgress(green);
        sbBlue.setProgress(blue);
        view.setBackgroundColor(Color.rgb(red, green, blue));      //设置初始化的颜色;
        sbRed.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvRed.setText(progress + "");
                // Each listener recomposes the preview from all three sliders' current progress,
                // not only its own argument, so the preview matches whichever slider moves.
                view.setBackgroundColor(Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress()));
            }
        });
        sbGreen.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvGreen.setText(progress + "");
                view.setBackgroundColor(Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress()));
            }
        });
        sbBlue.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvBlue.setText(progress + "");
                view.setBackgroundColor(Color.rgb(sbRed.getProgress(), sbGreen.getProgress(), sbBlue.getProgress()));
            }
        });

        dialog.findViewById(R.id.bt_ok).setOnClickListener(view1 -> {
            dialog.dismiss();
            // The dialog is dismissed first, but its sliders can still be read to commit the
            // chosen channels.
            red = sbRed.getProgress();
            green = sbGreen.getProgress();
            blue =  sbBlue.getProgress();
            String redHex = Integer.toHexString(red);
            // Integer.toHexString gives a single digit for 0–15, e.g. 10 → "a", padded here to
            // "0a", so each channel contributes two hex digits.
            redHex = redHex.length() == 1 ? "0" + redHex : redHex;
            String greenHex = Integer.toHexString(green);
            greenHex = greenHex.length() == 1 ? "0" + greenHex : greenHex;
            String blueHex = Integer.toHexString(blue);
            blueHex = blueHex.length() == 1 ? "0" + blueHex : blueHex;
            colorEditText.setText("" + redHex + greenHex + blueHex);
        });
        dialog.findViewById(R.id.bt_cancel)
                .setOnClickListener(view1 -> dialog.dismiss());
        dialog.show();
        // The WRAP_CONTENT size is applied to the window after show().
        dialog.getWindow().setAttributes(lp);
    }
}
