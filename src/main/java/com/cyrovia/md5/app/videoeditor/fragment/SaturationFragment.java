/*
 * Turns the seek bar position into a signed number and runs a
 * MediaCommandBuilder.buildOverlayCommand command with it on the single picked file, writing to a
 * new path from PathUtils.newNamedPath and putting CommandRunner's status into the results bundle.
 * initView opens the Matisse picker for one item of any type, and every options-menu selection
 * opens WebviewActivity with an intro text.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.AppConstants;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrovia.md5.WebviewActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

public class SaturationFragment extends EditorBaseFragment {

    public SeekBar saturationBar;

    @Override
    public String runProcess(Bundle results) {
        // Maps progress p to p/100*20-10, so 0 gives -10, 50 gives 0 and the initial 100 gives 10;
        // the 1f factor keeps the division from being integer division.
        float saturation = saturationBar.getProgress() * 1f / 100 * 20 - 10;
        String outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{},new byte[]{}));
        // Inputs whose path matches the pattern get an output path built from a different name.
        if (videoPath.matches(StringDecoder.decode(new byte[]{},new byte[]{}))) {
            outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{},new byte[]{}));
        }

        // The value is passed as its string form, e.g. "10.0" for progress 100.
        String[] command = MediaCommandBuilder.buildOverlayCommand(videoPath, outputPath, "" + saturation);
        int statusCode = CommandRunner.execute(command);

        results.putInt(StringDecoder.decode(new byte[]{},new byte[]{}), statusCode);
        return outputPath;
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{},new byte[]{}) + videoPath);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_saturation;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        setHasOptionsMenu(true);
        pathLabel = (TextView) mRootView.findViewById(R.id.filePathTv);
        saturationBar = mRootView.findViewById(R.id.seekBar);
        // Starts at 100, which runProcess turns into 10.
        saturationBar.setProgress(100);

        // Only one item may be picked, of any media type; the result arrives under
        // selectRequestCode.
        Matisse.from(this)
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(selectRequestCode);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_intro, menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // item is not checked, so every menu selection opens WebviewActivity with two string
        // extras, the second being AppConstants.encodingText.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{},new byte[]{}), StringDecoder.decode(new byte[]{},new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{},new byte[]{}), AppConstants.encodingText);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }
}
