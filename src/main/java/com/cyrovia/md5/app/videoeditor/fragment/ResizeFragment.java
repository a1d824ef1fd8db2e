/*
 * Scales the selected video to a typed width and height, optionally keeping the original aspect
 * ratio or padding with black. onMediaSelected records the original size and fills both fields
 * with it. Text watchers then keep the other field in ratio, or warn when padding is on and a
 * value falls below the original. Keeping the ratio disables the padding box, and runProcess picks
 * the letterbox command only when padding is on and ratio-keeping is off.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.base.core.util.TextWatcherAdapter;
import app.util2.UiUtils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.szn.xmt.R;

/**
 * 宽高调整
 */
public class ResizeFragment extends EditorBaseFragment {
    public TextView infoTextView;
    public EditText widthEditText;
    public EditText heightEditText;
    public CheckBox keepRatioCheckBox;
    public CheckBox blackCheckBox;
    /**
     * Original size from getVideoSize; the base for ratio updates and the minimum quoted in the
     * padding warnings. They are 0 until a video is selected.
     */
    public int originalWidth;
    public int originalHeight;

    /**
     * The black box is disabled while keep-ratio is checked; disabling it does not change whether
     * it is checked.
     */
    private void updateBlackCheckBoxState(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            blackCheckBox.setEnabled(false);
        } else {
            blackCheckBox.setEnabled(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_resize;
    }

    @Override
    public void initView() {
        super.initView();
        infoTextView = mRootView.findViewById(R.id.infoTv);
        widthEditText = mRootView.findViewById(R.id.widthEt);
        heightEditText = mRootView.findViewById(R.id.heightEt);
        keepRatioCheckBox = mRootView.findViewById(R.id.radioCb);
        blackCheckBox = mRootView.findViewById(R.id.blackCb);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        super.initListener();

        widthEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The focus check lets only the field being typed in drive the other, so the
                // setText on the unfocused height field does not recompute the width back.
                if (keepRatioCheckBox.isChecked() && widthEditText.isFocused() && !TextUtils.isEmpty(s.toString())) {
                    int newWidth = Integer.valueOf(s.toString());
                    // Example with 1920×1080: width 1280 gives 1280 × 1080 / 1920 = 720; width
                    // 1000 gives 562.5, truncated to 562 by the int cast.
                    int newHeight = (int) (newWidth * originalHeight * 1.0f / originalWidth);
                    heightEditText.setText(newHeight + "");
                } else if (blackCheckBox.isChecked() && !TextUtils.isEmpty(s.toString())) {
                    int newWidth = Integer.valueOf(s.toString());
                    if (newWidth < originalWidth) {
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + originalWidth);
                    }
                }


            }
        });
        heightEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (keepRatioCheckBox.isChecked() && heightEditText.isFocused() && !TextUtils.isEmpty(s.toString())) {
                    int newHeight = Integer.valueOf(s.toString());
                    // Same ratio rule the other way: height 720 on 1920×1080 gives 720 × 1920 /
                    // 1080 = 1280.
                    int newWidth = (int) (newHeight * originalWidth * 1.0f / originalHeight);
                    widthEditText.setText(newWidth + "");
                } else if (blackCheckBox.isChecked() && !TextUtils.isEmpty(s.toString())) {
                    int newWidth = Integer.valueOf(s.toString());
                    if (newWidth < originalHeight) {
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + originalHeight);
                    }
                }
            }
        });
        keepRatioCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateBlackCheckBoxState(buttonView, isChecked);
        });
    }

    @Override
    public String runProcess(Bundle result) {
        // Empty or non-numeric field text makes Integer.valueOf throw NumberFormatException here.
        int width = Integer.valueOf(widthEditText.getText().toString());
        int height = Integer.valueOf(heightEditText.getText().toString());
        boolean keepRatio = keepRatioCheckBox.isChecked();
        boolean fillBlack = blackCheckBox.isChecked();
        String out = PathUtils.newOutputPath();
        int status;

        // The letterbox builder gets both the original and the target sizes; every other case uses
        // the even-size builder with the target size only.
        if (!keepRatio && fillBlack) {
            status = CommandRunner.execute(MediaCommandBuilder.buildLetterboxCommand(videoPath, out, originalWidth, originalHeight, width, height));
        } else {
            status = CommandRunner.execute(MediaCommandBuilder.buildEvenSizeCommand(videoPath, out, width, height));
        }
        result.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), status);
        // Returns the output path; the exit status goes into the bundle.
        return out;
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + videoPath);
        int[] size = MediaCommandBuilder.getVideoSize(videoPath);
        originalWidth = size[0];
        originalHeight = size[1];
        infoTextView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + originalWidth + StringDecoder.decode(new byte[]{}, new byte[]{}) + originalHeight);
        // Both fields restart from the original size each time a video is selected.
        widthEditText.setText(originalWidth + "");
        heightEditText.setText(originalHeight + "");
    }
}
