/*
 * Crops the chosen video to a width and height typed into two fields and writes a new output file.
 * super.initView opens the base picker, and the fields are bound before any result arrives.
 * onMediaSelected shows the video's size and pre-fills the fields, choosing between two decoded
 * presets and a value derived from the size.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.szn.xmt.R;

public class MaoboliFragment extends EditorBaseFragment {

    public TextView	infoLabel;
    public EditText	widthInput;
    public EditText	heightInput;

    public int			videoWidth;
    public int			videoHeight;

    @Override
    public String runProcess(Bundle outParam) {
        // An empty or non-numeric field makes Integer.valueOf throw, and that exception reaches
        // the base observer as an error instead of producing an output.
        int cropWidth = Integer.valueOf(widthInput.getText().toString());
        int cropHeight = Integer.valueOf(heightInput.getText().toString());
        String outpath = PathUtils.newOutputPath();
        int errcode = CommandRunner.execute(MediaCommandBuilder.buildCropCommand(videoPath, outpath, cropWidth, cropHeight));
        outParam.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), errcode);
        return outpath;
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + videoPath);
        int[] result = MediaCommandBuilder.getVideoSize(videoPath);
        videoWidth = result[0];
        videoHeight = result[1];
        infoLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + videoWidth + StringDecoder.decode(new byte[]{}, new byte[]{}) + videoHeight);
        // Landscape videos get one decoded preset, and portrait videos of exactly 720 by 1280 get
        // another.
        if (videoWidth > videoHeight) {
            widthInput.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            heightInput.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else if (videoWidth == 720 && videoHeight == 1280) {
            widthInput.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            heightInput.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            // Any other size keeps the width and adds 100 to the height, so a 540 by 960 video
            // pre-fills 540 and 1060.
            widthInput.setText("" + videoWidth);
            heightInput.setText("" + (videoHeight + 100));
        }
    }

    @Override
    public void initView() {
        // The super call binds pathLabel and launches the picker; onMediaSelected uses these
        // fields only after the pick returns, so binding them afterwards is enough.
        super.initView();
        infoLabel = mRootView.findViewById(R.id.infoTv);
        widthInput = mRootView.findViewById(R.id.widthEt);
        heightInput = mRootView.findViewById(R.id.heightEt);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_maoboli;
    }

}
