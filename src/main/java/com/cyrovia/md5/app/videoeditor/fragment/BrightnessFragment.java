/*
 * Writes a brightness-adjusted copy of one picked media file through MediaCommandBuilder's palette
 * command. initView opens the picker at once and puts the slider at 100, and onMediaSelected shows
 * the chosen path. runProcess turns the slider position into the brightness argument, runs the
 * command and stores its exit code in the bundle. The options menu opens a web page carrying
 * AppConstants.encodingText.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.AppConstants;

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

public class BrightnessFragment extends EditorBaseFragment {
    public SeekBar seekBar;

    @Override
    public String runProcess(Bundle bundle) {
        // Linear mapping p * 20 / 100 - 10: 0 gives -10, 50 gives 0, 75 gives 5 and the starting
        // 100 gives 10.
        float brightness = (float)this.seekBar.getProgress() * 1.0F / 100.0F * 20.0F - 10.0F;
        String outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Input paths that match a decoded pattern get an output named from a different decoded
        // name.
        if (this.videoPath.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            outputPath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        int result = CommandRunner.execute(MediaCommandBuilder.buildPaletteCommand(this.videoPath, "" + brightness, outputPath));
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        // The path is returned whatever the exit code; failure shows only through the code stored
        // in the bundle.
        return outputPath;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_saturation;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onMediaSelected() {
        this.pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + this.videoPath);
    }

    @Override
    public void initView() {
        this.setHasOptionsMenu(true);
        this.pathLabel = (TextView)this.mRootView.findViewById(R.id.filePathTv);
        this.seekBar = this.mRootView.findViewById(R.id.seekBar);
        // Because of this start value, an untouched slider applies the strongest setting, 10.
        this.seekBar.setProgress(100);
        com.zhihu.matisse.Matisse.from(this).choose(MimeType.ofAll(), false).countable(true).capture(false).maxSelectable(1).restrictOrientation(1).thumbnailScale(0.85F).imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine()).forResult(this.selectRequestCode);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_intro, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The item is not checked, so every menu item opens the web page.
        Intent intent = new Intent(this.getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.encodingText);
        this.startActivity(intent);
        return super.onOptionsItemSelected(item);
    }
}
