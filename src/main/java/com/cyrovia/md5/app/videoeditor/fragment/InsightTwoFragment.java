/*
 * Overlays the second selected video on the first at position 0,0 and writes the result to a new
 * output path. initView does not call super; it opens a Matisse picker for up to two videos
 * instead of the base class's single-video picker. onActivityResult is overridden to keep the list
 * and finish the activity unless at least two paths come back. onMediaSelected then copies the
 * first path into videoPath, which the base processAndEmit reads for duration and the result
 * bundle. It also shows both thumbnails and sizes.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import com.bumptech.glide.Glide;
import app.StringDecoder;
import app.util2.UiUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import java.util.List;

public class InsightTwoFragment extends EditorBaseFragment {

    public TextView	infoLabel;
    public ImageView	thumbView1;
    public ImageView	thumbView2;

    public List<String> selectedPaths;

    @Override
    public String runProcess(Bundle outParam) {
        String outMoviePath = PathUtils.newOutputPath();
        // Only the first two entries are used; the first is the base and the second the overlay,
        // both at offset 0,0.
        final int errcode = CommandRunner.execute(MediaCommandBuilder.buildOverlayPositionCommand(selectedPaths.get(0), selectedPaths.get(1), 0, 0, outMoviePath));
        outParam.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), errcode);
        return outMoviePath;
    }

    @Override
    public void onMediaSelected() {
        // videoPath must be set here, because the base processing reads it for the progress
        // duration and the input-path entry in the result bundle.
        videoPath = selectedPaths.get(0);
        Glide.with(this).load(videoPath).into(thumbView1);
        Glide.with(this).load(selectedPaths.get(1)).into(thumbView2);

        int[] result1 = MediaCommandBuilder.getVideoSize(videoPath);
        // Shows the first video's size, and append adds the second's, so infoLabel ends up listing
        // both as width and height pairs.
        infoLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + result1[0] + StringDecoder.decode(new byte[]{}, new byte[]{}) + result1[1]);
        int[] result2 = MediaCommandBuilder.getVideoSize(selectedPaths.get(1));
        infoLabel.append(StringDecoder.decode(new byte[]{}, new byte[]{}) + result2[0] + StringDecoder.decode(new byte[]{}, new byte[]{}) + result2[1]);
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void initView() {
        setHasOptionsMenu(true);
        pathLabel = mRootView.findViewById(R.id.filePathTv);
        infoLabel = mRootView.findViewById(R.id.infoTv);
        thumbView1 = mRootView.findViewById(R.id.thumbIv1);
        thumbView2 = mRootView.findViewById(R.id.thumbIv2);
        // maxSelectable(2), together with the check in onActivityResult, means processing always
        // sees exactly two paths.
        Matisse.from(this)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(2)
                .spanCount(1)
                .thumbnailScale(0.85f)
                .imageEngine(new PicassoEngine())
                .forResult(this.selectRequestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_insight_two;
    }

    /**
     * Replaces the base handling completely: super is not called, so the base check on videoPath
     * never runs for this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.selectRequestCode && resultCode == Activity.RESULT_OK) {
            this.selectedPaths = SelectMediaActivity.obtainList(data);
        }
        // Fewer than two paths, or a cancelled pick with no earlier list, gives a toast and closes
        // the activity.
        if (this.selectedPaths == null || this.selectedPaths.size() <= 1) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            getActivity().finish();
        } else {
            onMediaSelected();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.szn.xmt.R.menu.menu_insight_two, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A null listener on the positive button just dismisses the dialog; every menu item shows
        // the same dialog.
        new AlertDialog.Builder(getActivity())
            .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
            .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
            .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
            .show();
        return super.onOptionsItemSelected(item);
    }

}
