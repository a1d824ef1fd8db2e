/*
 * Splits the selected video by whole seconds, changes the tempo of each piece in turn, and joins
 * the results into one output. runProcess works in a cache subfolder named from the input path's
 * hash: one command produces one file per whole second of the duration, a tempo command runs on
 * each file, and the adjusted files are sorted, written to a list file and passed to the final
 * command. initView opens the Matisse video picker at once; onMediaSelected then reads the frame
 * rate to set the slider and its label. Any options item opens WebviewActivity.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.MediaFileHelper;
import app.media.ffmpeg.PathUtils;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.main.core.util.listener.SeekBarListener;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RandomPlayFragment extends EditorBaseFragment {
    public SeekBar seekBar;
    public TextView frameTextView;
    /**
     * Frame rate of the selected video from getFrameRate; it also becomes the slider's maximum.
     */
    public int frameCount;

    @Override
    public String runProcess(Bundle bundle) {
        int frameIndex = 0;
        String inputPath = videoPath;
        seekBar.getProgress();
        File cacheDir = APP.context.getExternalCacheDir();
        // The folder name depends only on the input path, so leftovers from an earlier run on the
        // same video are deleted and the folder is recreated empty.
        File tempDir = new File(cacheDir, "" + Math.abs(inputPath.hashCode()));
        if (tempDir.exists()) {
            PathUtils.deleteRecursively(tempDir);
        }
        tempDir.mkdirs();

        // Duration in seconds, from milliseconds divided by 1000.
        float duration = MediaCommandBuilder.getDurationMillisFloat(videoPath) * 1.0f / 1000.0f;

        List<String> paths = new ArrayList<>();
        List<String> cmd = new ArrayList<>();
        cmd.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        cmd.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        cmd.add(videoPath);
        // One output per whole second that starts before the end: a 3.5 s video gives indexes 0,
        // 1, 2, 3 (four files), and a 3.0 s video gives 0, 1, 2.
        while (frameIndex < duration) {
            String filePath = new File(tempDir, frameIndex + StringDecoder.decode(new byte[]{}, new byte[]{})).getPath();
            cmd.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            cmd.add(frameIndex + "");
            cmd.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            cmd.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
            cmd.add(filePath);
            frameIndex++;
        }
        // All per-second outputs come from a single command, and every later step runs only if it
        // exits with 0.
        int status = CommandRunner.execute(cmd.toArray(new String[cmd.size()]));
        if (status == 0) {
            for (File child : tempDir.listFiles()) {
                // The folder was recreated empty, so it holds only first-stage files here;
                // stripping the decoded suffix leaves the second's number, which decides the tempo
                // factor.
                String name = child.getName().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                File file = new File(tempDir, StringDecoder.decode(new byte[]{}, new byte[]{}) + name + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Integer.valueOf throws NumberFormatException if the stripped name is not plain
                // digits.
                int i = Integer.valueOf(name).intValue();
                // Even seconds get factor 0.9090909 (1/1.1) and odd seconds get 1.1, so the tempo
                // alternates from second to second; the exit status of these commands is not
                // checked.
                if (i % 2 == 0) {
                    String[] fastCmd = MediaCommandBuilder.buildTempoCommand(child.getPath(), file.getPath(), 0.9090909f);
                    CommandRunner.execute(fastCmd);
                } else {
                    String[] slowCmd = MediaCommandBuilder.buildTempoCommand(child.getPath(), file.getPath(), 1.1f);
                    CommandRunner.execute(slowCmd);
                }
            }
            // Only the adjusted files, marked by the decoded prefix, are kept for joining.
            File[] children = tempDir.listFiles((dir, name) -> name.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})));
            // in time order: the names differ only in their second's number
            Arrays.sort(children, Comparator.comparingInt((File child) -> child.getName().length()).thenComparing(File::getName));
            for (File child : children) {
                paths.add(child.getPath());
            }
            String filePath = MediaFileHelper.writeListToCacheFile(APP.context, paths);
            String outputPath = PathUtils.newOutputPath();
            String[] thumbCmd = MediaCommandBuilder.buildThumbnailCommand(filePath, outputPath);
            status = CommandRunner.execute(thumbCmd);
            // Only a successful final command registers the output with the media scanner; the
            // bundle gets the status either way.
            if (status == 0) {
                //更新库
                MediaScannerConnection.scanFile(APP.context, new String[]{outputPath}, null, null);
            }
            // These values are written only when the first command succeeded; otherwise the bundle
            // is left untouched.
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), inputPath);
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputPath);
            bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), status);
        }
        // The temporary folder is removed on both the success and the failure path.
        PathUtils.deleteRecursively(tempDir);
        // Returns an empty string; the output path travels in the bundle instead.
        return "";
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(videoPath));
        frameCount = MediaCommandBuilder.getFrameRate(videoPath);
        // A rate of 30 or less sets progress 3 and a rate above 50 sets 6; rates from 31 to 50
        // keep the earlier progress and label.
        if (frameCount <= 30) {
            frameTextView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            seekBar.setProgress(3);
        } else if (frameCount > 50) {
            frameTextView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            seekBar.setProgress(6);
        }
        seekBar.setMax(frameCount);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_frame;
    }

    @Override
    public void initView() {
        // Enables onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        pathLabel = mRootView.findViewById(R.id.filePathTv);
        frameTextView = mRootView.findViewById(R.id.frameTv);
        seekBar = mRootView.findViewById(R.id.seekBar);
        seekBar.setProgress(3);
        // The picker opens as soon as the view is built and allows one video; its result comes
        // back under selectRequestCode.
        com.zhihu.matisse.Matisse.from(this)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(selectRequestCode);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                // The label is updated only on user drags, so the programmatic setProgress in
                // onMediaSelected keeps the text set there.
                if (fromUser) {
                    frameTextView.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), progress));
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    //menu_intro
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_intro, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // No item id is checked, so every menu item opens the same page with the same extras.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.encodingText);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }
}
