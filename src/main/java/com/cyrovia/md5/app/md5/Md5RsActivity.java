/*
 * Result screen for one picked file or a picked folder. It takes a picker result, shows the file's
 * path and sometimes a thumbnail, and passes the path to Md5Presenter to read, change or revert
 * the file's MD5 or to batch-process a folder. The presenter answers through the BatchViewContract
 * callbacks, which update the views and the shared filePath and md5Text fields. Results can come
 * from pickers this screen starts, or be replayed from its own launch intent by initData.
 * onActivityResult uses the view fields, so initView has to run first.
 */
package com.cyrovia.md5.app.md5;

import app.util.IntentUtils;
import app.vip.VipTrialManager;
import app.file.ops.BatchViewContract;
import app.file.ops.Md5Presenter;
import app.cache.AssetInstaller;
import app.cache.store.JsonRecordStore;
import app.util2.FileTypes;
import app.ads.AdManager;
import app.util2.AppConstants;
import app.util2.FileUtils;
import app.util2.StorageUtil;
import app.files.PlayerLauncher;
import app.StringDecoder;
import app.util2.UiUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserResult;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

import java.io.File;
import java.util.List;

/**
 * 结果页
 */
public class Md5RsActivity extends BaseMvpActivity<Md5Presenter> implements BatchViewContract {

    /**
     * Path of the single file on screen. It is null until a single-file result arrives; folder
     * results leave the previous value in place.
     */
    public String filePath;
    public ConstraintLayout controlLayout;
    public TextView pathView;
    public ImageView thumbView;
    public TextView srcMd5View;
    public TextView modifyMd5View;
    public Button reverseBtn;
    public Button playBtn;
    public Button modifyMd5Btn;
    /**
     * MD5 most recently shown, original or modified, which copyMd5 puts on the clipboard. Copying
     * before any MD5 arrives copies an empty string.
     */
    public String md5Text = "";
    public static final String hiddenText = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public void initView() {
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        thumbView = findViewById(R.id.thumbIv);
        controlLayout = findViewById(R.id.controlCl);
        // Stays hidden until onActivityResult ends with a non-empty filePath.
        controlLayout.setVisibility(View.GONE);
        pathView = findViewById(R.id.pathTv);
        srcMd5View = findViewById(R.id.srcMd5Tv);
        modifyMd5View = findViewById(R.id.modifyMd5Tv);
        reverseBtn = findViewById(R.id.reverseBtn);
        playBtn = findViewById(R.id.playBtn);
        modifyMd5Btn = findViewById(R.id.modifyMd5Btn);
        initBanner();
    }

    public final void initBanner() {
        // Long-term VIP users get no banner ad.
        if (new VipTrialManager().isLongVip()) return;
        ViewGroup mBannerContainer = findViewById(R.id.bannerLl); //bannerLl ,这个要看你xml中配置的ViewGroup
        new AdManager(this).showBanner(mBannerContainer);
    }

    @Override
    public Md5Presenter createPresenter() {
        return new Md5Presenter();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_md5_rs;
    }

