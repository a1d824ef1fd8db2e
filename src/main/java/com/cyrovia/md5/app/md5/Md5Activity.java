/*
 * Lets the user pick an image, video, audio file, any file, a folder, or a single item from a
 * Matisse gallery, then forwards whatever comes back to Md5RsActivity from onActivityResult. Each
 * picker starts with its own request code, and that code is passed along with the result.
 * Md5Presenter drives batch work through the BatchViewContract callbacks: showBatchDg asks for
 * confirmation before presenter.batchProcess runs, and showBatchRs reports the totals. A banner ad
 * is added unless the user is a long-term VIP, and the menu opens history, an intro page or a plan
 * choice.
 */
package com.cyrovia.md5.app.md5;

import app.StringDecoder;
import app.vip.VipTrialManager;
import app.file.ops.BatchViewContract;
import app.file.ops.Md5Presenter;
import app.util2.AppConstants;
import app.util2.CommonUtils;
import app.util2.FileUtils;
import app.ads.AdManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.android.approval.file_choose.FolderChooserActivity;
import com.android.approval.file_choose.FolderChooserConfig;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.HistoryActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

public class Md5Activity extends BaseMvpActivity<Md5Presenter> implements BatchViewContract {
    /**
     * Decoded once when the class is initialized and shared by all instances.
     */
    public static final String prefName = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Choices shown by showPlanDialog; the index saved in SPUtil selects one of these entries.
     */
    public String[] planItems = {};

    @Override
    public Md5Presenter createPresenter() {
        return new Md5Presenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_md5;
    }

    @Override
    public void initView() {
        this.initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.setupBanner();
    }

    @Override
    public void initListener() {
        // The first card goes through onSelectDirClick to selectDir, and the second opens the
        // media-type list that leads to the Matisse picker.
        this.findViewById(R.id.selectDirCv).setOnClickListener((v) -> {
            this.onSelectDirClick(v);
        });
        this.findViewById(R.id.selectDir2Cv).setOnClickListener((v) -> {
            this.showMediaTypeDialog(v);
        });
    }

    // Opens the options menu once, on the first launch.
    @Override
    public void initData() {
        // The flag defaults to true, so a fresh install counts as the first launch; it is written
        // as false with a synchronous commit before the delayed menu opening is posted, so the
        // menu opens 800 ms after initData returns.
        if (this.getPreferences(0).getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true)) {
            this.getPreferences(0).edit().putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false).commit();
            (new Handler()).postDelayed(() -> {
                this.openMenu();
            }, 800L);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void showGetMd5(String md5) {
    }

