/*
 * Turns each of a batch of picked videos into a sequence of files: runProcess drains pendingFiles,
 * runs the MediaCommandBuilder.buildFrameSequenceCommand command for each path with a folder named
 * by the path's hash under PathUtils.getRootDir() as target, and hands the resulting files with
 * the expected suffix to the media scanner. onActivityResult fills the queue from the Matisse
 * picker, which initView opens along with an ad banner. The help link copies a text to the
 * clipboard.
 */
package com.cyrovia.md5.app.videoeditor.fragment;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.ads.AdManager;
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SpiltFragment extends EditorBaseFragment {

    /**
     * Filled by onActivityResult and drained in order by runProcess, so it is empty after a
     * finished run.
     */
    public Queue<String> pendingFiles = new LinkedList<>();

    private void logQueueSize() {
        UiUtils.showShortToast(StringDecoder.decode(new byte[]{},new byte[]{}) + pendingFiles.size() + StringDecoder.decode(new byte[]{},new byte[]{}));
    }

    @Override
    public String runProcess(Bundle results) {
        int res = 0;

        // Reassigned for every video, so the returned path is the last video's folder.
        File cutDir = null;
        while (!pendingFiles.isEmpty()) {
            videoPath = pendingFiles.poll();
            // Posted to the main thread because toasts must be shown there; the count excludes the
            // video just polled.
            getActivity().runOnUiThread(() -> logQueueSize());

            String baseOutPath = PathUtils.getRootDir();
            // The same input path always maps to the same folder name through hashCode.
            cutDir = new File(baseOutPath, videoPath.hashCode() + "");

            // The folder path itself is handed to the command as its output target.
            String[] cmd = MediaCommandBuilder.buildFrameSequenceCommand(videoPath, cutDir.getPath());
            res = CommandRunner.execute(cmd);

            // Written once per video, so the bundle ends up holding the last video's status.
            results.putInt(StringDecoder.decode(new byte[]{},new byte[]{}), res);
            //扫描文件
            File[] files = cutDir.listFiles((file1, s) -> s.endsWith(StringDecoder.decode(new byte[]{},new byte[]{})));
            // listFiles gives null when the folder does not exist, e.g. if the command wrote
            // nothing.
            if (files!=null && files.length>0) {
                //广播扫描文件
                String[] paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    paths[i] = file.getPath();
                }
                // Registers the new files so gallery apps can see them; with no callback,
                // runProcess does not wait for this.
                MediaScannerConnection.scanFile(APP.context, paths, null, null);
            }
        }
        return cutDir.getPath();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_spilt;
    }

    @Override
    public void initView() {
        setHasOptionsMenu(true);

        pathLabel = (TextView) mRootView.findViewById(R.id.filePathTv);

        // Allows up to 199 videos; the result returns to onActivityResult under selectRequestCode.
        Matisse.from(this)
                .choose(MimeType.ofVideo(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(199)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(selectRequestCode);


        // The banner is placed inside the bannerLl container of this fragment's layout.
        AdManager adManager = new AdManager(getActivity());
        adManager.showBanner((ViewGroup) mRootView.findViewById(R.id.bannerLl));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == selectRequestCode && resultCode == Activity.RESULT_OK) {
            List<String> paths = SelectMediaActivity.obtainList(data);
            if (paths==null || paths.size()==0) {
                return;
            }
            if (paths.size() > 0) {
                // A new pick replaces the queue; cancelled or empty picks returned earlier and
                // keep the old one.
                pendingFiles.clear();
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{},new byte[]{}) + paths.size() + StringDecoder.decode(new byte[]{},new byte[]{}));
                pendingFiles.addAll(paths);
                // peek leaves the first path queued, so runProcess still handles it; here
                // videoPath only feeds the label.
                videoPath = pendingFiles.peek();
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
            String textContent = StringDecoder.decode(new byte[]{},new byte[]{});
            cmb.setPrimaryClip(ClipData.newPlainText("" + textContent.hashCode(), textContent));

            UiUtils.showLongToast(StringDecoder.decode(new byte[]{},new byte[]{}));
        });
    }
}
