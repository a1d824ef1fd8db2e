/*
 * Rotates the selected video by 90, 180 or 270 degrees, using the same layout and radio group as
 * RotateFragment. At view creation it relabels the 90 and 270 buttons, and runProcess passes the
 * angle as an int to buildRotateCommand. Unlike RotateFragment it overrides no click handler and
 * has no VIP check.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.mvp.BasePresenter;
import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.FileUtils;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.szn.xmt.R;

/**
 * 视频旋转90度，180度，270度
 */
public class RotateRealFragment extends EditorBaseFragment {
    public RadioGroup rotateGroup;
    /**
     * Stays 90 until the group reports a change.
     */
    public int rotateAngle = 90;
    public RadioButton angle270Button;
    public RadioButton angle90Button;

    private void onAngleChanged(RadioGroup group, int checkedId) {
        // An unknown checked id leaves the angle unchanged.
        if (checkedId == R.id.rb90) {
            rotateAngle = 90;
        } else if (checkedId == R.id.rb180) {
            rotateAngle = 180;
        } else if (checkedId == R.id.rb270) {
            rotateAngle = 270;
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rotate;
    }

    @Override
    public void initView() {
        super.initView();
        rotateGroup = mRootView.findViewById(R.id.radioGroup);
        angle270Button = mRootView.findViewById(R.id.rb270);
        angle90Button = mRootView.findViewById(R.id.rb90);
        // Replaces the layout's text on these two buttons at runtime; the 180 button keeps its
        // layout text.
        angle90Button.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        angle270Button.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void initListener() {
        super.initListener();
        rotateGroup.setOnCheckedChangeListener((group, checkedId) -> onAngleChanged(group, checkedId));
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(videoPath));
    }

    @Override
    public String runProcess(Bundle result) {
        String out = PathUtils.newOutputPath();
        // The exit status goes into the bundle and the output path is returned.
        int status = CommandRunner.execute(MediaCommandBuilder.buildRotateCommand(videoPath, rotateAngle, out));
        result.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), status);
        return out;
    }
}