    @Override
    public void showBatchDg(File[] files, int position, String message) {
        (new AlertDialog.Builder(this)).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(message).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
            // Batch processing starts only from the positive button; the negative button has a
            // null listener and just closes the dialog.
            this.presenter.batchProcess(files, position);
        }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (DialogInterface.OnClickListener)null).show();
    }

    @Override
    public void showBatchRs(int total, int success, int fail) {
        // The decoded pattern receives three ints in the order total, success, fail, so its
        // placeholders must match that order and those types.
        String msg = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), total, success, fail);
        (new AlertDialog.Builder(this)).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(msg).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

    @Override
    public void showModifyMd5(String file) {
    }

    @Override
    public void refreshBtnStatus() {
    }

    public void selectPic(View view) {
        // Request codes keep results apart: 167 image, 162 video, 606 audio, 166 any file, 161
        // folder and 124 Matisse; onActivityResult sends the code on to the result screen.
        SelectMediaActivity.selectImg(this, 167);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void selectVideo(View view) {
        SelectMediaActivity.selectVideo(this, 162);
    }

    public void selectAudio(View view) {
        SelectMediaActivity.selectAudio(this, 606, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void selectAny(View view) {
        FileUtils.openFileChooser(this, 166);
    }

    public void selectDir(View view) {
        // While the flag is still at its default of true, an explanation dialog comes first:
        // confirm opens the chooser and keeps the flag, the neutral button clears it so later
        // calls skip straight to the chooser, and cancel does nothing.
        if (this.getPreferences(0).getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true)) {
            (new AlertDialog.Builder(this)).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                this.onDirDialogConfirm(dialog, which);
            }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                this.onDirDialogSkip(dialog, which);
            }).show();
        } else {
            this.openFolderChooser();
        }

    }

    private void openMenu() {
        this.openOptionsMenu();
    }

    private void onSelectDirClick(View v) {
        this.selectDir((View)null);
    }

    // type 0 picks a video, any other choice picks an image.
    private void openMediaPicker(DialogInterface dialog, int type) {
        Set<MimeType> types = type == 0 ? MimeType.ofVideo() : MimeType.ofImage();
        // Allows exactly one item with no camera capture; the result comes back under request code
        // 124.
        Matisse.from(this).choose(types, false).countable(true).capture(false).maxSelectable(1).spanCount(1).thumbnailScale(0.85F).imageEngine(new GlideEngine()).forResult(124);
    }

    private void showMediaTypeDialog(View v) {
        String[] items = new String[]{};
        (new AlertDialog.Builder(this)).setItems(items, (dialog, type) -> {
            this.openMediaPicker(dialog, type);
        }).show();
    }

    private void onDirDialogConfirm(DialogInterface dialog, int witch) {
        this.openFolderChooser();
    }

    private void onDirDialogSkip(DialogInterface dialog, int which) {
        // The flag is committed before the chooser starts, so the explanation is not shown again
        // even if this activity is recreated.
        this.getPreferences(0).edit().putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false).commit();
        this.openFolderChooser();
    }

    public final void openFolderChooser() {
        FolderChooserConfig config = new FolderChooserConfig();
        config.extensions = Arrays.asList(CommonUtils.emptyStringArray());
        // With showFiles false and no extensions, the chooser lists only folders.
        config.showFiles = false;
        config.title = StringDecoder.decode(new byte[]{}, new byte[]{});
        config.folderPath = "";
        Intent sFolderChooser = FolderChooserActivity.createIntent(this.getApplicationContext(), config);
        // The chosen folder comes back to onActivityResult under code 161.
        this.startActivityForResult(sFolderChooser, 161);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped. The returned Intent itself is
        // reused: the two codes are added as extras and it is retargeted to Md5RsActivity, so
        // every extra the picker put in it is carried along as well.
        if (data != null && resultCode == RESULT_OK) {
            data.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), requestCode);
            data.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), resultCode);
            data.setClass(this, Md5RsActivity.class);
            this.startActivity(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_md5, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and ids not handled here fall through to the superclass.
        switch(item.getItemId()) {
        case android.R.id.home:
            this.finish();
            return true;
        case R.id.action_history:
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            this.startActivity(intent);
            return true;
        case R.id.action_intro:
            Intent intent1 = new Intent(this, WebviewActivity.class);
            intent1.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent1.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.marker);
            this.startActivity(intent1);
            return true;
        case R.id.action_plan:
            this.showPlanDialog();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public final void showPlanDialog() {
        // Defaults to 0, so the first entry is preselected until a choice is stored; the cast
        // expects the stored value to be an Integer.
        int index = (Integer) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.valueOf(0));
        (new AlertDialog.Builder(this)).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setSingleChoiceItems(this.planItems, index, (dialog, which) -> {
            // Tapping an entry saves it at once and closes the dialog; there is no separate
            // confirm step.
            SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.valueOf(which));
            dialog.dismiss();
        }).show();
    }

    public final void setupBanner() {
        VipTrialManager pref = new VipTrialManager();
        // Long-term VIP users get no banner; everyone else gets an AdManager banner inside
        // bannerLl.
        boolean hasPurchaseRemoveAd = pref.isLongVip();
        if (!hasPurchaseRemoveAd) {
            ViewGroup bannerLl = this.findViewById(R.id.bannerLl);
            AdManager adManager = new AdManager(this);
            adManager.showBanner(bannerLl);
        }
    }
}
