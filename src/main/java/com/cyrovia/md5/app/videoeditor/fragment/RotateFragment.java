/*
 * Rotation screen gated by VIP status: a radio group selects 90, 180 or 270 into rotateAngle, and
 * runProcess passes that angle as text, with the input and a new output path, to
 * buildWatermarkCommand. On the action button, non-VIP users get the VIP dialog instead of the
 * base-class handling.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.mvp.BasePresenter;
import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.cache.DownloadLauncher;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.vip.VipTrialManager;
import app.util2.FileUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.szn.xmt.R;

public class RotateFragment extends EditorBaseFragment {
    public RadioGroup rotateGroup;
    /**
     * Stays 90 until the group reports a change.
     */
    public int rotateAngle = 90;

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
    public void onHandleClick(View target) {
        VipTrialManager buyManager = new VipTrialManager();
        // Returns before super.onHandleClick, so for non-VIP users no processing starts.
        if (!buyManager.isVip()) {
            new DownloadLauncher(getActivity()).showVipDialog(getActivity(), false);
            return;
        }
        super.onHandleClick(target);
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(videoPath));
    }

    @Override
    public String runProcess(Bundle result) {
        String out = PathUtils.newOutputPath();
        // The angle is passed as a string; the exit status goes into the bundle and the output
        // path is returned.
        int status = CommandRunner.execute(MediaCommandBuilder.buildWatermarkCommand(videoPath, rotateAngle + "", out));
        result.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), status);
        return out;
    }
}
