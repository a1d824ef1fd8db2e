/*
 * Collects conversion settings for one picked video and then either converts it in place or hands
 * the settings to DyRecordActivity. initData asks for storage permissions and opens the media
 * picker with request code 102, and onActivityResult stores the chosen path or closes the screen.
 * The listeners read the view fields, so initView must assign them before initListener runs. Two
 * buttons lead to startRecord: the try button goes through a permission check, a daily counter and
 * a file-stored run count, and the submit button needs isLongVip to be true. startRecord either
 * passes the values as extras or runs a built command on an Observable while a loading dialog
 * shows.
 */
package com.cyrovia.md5.record;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tbruyelle.rxpermissions2.Permission;
import app.ads.AdManager;
import app.cache.DownloadLauncher;
import app.lifecycle.RxLifecycleUtils;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util2.UiUtils;
import app.util2.LoadingDialog;
import app.main.core.util.listener.SeekBarListener;
import app.util2.UiUtils;
import app.vip.VipTrialManager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.model.AliNative;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/*参数设置页面，按参数转码视频*/
public class DyParamActivity extends BaseMvpActivity {

    /**
     * The view fields are public and set in initView; the static getters near the end return four
     * of the labels for a given instance.
     */
    public TextView sizeText;
    public TextView helpText;
    public TextView scaleText;
    public TextView speedText;
    public TextView horText;
    public TextView verText;
    public SeekBar scaleSeekBar;
    public SeekBar speedSeekBar;
    public SeekBar horSeekBar;
    public SeekBar verSeekBar;
    public CheckBox oldCheckBox;
    /**
     * Path of the chosen video, set only in onActivityResult and read by both branches of
     * startRecord; it stays null until the picker returns a result.
     */
    public String mediaPath;

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; this screen drives its views and helpers directly.
        return null;
    }

    @Override
    public int getLayoutId() {
        // The layout id comes from AliNative.getLayout, given a decoded key, rather than from a
        // fixed R.layout constant.
        return new AliNative().getLayout(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initData() {
        requestStoragePermission();
        // The picker's answer arrives later in onActivityResult under request code 102.
        SelectMediaActivity.selectVideo(this, 102);
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        sizeText = findViewById(R.id.sizeTv);
        helpText = findViewById(R.id.helpTv);
        scaleText = findViewById(R.id.scaleTv);
        speedText = findViewById(R.id.speedTv);
        horText = findViewById(R.id.horTv);
        verText = findViewById(R.id.verTv);
        scaleSeekBar = findViewById(R.id.scaleSeekbar);
        speedSeekBar = findViewById(R.id.speedSeekbar);
        horSeekBar = findViewById(R.id.horSeekbar);
        verSeekBar = findViewById(R.id.verSeekbar);
        oldCheckBox = findViewById(R.id.oldCb);

        initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The banner goes into the bannerLl container; the manager is kept only as a local.
        AdManager mAdManager = new AdManager(this);
        mAdManager.showBannerAd(findViewById(R.id.bannerLl));
    }

    @Override
    public void initListener() {


        // Tapping the size label opens a list dialog; the chosen entry's text replaces the label,
        // and startRecord later reads that text back as the size parameter.
        sizeText.setOnClickListener(view -> {
            String[] strings = new String[]{};
            new AlertDialog.Builder(this).setItems(strings, (dialog, which) -> {
                sizeText.setText(strings[which]);
            }).show();
        });
        findViewById(R.id.tryTv).setOnClickListener(view -> {
            // Without this permission the handler asks for it with request code 123 and returns,
            // so no daily count is used.
            if (ContextCompat.checkSelfPermission(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{})) != PackageManager.PERMISSION_GRANTED) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                ActivityCompat.requestPermissions(this, new String[]{}, 123);
                return;
            }
            // A positive daily count is decremented and the run-count check follows; at zero the
            // user is sent to the reward video screen instead. Example: count 1 becomes 0 and
            // proceeds; the next tap sees 0 and opens RewardVideoActivity.
            int dailyCount = AdManager.getCount();
            if(dailyCount > 0){
                AdManager.decrementCount();
            }else {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                startActivity(RewardVideoActivity.class);
                return;
            }
            checkTrialLimit();
        });
        findViewById(R.id.  submitBtn).setOnClickListener(view -> {
            // Submit skips both counters, but it needs isLongVip to be true; otherwise a VIP
            // dialog is shown and no conversion starts.
            if(!new VipTrialManager().isLongVip()){
                new DownloadLauncher(this).showVipDialog(this,true);
                return;
            }
            startRecord();
        });
        findViewById(R.id.moreIv).setOnClickListener(view -> {
            // Shows the hidden settings panel and hides the button that was tapped, so the panel
            // stays open.
            findViewById(R.id.contentLl).setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        });
        ((CheckBox)findViewById(R.id.checkbox)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The checkbox only moves the speed bar, to 110 when checked and 100 when cleared; the
            // speed listener below then updates the label.
            if(isChecked){
                speedSeekBar.setProgress(110);
            }else {
                speedSeekBar.setProgress(100);
            }
        });

        scaleSeekBar.setOnSeekBarChangeListener(new SeekBarListener()  {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                scaleText.setText(StringDecoder.decode(new byte[]{}, new byte[]{})+progress);
            }
        });
        horSeekBar.setOnSeekBarChangeListener(new SeekBarListener()  {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                horText.setText(StringDecoder.decode(new byte[]{}, new byte[]{})+progress);
            }
        });
        verSeekBar.setOnSeekBarChangeListener(new SeekBarListener()  {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                verText.setText(StringDecoder.decode(new byte[]{}, new byte[]{})+progress);
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 100 shows a fixed label; values above and below 100 add the raw
                // progress to different prefixes, e.g. 110 and 90 each show their prefix followed
                // by the number.
                if(progress==100){
                    speedText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }else if(progress>100){
                    speedText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress);
                }else {
                    speedText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under code 102 sets mediaPath; users for whom isLongVip is false
        // get a toast but can go on.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            mediaPath = SelectMediaActivity.obtainRs(data);
            if(!new VipTrialManager().isLongVip()){
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        // This check runs for every request code and result, so a cancelled first pick leaves
        // mediaPath null and closes the screen, since neither branch of startRecord can run
        // without an input file.
        if(mediaPath==null||!new File(mediaPath).exists()){
            finish();
        }
    }

    /**
     * Keeps a run count as one int in a file at a decoded path, and a missing file counts as 0.
     * Below 10 the dialog shows the runs left (10 minus the count), and confirming stores count
     * plus one and then starts the job. At 10 or more it offers the buy-VIP screen. Example:
     * stored 3 shows 7, and confirming writes 4.
     */
    public final void checkTrialLimit(){
        try {
            File file = new File(StringDecoder.decode(new byte[]{}, new byte[]{}));
            int runCount = 0;
            if(file.exists()){
                DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
                runCount = dataInputStream.readInt();
                dataInputStream.close();
            }
            // Effectively final copy so the dialog lambda can capture the count.
            int savedRunCount = runCount;
            if(runCount<10){
                new AlertDialog.Builder(this)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), 10-runCount))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                            try {
                                // The new count is written before startRecord, so a run is charged
                                // even if the job then fails; if the write throws, startRecord is
                                // not reached.
                                DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file));
                                dataOutputStream.writeInt(savedRunCount+1);
                                dataOutputStream.close();
                                startRecord();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        })
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
            }else {
                new AlertDialog.Builder(this)
                        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                            Intent intent = new Intent(this, BuyVipActivity.class);
                            startActivity(intent);
                        })
                        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
            }
        } catch (IOException e) {
            // A read failure, such as a file shorter than four bytes, ends the check with no
            // dialog shown.
            e.printStackTrace();
        }
    }

    public final void startRecord(){
        // The checkbox picks the branch: hand the path, size text and four seek bar values to
        // DyRecordActivity as extras, or run the conversion here.
        if(oldCheckBox.isChecked()){
            Intent intent = new Intent(this, DyRecordActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), mediaPath);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), sizeText.getText().toString());
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), scaleSeekBar.getProgress());
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), horSeekBar.getProgress());
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), verSeekBar.getProgress());
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), speedSeekBar.getProgress());
            startActivity(intent);
        }else{
            // The screen is kept on while the command runs; doFinally and onDestroy both clear the
            // flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Observable.<Bundle>create(e -> {
                Bundle bundle = new Bundle();
                // Progress reporting is set up first, using the input duration in milliseconds.
                // The bundle is emitted only after execute returns its int code. Only size, scale
                // and speed go into this command; the horizontal and vertical values are used only
                // in the hand-off branch.
                ProgressHandler.observeProgress(e, bundle, MediaCommandBuilder.getDurationMillisFloat(mediaPath));
                String path = PathUtils.newOutputPath();
                int ret = CommandRunner.execute(
                        MediaCommandBuilder.buildScaledSpeedCommand(mediaPath, sizeText.getText().toString(),scaleSeekBar.getProgress(),speedSeekBar.getProgress(),path));
                // The bundle carries the input path, the output path and the return code on to
                // showResult.
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), mediaPath);
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), path);
                bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), ret);
                e.onNext(bundle);
                e.onComplete();
            })
            .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
            .doOnSubscribe(r -> {
                // Shown on subscribe and dismissed in doFinally, which runs on completion, on
                // error and on disposal.
                LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
            })
            .doFinally(()->{
                LoadingDialog.dismissDialog();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            })
            .subscribe(new BaseObserver<Bundle>(null){

                @Override
                public void onSuccess(Bundle s) {
                    // Only onSuccess is overridden; the result bundle goes straight to
                    // ProgressHandler.showResult.
                    ProgressHandler.showResult(s);
                }
            });
        }
    }

    public final void requestStoragePermission(){
        RxPermissions pm = new RxPermissions(this);
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        boolean permissioned = sp.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);

        // The request is skipped if the first permission is already granted or if a stored flag
        // shows the request was made before.
        if(pm.isGranted(StringDecoder.decode(new byte[]{}, new byte[]{}))||permissioned){
            return;
        }
        // requestEach emits one Permission per requested name, so handlePermission runs once for
        // each.
        pm.requestEach(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{})).subscribe(this::handlePermission);
    }

    private void handlePermission(Permission result) throws Exception {
        // A toast appears only when the matched permission was denied. The flag is set whatever
        // the outcome, so this screen does not ask again even after a denial.
        if(result.name.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))&&!result.granted){
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // commit writes the preference synchronously, once per permission callback.
        edit.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true).commit();
    }

    /**
     * These accessors return the label views of the given instance; they are null until initView
     * has run.
     */
    public static TextView getScaleText(DyParamActivity activity) {
        return activity.scaleText;
    }

    public static TextView getHorText(DyParamActivity activity) {
        return activity.horText;
    }

    public static TextView getVerText(DyParamActivity activity) {
        return activity.verText;
    }

    public static TextView getSpeedText(DyParamActivity activity) {
        return activity.speedText;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_banyun, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears keep-screen-on here too, in case the activity is destroyed while a conversion is
        // still running.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the intro item is handled here: it opens a web view with two decoded extras, and
        // the call still passes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_intro) {
            Intent infoIntent = new Intent(this, WebviewActivity.class);
            infoIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
            infoIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),StringDecoder.decode(new byte[]{}, new byte[]{}));
            startActivity(infoIntent);
        }

        return super.onOptionsItemSelected(item);
    }
}
