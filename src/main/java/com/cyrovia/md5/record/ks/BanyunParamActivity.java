/*
 * Collects the settings for a recording and then opens BanyunRecordActivity with them. When the
 * screen starts, it asks for a permission once and opens the media picker with request code 102.
 * The picked path comes back through onActivityResult, and the screen closes if no usable file is
 * picked. Four seek bars copy their progress into their labels, the size label is picked from a
 * dialog, and a radio group sets the corner. Submit lets a long-VIP user through, while the try
 * button spends one ad credit and then offers up to 10 trials, counted in a file.
 */
package com.cyrovia.md5.record.ks;

import app.mvp.BasePresenter;
import app.util.IntentUtils;
import app.util2.UiUtils;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.cache.DownloadLauncher;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.util2.ConfigStore;
import app.util2.AppConstants;
import app.main.core.util.listener.SeekBarListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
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

public class BanyunParamActivity extends BaseMvpActivity {

    /**
     * Set only in onActivityResult. It stays null until a pick succeeds, and startRecordActivity
     * passes it on as it is.
     */
    public String mediaPath;
    public TextView tvSize, tvHelp, tvTranParam, tvSpeed, tvHor, tvVer;
    /**
     * startRecordActivity reads the raw progress of these bars, not the label text.
     */
    public SeekBar sbTranParam, sbSpeed, sbHor, sbVer;
    public RadioGroup rgShow;

    public ImageView ivMore;
    public LinearLayout llShow;

