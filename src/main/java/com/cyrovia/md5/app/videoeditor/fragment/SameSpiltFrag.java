/*
 * Cuts each of a batch of picked videos into consecutive pieces, either of a typed number of
 * seconds or into a typed number of pieces, depending on which radio button is checked. initView
 * opens the Matisse video picker and wires the mode switch. onActivityResult loads the chosen
 * paths into pendingFiles and shows the first one's name and duration. runProcess later drains
 * that queue, runs one CommandRunner command per piece into a folder named by the path's hash
 * under PathUtils.getRootDir(), and hands the new files to the media scanner.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.FileUtils;
import app.util2.UiUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SameSpiltFrag extends EditorBaseFragment {

    public EditText valueEdit;
    public RadioGroup modeRadioGroup;
    public RadioButton timeRadioButton;
    public TextView unitText;
    public TextView durationText;
    /**
     * Length in milliseconds of the first queued video only, read when a selection arrives;
     * runProcess measures every file again itself.
     */
    public long durationMs;

    /**
     * Paths from the last selection in picker order; onActivityResult replaces the contents and
     * runProcess polls them off one at a time, so the queue is empty after a finished run.
     */
    public Queue<String> pendingFiles = new LinkedList<>();

    /**
     * Called just after a path has been polled, so the count shown excludes the video now being
     * cut.
     */
    private void logQueueSize() {
        UiUtils.showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}) + pendingFiles.size() + StringDecoder.decode(new byte[]{},new byte[]{}));
    }

    /**
     * 切换两种模式的事件
     */
    private void onModeChanged(RadioGroup group, int checkedId) {
        // The unit label follows the mode, with one text for cutting by seconds and another for
        // cutting by piece count.
        if (timeRadioButton.isChecked()) {
            unitText.setText(StringDecoder.decode(new byte[]{},new byte[]{}));
        } else {
            unitText.setText(StringDecoder.decode(new byte[]{},new byte[]{}));
        }
    }

    @Override
    public String runProcess(Bundle results) {
        // res is overwritten by each command, so the stored status is that of the last piece of
        // the last video; cutDir likewise ends as the last video's folder and is what gets
        // returned.
        int res = 0;
        File cutDir = null;
        while (!pendingFiles.isEmpty()) {
            videoPath = pendingFiles.poll();
            // Toasts must be shown on the main thread, so the count is posted there through
            // runOnUiThread.
            getActivity().runOnUiThread(() -> logQueueSize());

            String baseOutPath = PathUtils.getRootDir();
            // Naming the folder by hashCode maps the same input path to the same folder on every
            // run.
            cutDir = new File(baseOutPath, videoPath.hashCode() + "");

            // A reused folder is emptied first so pieces from an earlier run of the same video are
            // not mixed with, or scanned along with, the new ones.
            if (!cutDir.exists()) {
                cutDir.mkdirs();
            } else {
                //清空目录
                for (File file : cutDir.listFiles()) {
                    file.delete();
                }
            }


            float cutDuration;
            int totalCut;
            //得到每次切割时长和总共多少次
            float duration = MediaCommandBuilder.getDurationMillisFloat(videoPath) / 1000f;
            // Seconds mode counts whole slices plus one for any remainder, e.g. 25 s at 10 s per
            // slice gives 2, then 3 because 25 % 10 is 5.
            if (timeRadioButton.isChecked()) {
                int sliceTime = Integer.valueOf(valueEdit.getText().toString());
                // A zero slice length would be a division by zero, so it is rejected with the
                // typed text as message; non-numeric text already fails in Integer.valueOf with
                // NumberFormatException.
                if (sliceTime == 0) throw new IllegalArgumentException(valueEdit.getText().toString());
                totalCut = (int) (duration / sliceTime);
                if (duration % sliceTime != 0L) {
                    totalCut++;
                }

                if (duration % 2f < 1f) {
                    totalCut--;
                }
                cutDuration = sliceTime;
            } else {
                // Count mode rounds the piece length up to whole seconds, e.g. 25 s in 4 pieces
                // gives ceil(6.25) = 7, so pieces run 0-7, 7-14, 14-21 and the last one stops at
                // 25.
                totalCut = Integer.valueOf(valueEdit.getText().toString());
                cutDuration = (int) Math.ceil(duration / totalCut);
            }

            //进行切割
            for (int i = 0; i < totalCut; i++) {
                // Start and end are in seconds, as duration was divided by 1000 above.
                float startPoint =  i * cutDuration;
                float endPoint = startPoint + cutDuration;
                //最后一个点特殊
                if (i == totalCut - 1) {
                    // The last piece ends at the real duration instead of start + cutDuration,
                    // which the rounding up above can push past the end of the video.
                    endPoint = duration;
                }
                // Output files are numbered from 1 in cutting order inside cutDir.
                String[] cmd = MediaCommandBuilder.buildVolumeCommand(
                        videoPath, startPoint, endPoint,
                        new File(cutDir, (i+1) + StringDecoder.decode(new byte[]{},new byte[]{})).getPath()
                );
                // A failing piece does not stop the loop; its status is simply replaced by the
                // next one.
                res = CommandRunner.execute(cmd);
            }

            //扫描文件
            File[] files = cutDir.listFiles((file1, s) -> s.endsWith(StringDecoder.decode(new byte[]{},new byte[]{})));
            // listFiles returns null if the folder is missing or unreadable; only files with the
            // output suffix are passed to the media scanner so gallery apps can list them.
            if (files!=null && files.length>0) {
                //广播扫描文件
                String[] paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    paths[i] = file.getPath();
                }
                // No MIME types and no callback are given, so runProcess does not wait for the
                // scan to finish.
                MediaScannerConnection.scanFile(APP.context, paths, null, null);
            }
        }
        results.putInt(StringDecoder.decode(new byte[]{},new byte[]{}), res);
        return cutDir.getPath();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_spilt_same;
    }

    @Override
    public void initView() {
        setHasOptionsMenu(true);
        pathLabel = (TextView) mRootView.findViewById(R.id.filePathTv);
        timeRadioButton = mRootView.findViewById(R.id.timeRb);
        modeRadioGroup = mRootView.findViewById(R.id.radioGroup);
        unitText = mRootView.findViewById(R.id.danweiTv);
        durationText = mRootView.findViewById(R.id.durationTv);

        valueEdit = mRootView.findViewById(R.id.valueEt);

        // Allows up to 299 videos; the result comes back to onActivityResult under
        // selectRequestCode.
        Matisse.from(this)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(299)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(selectRequestCode);

        modeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes leave the previous queue as it was.
        if (requestCode == selectRequestCode && resultCode == Activity.RESULT_OK) {
            List<String> paths = SelectMediaActivity.obtainList(data);
            if (paths==null || paths.size()==0) {
                return;
            }
            if (paths.size() > 0) {
                // A new selection replaces the queue rather than adding to it.
                pendingFiles.clear();
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{},new byte[]{}) + paths.size() + StringDecoder.decode(new byte[]{},new byte[]{}));
                pendingFiles.addAll(paths);
                // peek keeps the first path queued, so runProcess still cuts it; here it only
                // drives the labels.
                videoPath = pendingFiles.peek();
                durationMs = MediaCommandBuilder.getDurationMillisFloat(videoPath);
                // Shown in seconds, e.g. 25300 ms displays as 25.3.
                durationText.setText(StringDecoder.decode(new byte[]{},new byte[]{}) + durationMs * 1.0f / 1000 + StringDecoder.decode(new byte[]{},new byte[]{}));
                onMediaSelected();
            }
        }
    }

    @Override
    public void onMediaSelected() {
        pathLabel.setText(StringDecoder.decode(new byte[]{},new byte[]{}) + FileUtils.stripPrefix(videoPath));
    }

    @Override
    public boolean shouldBlockProcessing() {
        return true;
    }

    @Override
    public void initData() {
        mRootView.findViewById(R.id.helpTv).setOnClickListener(view->{
            // The service obtained is cast to ClipboardManager, and the text's hashCode serves as
            // the clip label.
            ClipboardManager cmb = (ClipboardManager) APP.context.getSystemService(StringDecoder.decode(new byte[]{},new byte[]{}));
            String text = StringDecoder.decode(new byte[]{},new byte[]{});
            cmb.setPrimaryClip(ClipData.newPlainText("" + text.hashCode(), text));

            UiUtils.showLongToast(StringDecoder.decode(new byte[]{},new byte[]{}));
        });
    }
}
