/*
 * Collects a video and two settings, a scale from a seek bar and a size chosen from a dialog, and
 * passes them to Ks2RecordActivity. initData asks for permissions and opens SelectMediaActivity
 * with request code 102. onActivityResult stores the returned path in videoPath and closes the
 * screen when no existing file came back. Submitting forwards only when VipTrialManager reports a
 * long-term VIP. The try button instead spends one AdManager count and then a file-backed trial
 * counter that allows five confirmed runs before offering BuyVipActivity.
 */
package com.cyrovia.md5.record.ks;

import app.mvp.BasePresenter;
import app.util2.UiUtils;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.cache.DownloadLauncher;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.main.core.util.listener.SeekBarListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Ks2ParamActivity extends BaseMvpActivity {
    public TextView ratioText;
    public String videoPath;
    public SeekBar scaleSeekBar;
    public TextView helpText;
    public TextView sizeText;

    /**
     * The chosen entry is written into sizeText, and startRecordActivity later reads that text as
     * the size extra.
     */
    private void onSizeSelected(String[] items, DialogInterface dialogInterface, int i) {
        sizeText.setText(items[i]);
    }

    private void showSizeDialog(View view) {
        String[] items = {};
        new AlertDialog.Builder(this)
                .setItems(items, (dialogInterface, i) -> onSizeSelected(items, dialogInterface, i))
                .show();
    }

    /**
     * Three gates run in order: a permission check (a non-zero result means not
     * PERMISSION_GRANTED), then the ad count, then the trial limit; each failing gate returns
     * before anything later is consumed.
     */
    private void onTryClick(View view) {
        if (ContextCompat.checkSelfPermission(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{})) != 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ActivityCompat.requestPermissions(this, new String[]{}, 123);
            return;
        }
        int dailyVal = AdManager.getCount();
        // At zero or below the count is not decremented; the user is sent to RewardVideoActivity
        // instead.
        if (dailyVal <= 0) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            startActivity(RewardVideoActivity.class);
            return;
        }
        // The count is spent before the trial dialog appears, so it is used up even if the user
        // dismisses the dialog or the five trials are already gone.
        AdManager.decrementCount();
        checkTrialLimit();
    }

    /**
     * Unlike the try path, this spends no ad count or trial and depends only on isLongVip.
     */
    private void onSubmitClick(View view) {
        VipTrialManager trialManager = new VipTrialManager();
        if (!trialManager.isLongVip()){
            new DownloadLauncher(this).showVipDialog(this,true);
            return;
        }

        startRecordActivity();
    }

    /**
     * requestEach delivers one Permission per requested name. The preference flag is written for
     * every result, granted or not, so requestStoragePermission does not ask again on later
     * openings.
     */
    private void onPermissionResult(Permission result) throws Exception {
        if (result.name.equals(StringDecoder.decode(new byte[]{}, new byte[]{})) && !result.granted) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        getPreferences(Context.MODE_PRIVATE).edit().putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true).commit();
    }

    /**
     * Overwrites the file with the used count plus one, so a file holding 2 becomes 3. If writing
     * throws, the recording screen is not opened.
     */
    private void saveTrialCount(File file, int i, DialogInterface dialogInterface, int i2) {
        try {
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
            dos.writeInt(i + 1);
            dos.close();

            startRecordActivity();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openBuyVip(DialogInterface dialogInterface, int i) {
        startActivity(new Intent(this, BuyVipActivity.class));
    }

    /**
     * The seek bar's current progress goes as an int and the size as the text currently shown in
     * sizeText.
     */
    public final void startRecordActivity() {
        Intent intent = new Intent(this, Ks2RecordActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), videoPath);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), scaleSeekBar.getProgress());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), sizeText.getText().toString());
        startActivity(intent);
    }

    // Free trials are limited to 5; the used count is persisted in a file.
    public final void checkTrialLimit() {
        try {
            File countFile = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
            int count = 0;
            // A missing file counts as zero trials used.
            if (countFile.exists()) {
                DataInputStream dis = new DataInputStream(new FileInputStream(countFile));
                count = dis.readInt();
                dis.close();
            }

            // Remaining trials are 5 minus count: 0 used shows 5, 4 used shows 1, and 5 or more
            // leads to the purchase dialog. Only the positive button increments the file, so
            // cancelling leaves the count unchanged.
            if (count < 5) {
                // count is reassigned above and so cannot be captured by the lambda; this final
                // copy is what saveTrialCount receives.
                final int usedCount = count;
                new AlertDialog.Builder(this)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), 5 - count))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> saveTrialCount(countFile, usedCount, dialogInterface, i))
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> openBuyVip(dialogInterface, i))
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                        .show();
            }
        } catch (IOException e) {
            // A read failure lands here, and then neither dialog is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The permission request and the video picker are started together; the picker's result
        // returns through onActivityResult under code 102.
        requestStoragePermission();

        SelectMediaActivity.selectVideo(this, 102);
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        sizeText = findViewById(R.id.sizeTv);
        helpText = findViewById(R.id.helpTv);
        ratioText = findViewById(R.id.ratioTv);
        scaleSeekBar = findViewById(R.id.scaleSeekbar);

        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));

        ViewGroup bannerLl = findViewById(R.id.bannerLl);
        AdManager adManager = new AdManager(this);
        adManager.showBannerAd(bannerLl);
    }

    @Override
    public void initListener() {
        sizeText.setOnClickListener(view -> showSizeDialog(view));

        // SeekBarListener is used so that only onProgressChanged needs overriding; the progress
        // value is appended to a decoded prefix.
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                ratioText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + i);
            }
        });
        findViewById(R.id.tryTv).setOnClickListener(view -> onTryClick(view));
        findViewById(R.id.submitBtn).setOnClickListener(view -> onSubmitClick(view));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // videoPath changes only on a successful pick. Non-VIP users get a toast but are not
        // blocked here; the VIP gate is on submit.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            videoPath = SelectMediaActivity.obtainRs(data);

            VipTrialManager trialManager = new VipTrialManager();
            if(!trialManager.isLongVip()){
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }

        // This runs for every request code, so a cancelled picker (videoPath still null) or a path
        // to a deleted file closes the screen.
        if (videoPath == null || !new File(videoPath).exists()) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_banyun, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The intro item opens WebviewActivity with two decoded extras, and the call still falls
        // through to the superclass.
        if (item.getItemId() == R.id.action_intro) {
            Intent in = new Intent(this, WebviewActivity.class);
            in.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            in.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
            startActivity(in);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the storage permission once, unless it is already granted.
     */
    public final void requestStoragePermission() {
        final RxPermissions permissionHelper = new RxPermissions(this);
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // This is the flag onPermissionResult sets, so the request is skipped once it has been
        // made, or when the permission is already granted.
        boolean reqPermissionTig = sharedPreferences.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        if (!permissionHelper.isGranted(StringDecoder.decode(new byte[]{}, new byte[]{})) && !reqPermissionTig) {
            permissionHelper
                    .requestEach(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .subscribe(permission -> {
                        onPermissionResult(permission);
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_by_ks2;
    }

    @Override
    public BasePresenter createPresenter() {
        // This screen uses no presenter; all logic lives in the activity.
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

}
