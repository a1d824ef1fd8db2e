/*
 * Drops a short run of frames and duplicates another frame as often in each fixed-size block of a
 * video, then rebuilds the video. onMediaSelected reads the frame rate into frameCount, which sets
 * the block size and the slider maximum; the slider value sets the run length. runProcess extracts
 * numbered frames into a cache folder, then edits and renumbers them. It encodes them back at
 * frameCount, joins that with the source through a clip command, and deletes the frame folder on
 * both the success and failure paths.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.util2.UiUtils;
import app.main.core.util.listener.SeekBarListener;

import android.content.Intent;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class DelAndInsertFrameFrag extends EditorBaseFragment {
    public SeekBar seekBar;
    public TextView frameTextView;
    /**
     * Frame rate of the selected video; half the block length in runProcess and the slider
     * maximum.
     */
    public int frameCount;

    @Override
    public String runProcess(final Bundle bundle) {
        final int progress = this.seekBar.getProgress();
        final File cacheDir = APP.context.getExternalCacheDir();
        // The folder name comes from the absolute hash of the path, so one video always maps to
        // one folder, which is cleared first.
        final File file = new File(cacheDir, "" + Math.abs(videoPath.hashCode()));
        if (file.exists()) {
            PathUtils.deleteRecursively(file);
        } else {
            file.mkdirs();
        }

        final int result = CommandRunner.execute(MediaCommandBuilder.buildNumberedFramesCommand(videoPath, file.getPath(), frameCount));
        try {
            if (result == 0) {
                ArrayList<File> frames = new ArrayList<>();
                final File[] extracted = file.listFiles();
                final int extractedCount = extracted.length;

                for(int index = 0; index < extractedCount; ++index) {
                    final File frame = extracted[index];
                    frames.add(frame);
                }

                Collections.sort(frames, (first, second) -> first.getName().compareTo(second.getName()));
                // In every block of frameCount * 2 frames, delete a run of frames in the first half
                // and add as many copies of one frame in the second half
                int deleteStart = (new Random()).nextInt(frameCount - progress + 1);
                // The bound frameCount - progress + 1 stays positive because setMax keeps progress
                // at most frameCount. Example: with frameCount 30 and progress 3, deleteStart is 0
                // to 27. With 5, positions 5 to 7 of each 60-frame block are deleted and three
                // copies of the frame at position 35 are added, so full blocks keep their size. A
                // final partial block can lose frames without gaining copies.
                int copyStart = frameCount + deleteStart;

                int sourceIndex = copyStart;
                for(int index = 0; index < frames.size(); ++index) {
                    final int position = index % (frameCount * 2);
                    if (position >= deleteStart && position < deleteStart + progress) {
                        frames.get(index).delete();
                    } else if (position >= copyStart && position < copyStart + progress) {
                        // The first position of the copy run always sets the source, so every copy
                        // in the run duplicates that one frame.
                        if (position == copyStart) {
                            sourceIndex = index;
                        }

                        File source = frames.get(sourceIndex);
                        // Each copy's name swaps a decoded part of the source name for one that
                        // includes index, so copies in a run get distinct names.
                        File targetFile = new File(source.getParent(), source.getName().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + index + StringDecoder.decode(new byte[]{}, new byte[]{})));
                        FileUtils.copyFile(source, targetFile);
                    }
                }

                frames.clear();
                // Listing again picks up the copies and leaves out the deleted files.
                File[] remaining = file.listFiles();
                int remainingCount = remaining.length;

                for(int index = 0; index < remainingCount; ++index) {
                    File frame = remaining[index];
                    frames.add(frame);
                }

                Collections.sort(frames, (first, second) -> first.getName().compareTo(second.getName()));

                // Give the frames consecutive numbered names
                for(int index = 0; index < frames.size(); ++index) {
                    File frame = frames.get(index);
                    // Renumbering from 1 with a decoded pattern closes the gaps left by deletions
                    // before encoding.
                    String number = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(index + 1);
                    frame.renameTo(new File(frame.getParent(), StringDecoder.decode(new byte[]{}, new byte[]{}) + number + StringDecoder.decode(new byte[]{}, new byte[]{})));
                }

                String framesVideoPath = PathUtils.newOutputPath();
                // This exit code is ignored; only the clip command's code reaches the bundle.
                CommandRunner.execute(MediaCommandBuilder.buildTempoFilter(file.getPath(), framesVideoPath, frameCount));
                String outputPath = PathUtils.newOutputPath();
                int clipResult = CommandRunner.execute(MediaCommandBuilder.buildFullClipCommand(framesVideoPath, videoPath, outputPath));
                (new File(framesVideoPath)).delete();
                bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), clipResult);
                return outputPath;
            }
            // Only exit code 255 gets a toast; other failures reach the caller solely through the
            // bundle.
            if (result == 255) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } finally {
            PathUtils.deleteRecursively(file);
        }

        // On failure the extraction exit code is stored and an empty path is returned.
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), result);
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_frame;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onMediaSelected() {
        this.pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(this.videoPath));
        int frameRate = MediaCommandBuilder.getFrameRate(this.videoPath);
        this.frameCount = frameRate;
        // Rates up to 30 set the run length to 3 and rates above 50 set it to 6; rates from 31 to
        // 50 keep the current slider value.
        if (frameRate <= 30) {
            this.frameTextView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.seekBar.setProgress(3);
        } else if (this.frameCount > 50) {
            this.frameTextView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.seekBar.setProgress(6);
        }

        // Coming after setProgress, setMax limits any larger progress to the frame rate.
        this.seekBar.setMax(this.frameCount);
    }

    @Override
    public void initView() {
        this.setHasOptionsMenu(true);
        this.pathLabel = (TextView)this.mRootView.findViewById(R.id.filePathTv);
        this.frameTextView = this.mRootView.findViewById(R.id.frameTv);
        this.seekBar = this.mRootView.findViewById(R.id.seekBar);
        this.seekBar.setProgress(3);
        com.zhihu.matisse.Matisse.from(this).choose(MimeType.ofVideo(), false).countable(true).capture(false).maxSelectable(1).restrictOrientation(1).thumbnailScale(0.85F).imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine()).forResult(this.selectRequestCode);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                super.onProgressChanged(bar, progress, fromUser);
                // Only user drags update the label; onMediaSelected sets the label text itself.
                if (fromUser) {
                    DelAndInsertFrameFrag.this.frameTextView.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), progress));
                }

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_intro, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent = new Intent(this.getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.encodingText);
        this.startActivity(intent);
        return super.onOptionsItemSelected(item);
    }
}
