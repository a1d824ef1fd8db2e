/*
 * Runs a colour-adjust command over the chosen video, passing its width and height, into a new
 * output path, and reports the exit code. The base class opens the picker and drives processing. A
 * second button opens VideoEditorFrameActivity with a DemoInfo for the two-video screen, and any
 * menu item opens a web view.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.videoeditor.DemoInfo;
import com.cyrovia.md5.app.videoeditor.VideoEditorFrameActivity;
import com.szn.xmt.R;

public class InsightFragment extends EditorBaseFragment {

    @Override
    public String runProcess(Bundle outParam) {
        // getVideoSize is read as width at index 0 and height at index 1, the same order as in the
        // other editors.
        int[] result = MediaCommandBuilder.getVideoSize(videoPath);
        int width = result[0];
        int height = result[1];
        String outpath = PathUtils.newOutputPath();
        int errcode = CommandRunner.execute(MediaCommandBuilder.buildColorAdjustCommand(videoPath, outpath, width, height));
        outParam.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), errcode);
        return outpath;
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + videoPath);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Starts a fresh editor activity carrying a DemoInfo built from R.string.insight2, then
        // shows a toast; this screen stays on the back stack.
        mRootView.findViewById(R.id.twoVideoBtn).setOnClickListener(view -> {
            Intent target = new Intent(getActivity(), VideoEditorFrameActivity.class);
            DemoInfo demoInfo = new DemoInfo(R.string.insight2,
                    R.string.insight2, true, false);
            target.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), demoInfo);
            startActivity(target);
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        });
    }

    @Override
    public void initView() {
        super.initView();
        // Needed so that onCreateOptionsMenu is called and menu_insight is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_insight;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.szn.xmt.R.menu.menu_insight, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item leads to the same web view with two decoded extras.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

}
