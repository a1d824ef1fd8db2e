/*
 * Lets the user enter a title and a link and downloads that link with Aria into a file under
 * PathUtils' root directory. The created task id is kept both in the taskId field and in the
 * activity's private preferences, so the next launch can offer to resume or cancel it. Completion,
 * cancelling from that prompt and some stops reset the stored id to -1. Aria reports task events
 * through the listener proxy to the handle methods, which rewrite stateView. On stop or completion
 * they also ask the media scanner to index the file.
 */
package com.cyrovia.md5.app.m3u8;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.media.ffmpeg.PathUtils;
import app.util2.AppSignature;
import app.util2.FileTypes;
import app.util2.FileUtils;
import app.util2.UiUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.util.CommonUtil;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpDownActivity extends BaseMvpActivity {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public EditText titleEdit, linkEdit;
    public TextView helpView, stateView;
    public Group stateGroup;
    public Button liveButton, stopButton;

    /**
     * Stays 0 until startDownload creates a task or the resume prompt supplies one; onLiveClick
     * and onStopClick only act on an existing task when it is positive.
     */
    public long taskId;
    /**
     * title and url come from the launching intent and only prefill the edit fields; onLiveClick
     * reads the fields, not these.
     */
    public String title;
    public String url;

    @Override
    public void handleIntent(Intent data) {
        // Registers this instance with Aria so that task events for downloads started from it
        // reach the handle methods through the listener proxy.
        Aria.download(this).register();
        Bundle intent = data.getExtras();
        // Without extras both fields stay null and initView leaves the edit fields empty.
        if (intent != null) {
            title = intent.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            url = intent.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_http_down;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; the activity calls Aria directly.
        return null;
    }

    @Override
    public void initData() {
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ClipboardManager clip = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // getPrimaryClip() returns null when the clipboard is empty; the resulting exception is
        // caught and the hint toast is skipped.
        try {
            if (clip.getPrimaryClip().getItemCount() > 0) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The local shadows the field, and -1 is the "nothing saved" default. The field is only
        // set if the user chooses resume, so a dismissed prompt leaves onLiveClick starting a new
        // task.
        long taskId = getPreferences(Context.MODE_PRIVATE).getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
        if (taskId > 0) {
            // Positive resumes the saved task, neutral cancels it, and negative just closes the
            // dialog. In that last case the saved id stays stored, so the prompt appears again on
            // the next launch.
            new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                onResumeClick(taskId, dialog, which);
            }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                onCancelClick(taskId, dialog, which);
            }).show();
        }
    }

    /**
     * Puts the UI into the same running state as onLiveClick. Storing the id in the field lets the
     * stop button act on the resumed task.
     */
    private void onResumeClick(long taskId, DialogInterface dialog, int which) {
        this.taskId = taskId;
        Aria.download(this).load(taskId).resume();
        liveButton.setEnabled(false);
        helpView.setVisibility(View.GONE);
        stateGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the saved id so the prompt is not shown again. If cancel throws, the clearing step is
     * skipped and the id remains stored.
     */
    private void onCancelClick(long taskId, DialogInterface dialog, int which) {
        try {
            Aria.download(this).load(taskId).cancel(true);
            getPreferences(Context.MODE_PRIVATE).edit().putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), -1).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isOptionEnabled() {
        return false;
    }

    @Override
    public void initView() {
        linkEdit = findViewById(R.id.linkEt);
        if (!TextUtils.isEmpty(url)) {
            linkEdit.setText(url);
        }
        titleEdit = findViewById(R.id.titleEt);
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
        }
        stateView = findViewById(R.id.stateTv);
        liveButton = findViewById(R.id.liveBtn);
        stateGroup = findViewById(R.id.stateGroup);
        stopButton = findViewById(R.id.stopBtn);
        helpView = findViewById(R.id.helpTv);
        // The progress group stays hidden until a download is started or resumed.
        stateGroup.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        // Looks up the same view that initView stored in liveButton.
        findViewById(R.id.liveBtn).setOnClickListener(this::onLiveClick);
        findViewById(R.id.stopBtn).setOnClickListener(this::onStopClick);
        findViewById(R.id.pasteBtn).setOnClickListener(this::onPasteClick);
    }

    /**
     * The file name is the title plus the extension FileTypes finds in the URL, or a fixed suffix
     * when it finds none. For example, if FileTypes returned ".mp4" for the link, the title "clip"
     * would give rootDir/clip.mp4.
     */
    public final void startDownload(String titleStr, String urlStr) {
        String dir = PathUtils.getRootDir();
        File file;
        String ext = FileTypes.getExtension(urlStr);
        if (TextUtils.isEmpty(ext)) {
            file = new File(dir, titleStr + StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            file = new File(dir, titleStr + ext);
        }
        HttpOption option = new HttpOption();
        // One header is sent with every request; a second is added only when the URL contains a
        // particular substring.
        option.addHeader(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (urlStr.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            option.addHeader(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // create() returns the new task id. It is stored immediately and committed synchronously,
        // so a restart right after this point can still offer to resume.
        taskId = Aria.download(this).load(urlStr).setFilePath(file.getPath()).ignoreFilePathOccupy().option(option).create();
        getPreferences(Context.MODE_PRIVATE).edit().putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), taskId).commit();
    }

    /**
     * An empty title or link shows a toast and returns before any UI change. Otherwise the button
     * is disabled so a second click cannot create another task.
     */
    public final void onLiveClick(View v) {
        String title = titleEdit.getText().toString();
        String url = linkEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        if (TextUtils.isEmpty(url)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        liveButton.setEnabled(false);
        helpView.setVisibility(View.GONE);
        stateGroup.setVisibility(View.VISIBLE);
        // A positive taskId resumes that task even if the link field has since been edited.
        if (taskId > 0) {
            Aria.download(this).load(taskId).resume();
        } else {
            startDownload(title, url);
        }
    }

    public void handlePre(DownloadTask task) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void handleStart(DownloadTask task) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        logTaskState(task);
        stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void handleWait(DownloadTask task) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void handleRunning(DownloadTask task) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // When Aria's converted size is empty or matches the pattern, the length of the partial
        // file on disk is formatted and shown instead.
        String size = task.getConvertFileSize();
        if (TextUtils.isEmpty(size) || size.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            String path = task.getFilePath();
            File file = new File(path);
            long len = file.length();
            size = CommonUtil.formatFileSize(len);
        }
        // Without a converted speed, only the percentage and size are shown. Otherwise the raw
        // speed from getSpeed is formatted and inserted between them.
        if (TextUtils.isEmpty(task.getConvertSpeed())) {
            stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + task.getPercent() + StringDecoder.decode(new byte[]{}, new byte[]{}) + size);
        } else {
            String speed = FileUtils.formatFileSize(task.getSpeed()) + StringDecoder.decode(new byte[]{}, new byte[]{});
            stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + task.getPercent() + StringDecoder.decode(new byte[]{}, new byte[]{}) + speed + StringDecoder.decode(new byte[]{}, new byte[]{}) + size);
        }
    }

    /**
     * Asks the media scanner to index the partially written file. The start button is re-enabled
     * by onStopClick, not here.
     */
    public void handleStop(DownloadTask task) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        logTaskState(task);
        stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{task.getFilePath()}, null, null);
    }

    public void handleFail(DownloadTask task, Exception e) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}) + e + StringDecoder.decode(new byte[]{}, new byte[]{}));
        stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Clears the saved id so the next launch does not offer to resume a finished task. The file is
     * then scanned and a confirmation dialog is shown.
     */
    public void handleComplete(DownloadTask task) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        getPreferences(Context.MODE_PRIVATE).edit().putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), -1).commit();
        stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        String path = task.getFilePath();
        // Passes an empty MIME-type array, whereas handleStop passes null.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, new String[]{}, null);
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(android.R.string.ok, null).show();
    }

    public void handleCancel(DownloadTask task) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        stateView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void logTaskState(DownloadTask task) {
        // Guards against a null task, for which nothing is logged.
        if (task == null) {
            return;
        }
        int state = task.getState();
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + state + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Does nothing until a task id exists. The saved id is cleared only when the link contains a
     * particular substring, so those downloads are not offered for resume later; others stay
     * resumable.
     */
    public final void onStopClick(View v) {
        if (taskId > 0) {
            liveButton.setEnabled(true);
            Aria.download(this).load(taskId).stop();
            if (linkEdit.getText().toString().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                getPreferences(Context.MODE_PRIVATE).edit().putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), -1).commit();
            }
        }
    }

    private void onPasteClick(View v) {
        pasteLinkFromClipboard();
    }

    /**
     * Uses the first item of the primary clip. The first regex match becomes the link, or the
     * whole text if nothing matches.
     */
    public final void pasteLinkFromClipboard() {
        ClipboardManager clip = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // An empty clipboard (null clip) or an item without text throws here; the catch shows a
        // short toast and leaves the link field unchanged.
        try {
            ClipData data = clip.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            String content = item.getText().toString();
            Pattern pattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                String url = matcher.group();
                linkEdit.setText(url);
            } else {
                linkEdit.setText(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