    @Override
    public void initData() {
        // Both codes default to -1 when the launch intent lacks them. The intent itself is then
        // replayed as the result data, so a caller can open this screen with a picker's result.
        // With -1 codes no branch matches, and only the reset steps in onActivityResult run.
        int requestCode = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
        int resultCode = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), -1);
        onActivityResult(requestCode, resultCode, getIntent());
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initListener() {
        playBtn.setOnClickListener(this::openFile);
        modifyMd5Btn.setOnClickListener(this::onModifyClick);
        findViewById(R.id.copyMd5Btn).setOnClickListener(this::copyMd5);
        reverseBtn.setOnClickListener(this::onReverseClick);
        findViewById(R.id.handleBtn).setOnClickListener(this::onHandleClick);
        findViewById(R.id.shareBtn).setOnClickListener(this::onShareClick);
        findViewById(R.id.shareBtn2).setOnClickListener(this::onShareSecondClick);
        findViewById(R.id.awardBtn).setOnClickListener(this::onAwardClick);
    }

    private void openFile(View v) {
        try {
            Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // The shown path text, not the file itself, decides whether the in-app player or an
            // external viewer opens the file.
            if (pathView.getText().toString().contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                PlayerLauncher.playUrl(this, new File(filePath).getName(), filePath);
            } else {
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, StringDecoder.decode(new byte[]{}, new byte[]{}));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onModifyClick(View view) {
        //转换md5
        presenter.processPath(filePath);
    }


    private void copyMd5(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        ClipData clip = ClipData.newPlainText(StringDecoder.decode(new byte[]{}, new byte[]{}), md5Text);
        clipboard.setPrimaryClip(clip);
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void onReverseClick(View view) {
        // The presenter reverts using records kept per path. The button is only enabled after
        // computeMd5 finds such a record for filePath, or shown after a 162 result.
        presenter.applyJsonOps(filePath);

    }

    private void onHandleClick(View view) {
        new AssetInstaller().copyAssetAndScan(this);
    }

    /**
     * 我要分享
     */
    private void onShareClick(View view) {
        String appName = getResources().getString(R.string.app_name);
        // The shared text is a fixed prefix followed by AppConstants.secretText.
        IntentUtils.shareContent(this, StringDecoder.decode(new byte[]{}, new byte[]{}), "" + appName, StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.secretText
                , StringDecoder.decode(new byte[]{}, new byte[]{}), null);
    }


    private void onShareSecondClick(View view) {
        String appName = getResources().getString(R.string.app_name);
        IntentUtils.shareContent(this, StringDecoder.decode(new byte[]{}, new byte[]{}), "" + appName, StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.secretText, StringDecoder.decode(new byte[]{}, new byte[]{}), null);
    }

    /**
     * 奖励
     */
    private void onAwardClick(View view) {
        new AssetInstaller().copyAssetAndScan(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first resets the controls to a default: revert hidden, play visible, modify
        // enabled, thumbnail hidden. The branches below only change what differs from that
        // default.
        reverseBtn.setVisibility(View.GONE);
        playBtn.setVisibility(View.VISIBLE);
        modifyMd5Btn.setEnabled(true);
        findViewById(R.id.thumbGroup).setVisibility(View.GONE);
        // 162 is a single media pick and also exposes the revert button.
        if (requestCode == 162 && resultCode == Activity.RESULT_OK) {
            filePath = SelectMediaActivity.obtainRs(data);
            pathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
            reverseBtn.setVisibility(View.VISIBLE);
        } else if (requestCode == 161 && resultCode == Activity.RESULT_OK) {
            // A folder pick does not change filePath. Scan type -1 is passed where the 124 branch
            // passes a file type.
            FolderChooserResult rs = FolderChooserActivity.obtainResult(data);
            presenter.scanFolder(rs.folderPath, -1);
        } else if (requestCode == 167 && resultCode == Activity.RESULT_OK) {
            // 167 comes from selectPic and is an image, so play is replaced by a Glide thumbnail.
            playBtn.setVisibility(View.GONE);
            filePath = SelectMediaActivity.obtainRs(data);
            pathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
            com.bumptech.glide.Glide.with(this).load(filePath).into(thumbView);
            findViewById(R.id.thumbGroup).setVisibility(View.VISIBLE);
        } else if (requestCode == 606 && resultCode == Activity.RESULT_OK) {
            filePath = SelectMediaActivity.obtainRs(data);
            pathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
        } else if (requestCode == 166 && resultCode == Activity.RESULT_OK) {
            // 166 comes from selectAny and may be any file, so the path is matched against
            // patterns in order and the first match wins.
            filePath = FileChooserActivity.obtainResult(data).path;
            //面对不同的文件类型，做不同的处理
            if (filePath.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                pathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
            } else if (filePath.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                pathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
            } else if (filePath.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                pathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
                playBtn.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(this).load(filePath).into(thumbView);
                findViewById(R.id.thumbGroup).setVisibility(View.VISIBLE);
            } else {
                // An unmatched type keeps only the path label, with play hidden and modify
                // disabled.
                pathView.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath));
                playBtn.setVisibility(View.GONE);
                modifyMd5Btn.setEnabled(false);
            }

        } else if (requestCode == 124 && resultCode == Activity.RESULT_OK) {
            // Only the first path is used. Its type picks the scan mode (2 stays 2, anything else
            // becomes 0), and its parent folder is scanned. An empty list does nothing.
            List<String> paths = com.zhihu.matisse.Matisse.obtainPathResult(data);
            int fileType = 0;
            if (paths.size() > 0) {
                fileType = FileTypes.getFileType(paths.get(0)) == 2 ? 2 : 0;
                File parentFile = new File(paths.get(0)).getParentFile();
                presenter.scanFolder(parentFile.getAbsolutePath(), fileType);
            }

        }

        // This also runs after a folder result when an earlier file left filePath set, which
        // reloads that file's MD5 and shows the controls again.
        if (!TextUtils.isEmpty(filePath)) {
            if (StorageUtil.isExternalCachePath(filePath)) {//如果是cache目录，提示用户
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            presenter.loadMd5(filePath);
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshBtnStatus() {
        // The presenter calls this to re-check whether the current file can be reverted.
        computeMd5();
    }

    /**
     * Declared to throw so it fits the subscribe consumer. False disables the button but leaves it
     * visible if it already is; true also shows it.
     */
    private void setReverseEnabled(Boolean b) throws Exception {
        if (reverseBtn != null) {
            reverseBtn.setEnabled(b);
            if (b) {
                reverseBtn.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Computes no MD5. It checks on an IO thread whether JsonRecordStore holds a record for
     * filePath, then enables or disables the revert button on the main thread. The path is
     * captured when called, so a later change to filePath does not affect a check already running.
     */
    public final void computeMd5() {
        if (TextUtils.isEmpty(filePath)) return;
        io.reactivex.Observable.just(filePath)
                .map(path -> new JsonRecordStore().exists(path))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setReverseEnabled);
    }


    public void selectPic(View view) {
        Intent intent1 = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 167 routes the chosen image to the thumbnail branch of onActivityResult.
        startActivityForResult(intent1, 167);
    }


    public void selectAny(View view) {
        // 166 routes the chosen file to the type-matching branch.
        FileUtils.openFileChooser(this, 166);
    }

    @Override
    public void showBatchDg(File[] files, int task, String message) {
        // Once the trial limit check with 1 is reached, the VIP purchase dialog replaces the
        // confirmation and nothing is processed.
        if (new VipTrialManager().hasReachedLimit(1)) {
            new VipTrialManager().showBuyVipDialog(this);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(message)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> onBatchConfirmed(files, task, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
    }

    private void onBatchConfirmed(File[] files, int task, DialogInterface dialog, int which) {
        // The dialog and button index are ignored; the same files and task given to showBatchDg
        // are processed.
        presenter.batchProcess(files, task);
    }

    @Override
    public void showBatchRs(int total, int suc, int fail) {
        // Format arguments go in the order success, fail, total, so the format string's
        // placeholders must follow that order.
        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        TextView batchRsTv = findViewById(R.id.batchRsTv);
        findViewById(R.id.batchCv).setVisibility(View.VISIBLE);
        findViewById(R.id.handleBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.shareBtn).setVisibility(View.VISIBLE);
        batchRsTv.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), suc, fail, total));
        // Each finished batch records one usage, which the next hasReachedLimit(1) check in
        // showBatchDg sees.
        new VipTrialManager().recordUsageAsync(1);
    }

    @Override
    public void showGetMd5(String md5) {
        // The original MD5 becomes md5Text and any earlier modified value is hidden, so copying
        // now takes the original.
        srcMd5View.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + md5);
        md5Text = md5;
        modifyMd5View.setVisibility(View.GONE);
        computeMd5();
    }

    @Override
    public void showModifyMd5(String md5) {
        // A null or empty value skips this update, but the label rewrite and dialog below still
        // run.
        if (modifyMd5View != null && !TextUtils.isEmpty(md5)) {
            modifyMd5View.setVisibility(View.VISIBLE);
            modifyMd5View.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + md5);
            md5Text = md5;
            computeMd5();
        }
        // Relabels the original MD5 line. If it contains either marker, the text is split on it as
        // a regex and the second part, trimmed, gets a new prefix. For example, a line of
        // "<label><marker> abc" yields "abc" after the new prefix. A marker at the very end gives
        // one part and leaves the line unchanged.
        String s = srcMd5View.getText().toString();
        if (s.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            String[] split = s.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (split.length > 1) {
                srcMd5View.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + split[1].trim());
            }
        } else if (s.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            String[] split = s.split(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (split.length > 1) {
                srcMd5View.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + split[1].trim());
            }
        }
        // The positive button only dismisses; AssetInstaller supplies the negative button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null);
        new AssetInstaller().addNegativeButton(builder, this);
        builder.show();

    }


}
