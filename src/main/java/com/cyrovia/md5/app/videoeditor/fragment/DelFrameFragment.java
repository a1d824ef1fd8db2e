/*
 * Removes a user-chosen number of frames, picked at random, from the selected video and writes a
 * new output file. initView opens a Matisse picker for one video, and the base class's
 * onActivityResult then calls onMediaSelected, which sets frameCount and the seek bar range. When
 * the base class runs the job, runProcess extracts numbered frames into a per-video cache
 * directory and deletes the drawn frames. It renumbers the survivors, builds an image set from
 * them and combines it with the original into a fresh path. The seek bar progress is the removal
 * count, so a video must be selected before processing can give a meaningful frameCount.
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

import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DelFrameFragment extends EditorBaseFragment {

    /**
     * Set from MediaCommandBuilder.getFrameRate in onMediaSelected; used as the seek bar maximum,
     * the range of random ids, the modulus when matching frame files, and the base of the rebuilt
     * sequence's rate.
     */
    public int          frameCount;
    public TextView     frameLabel;
    public SeekBar      seekBar;

    @Override
    public String runProcess(Bundle outParam) {
        // 选择并删除多少帧
        int removeCount = seekBar.getProgress();
        File imgDir = APP.context.getExternalCacheDir();
        // One directory per video path, named by the absolute hash code, so repeated runs on the
        // same file land in the same place; that is why leftover contents are cleared first.
        imgDir = new File(imgDir, String.valueOf(Math.abs(videoPath.hashCode())));
        if(imgDir.exists()) {
            PathUtils.deleteRecursively(imgDir);
        } else {
            //noinspection ResultOfMethodCallIgnored
            imgDir.mkdirs();
        }
        // Extracts numbered frames into imgDir; a non-zero exit code skips all frame work and
        // falls through to the failure path below.
        int errcode = CommandRunner.execute(MediaCommandBuilder.buildNumberedFramesCommand(videoPath, imgDir.getPath(), frameCount));
        if (errcode == 0) {
            try {
                //随机数
                ArrayList<Integer> randomId=new ArrayList<>();//存放抽取的随机数
                Random random = new Random();
                // Draws distinct ids in 0..frameCount-1 until removeCount are held, and contains
                // rejects repeats; with removeCount 0 nothing is drawn and no frame is deleted,
                // and the seek bar maximum of frameCount keeps removeCount within the id range.
                while(randomId.size() <  removeCount) {
                    int id = random.nextInt(frameCount);
                    if (!randomId.contains(id)) {
                        randomId.add(id);//将id压入randomId向量中
                    }
                }
                // Deletes every file whose number modulo frameCount is a drawn id: with frameCount
                // 30 and id 1, frames 1, 31, 61 and so on all go, so the same positions are cut
                // from each block of frameCount frames.
                File[] selected = imgDir.listFiles((dir, name) -> isSelectedFrame(randomId, dir, name));
                if (null != selected) {
                    for (File img : selected) {
                        img.delete();
                    }
                }
                List<File> rest = new ArrayList<>();
                File[] files = imgDir.listFiles();
                for (File img : files) {
                    rest.add(img);
                }
                // Name order matches extraction order only while the names carry equal-width
                // numbers; the loop then renames the survivors to a gapless sequence starting at
                // 1, formatted through the DecimalFormat pattern.
                Collections.sort(rest, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                for (int i = 0; i < rest.size(); i++) {
                    File img = rest.get(i);
                    String number = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{})).format(i + 1);
                    img.renameTo(new File(img.getParent(), StringDecoder.decode(new byte[]{}, new byte[]{}) + number
                            + StringDecoder.decode(new byte[]{}, new byte[]{})));
                }
                final String imgSet = PathUtils.newOutputPath();
                // Builds the image set at frameCount - removeCount, for example 30 - 3 = 27 when 3
                // of every 30 frames are cut; this exit code is not kept, only the combine step's
                // code is reported.
                CommandRunner.run(MediaCommandBuilder.buildTempoFilter(imgDir.getPath(),  imgSet, frameCount - removeCount));
                final String outMoviePath = PathUtils.newOutputPath();
                // Combines the image set with the original video into a fresh output path, and
                // this code becomes the result stored in outParam.
                errcode = CommandRunner.execute(MediaCommandBuilder.buildFullClipCommand(imgSet, videoPath, outMoviePath));
                new File(imgSet).delete();//关注下垃圾清理
                outParam.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), errcode);
                return outMoviePath;
            } finally {
                // Runs on both the return and any exception, so the extracted frames do not
                // outlive the call.
                PathUtils.deleteRecursively(imgDir);
            }
        } else if (errcode == 255) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        PathUtils.deleteRecursively(imgDir);
        outParam.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), errcode);
        return "";
    }

    private boolean isSelectedFrame(ArrayList<Integer> randomId, File dir, String name) {
        // Strips a decoded prefix and suffix from the file name to leave its number; a name that
        // leaves no number makes Integer.valueOf throw.
        String num = name.replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "")
                .replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        int id = Integer.valueOf(num) % frameCount;
        return randomId.contains(id);
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(videoPath));
        // Values up to 30 default to removing 3 frames and values above 50 to removing 6; values
        // from 31 to 50 keep whatever progress the bar already has.
        frameCount = MediaCommandBuilder.getFrameRate(videoPath);
        if(frameCount <= 30) {
            frameLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            seekBar.setProgress(3);
        } else if(frameCount > 50) {
            frameLabel.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            seekBar.setProgress(6);
        }
        seekBar.setMax(frameCount);
    }

    @Override
    public void initView() {
        setHasOptionsMenu(true);
        pathLabel = mRootView.findViewById(R.id.filePathTv);
        frameLabel = mRootView.findViewById(R.id.frameTv);
        seekBar = mRootView.findViewById(R.id.seekBar);
        // Default removal count before any video is picked; this initView does not call super, so
        // Matisse replaces the base class's picker.
        seekBar.setProgress(3);
        // The picker replies with selectRequestCode, which the base onActivityResult matches
        // before storing the path and calling onMediaSelected.
        Matisse.from(this)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .spanCount(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(selectRequestCode);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                super.onProgressChanged(seekBar, progress, fromUser);
                // Only user drags relabel here, because the setProgress calls in onMediaSelected
                // set their own label.
                if (fromUser) {
                    frameLabel.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), progress));
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_del_frame;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.szn.xmt.R.menu.menu_intro, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any menu item opens the web view with decoded extras and AppConstants.encodingText.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.encodingText);
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

}