    /**
     * Writes n + 1 as a 4-byte int and replaces the old file. For example, n = 3 stores 4, so the
     * next dialog offers 10 - 4 = 6. The record screen opens only after the write succeeds, and an
     * IOException is only printed.
     */
    private void saveTrialCount(File f, int n,
                               DialogInterface dialog, int which) {
        try {
            DataOutputStream os = new DataOutputStream(new FileOutputStream(f));
            os.writeInt(n + 1);
            os.close();
            startRecordActivity();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive-button handler of the dialog that showTrialDialog shows once n has reached 10.
     */
    private void openBuyVip(DialogInterface dialog, int which) {
        startActivity(new Intent(this, BuyVipActivity.class));
    }

    /**
     * Static accessors that the anonymous SeekBarListener subclasses in initListener use to reach
     * the labels.
     */
    public static TextView getTvTranParam(BanyunParamActivity act) {
        return act.tvTranParam;
    }

    public static TextView getTvSpeed(BanyunParamActivity act) {
        return act.tvSpeed;
    }

    public static TextView getTvHor(BanyunParamActivity act) {
        return act.tvHor;
    }

    public static TextView getTvVer(BanyunParamActivity act) {
        return act.tvVer;
    }

    /**
     * The permission check comes first and returns before any ad credit is spent. Only after it
     * passes does the AdManager count decide between the trial dialog and the reward video.
     */
    private void onTryClick(View v) {
        if (ContextCompat.checkSelfPermission(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{})) != 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            ActivityCompat.requestPermissions(
                    BanyunParamActivity.this,
                    new String[]{},
                    123);
            return;
        }
        // One credit is spent before the dialog opens, so cancelling the dialog still uses it up.
        if (AdManager.getCount() > 0) {
            AdManager.decrementCount();
            showTrialDialog();
        } else {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            startActivity(RewardVideoActivity.class);
        }
    }

    /**
     * A long-VIP user goes straight to recording, without the ad credit or the trial file. Anyone
     * else gets the VIP dialog from DownloadLauncher.
     */
    private void onSubmitClick(View v) {
        if (!new VipTrialManager().isLongVip()) {
            new DownloadLauncher(this).showVipDialog(this, true);
        } else {
            startRecordActivity();
        }
    }

    /**
     * requestEach calls this once for each permission name. The toast appears only when the
     * matching name is denied.
     */
    private void onPermissionResult(Permission result) throws Exception {
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(
                result.name) && !result.granted) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        // The flag is saved on every result, whether granted or not, so requestStoragePermission
        // won't ask again on later launches. commit() writes it at once, on this thread.
        getPreferences(Context.MODE_PRIVATE).edit().putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true).commit();
    }

    /**
     * One way only: nothing in this class hides the panel again or shows the icon again.
     */
    private void showAreaLayout(View v) {
        ivMore.setVisibility(View.GONE);
        llShow.setVisibility(View.VISIBLE);
    }

    private void onSizeItemSelected(String[] types,
                                    DialogInterface dialog, int which) {
        // which is the index of the chosen row in types.
        tvSize.setText(types[which]);
    }

    private void showSizeDialog(View v) {
        String[] types = new String[]{};
        new AlertDialog.Builder(this).setItems(types, (dialog, which) -> onSizeItemSelected(types, dialog, which)).show();
    }

    // Requests the permission once; the stored flag keeps it from being asked again
    public final void requestStoragePermission() {
        RxPermissions permissionHelper = new RxPermissions(this);
        SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
        boolean hasAskedFlag = sharedPrefs.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);

        // Asks only when the permission is missing and the flag was never saved.
        if (!permissionHelper.isGranted(StringDecoder.decode(new byte[]{}, new byte[]{})) && !hasAskedFlag) {
            permissionHelper.requestEach(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .subscribe(result -> onPermissionResult(result));
        }
    }

    /**
     * Reads the widgets as they are when called, either from submit or from confirming a trial. It
     * sends the path, the size label text, the four progress values and the corner index.
     */
    public final void startRecordActivity() {
        Intent intent = new Intent(this, BanyunRecordActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                mediaPath);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                tvSize.getText().toString());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                sbTranParam.getProgress());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                sbSpeed.getProgress());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                sbHor.getProgress());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                sbVer.getProgress());
        // Corner index: 1 top left, 2 top right, 3 bottom left, 4 bottom right
        int showIndex;
        // The default branch covers the fourth button and also the -1 returned when nothing is
        // checked, so both give 4.
        switch (rgShow.getCheckedRadioButtonId()) {
            case R.id.leftTopRb:
                showIndex = 1;
                break;
            case R.id.rightTopRb:
                showIndex = 2;
                break;
            case R.id.leftBtmRb:
                showIndex = 3;
                break;
            default:
                showIndex = 4;
                break;
        }
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),
                showIndex);
        startActivity(intent);
    }

    // The number of used trials is kept in a file; after 10 the user is sent to buy VIP
    public final void showTrialDialog() {
        try {
            int n;
            File f = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // A missing file counts as zero trials used.
            if (f.exists()) {
                DataInputStream is = new DataInputStream(new FileInputStream(f));
                // A file shorter than 4 bytes makes readInt throw an IOException, so no dialog is
                // shown at all.
                n = is.readInt();
                is.close();
            } else {
                n = 0;
            }
            // The message gets the remaining count, 10 - n. For example, n = 7 shows 3.
            if (n < 10) {
                new AlertDialog.Builder(this)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), 10 - n))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}),
                                (dialog, which) -> saveTrialCount(f, n, dialog, which))
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> openBuyVip(dialog, which))
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                        .show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_banyun_param;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        tvSize = findViewById(R.id.sizeTv);
        tvHelp = findViewById(R.id.helpTv);
        tvTranParam = findViewById(R.id.scaleTv);
        tvSpeed = findViewById(R.id.speedTv);
        tvHor = findViewById(R.id.horTv);
        tvVer = findViewById(R.id.verTv);
        sbTranParam = findViewById(R.id.scaleSeekbar);
        sbSpeed = findViewById(R.id.speedSeekbar);
        sbHor = findViewById(R.id.horSeekbar);
        sbVer = findViewById(R.id.verSeekbar);
        rgShow = findViewById(R.id.areaRg);

        ivMore = findViewById(R.id.moreIv);
        llShow = findViewById(R.id.areaLl);
        // The corner panel starts hidden, and showAreaLayout reveals it.
        llShow.setVisibility(View.GONE);

        // A ClickableSpan gets taps only when the TextView has LinkMovementMethod set.
        tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
        String text = StringDecoder.decode(new byte[]{}, new byte[]{});
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Opens the configured URI, or AppConstants.extraText when no config value is
                // found.
                IntentUtils.openUri(ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        AppConstants.extraText),
                        BanyunParamActivity.this);
            }
        };
        SpannableString spannableString = new SpannableString(text);
        // The span covers the whole of text. Because it is appended after the plain prefix, only
        // that appended part can be tapped.
        spannableString.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvHelp.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        tvHelp.append(spannableString);

        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Puts a banner ad into the bannerLl container.
        new AdManager(this).showBannerAd(findViewById(R.id.bannerLl));
    }

    @Override
    public void initData() {
        // The permission request goes out first, then the picker. Its code 102 is the one
        // onActivityResult checks for.
        requestStoragePermission();
        SelectMediaActivity.selectVideo(this, 102);
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initListener() {
        ivMore.setOnClickListener(this::showAreaLayout);
        tvSize.setOnClickListener(this::showSizeDialog);
        findViewById(R.id.tryTv).setOnClickListener(this::onTryClick);
        findViewById(R.id.submitBtn).setOnClickListener(this::onSubmitClick);
        sbTranParam.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows a fixed prefix followed by the progress, for example 35 for
                // progress 35.
                getTvTranParam(BanyunParamActivity.this).setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress);
            }
        });
        sbSpeed.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getTvSpeed(BanyunParamActivity.this).setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress);
            }
        });
        sbHor.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getTvHor(BanyunParamActivity.this).setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress);
            }
        });
        sbVer.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getTvVer(BanyunParamActivity.this).setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 102 replaces mediaPath. Any other result leaves the
        // earlier value alone.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            mediaPath = SelectMediaActivity.obtainRs(data);
            if (!new VipTrialManager().isLongVip()) {
                // A non-VIP user gets a short toast here, but the path is still kept.
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        // This runs for every result, whatever the request code. Cancelling the first pick leaves
        // mediaPath null and closes the screen, while an earlier path that still exists keeps it
        // open.
        if (mediaPath == null || !new File(mediaPath).exists()) {
            finish();
        }
    }
}
