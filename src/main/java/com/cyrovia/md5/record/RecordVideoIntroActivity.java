/*
 * Lets the user pick a video, reads its duration and bitrate with FFprobe, shows a thumbnail, and
 * then starts RecordVideoActivity with the chosen options. onCreate shows either the intro dialog
 * or the video picker, depending on a stored flag. The picker's result comes back through
 * onActivityResult under request code 101. That fills videoPath and reveals the option views,
 * which bindViews hid at startup. The go button passes the checkbox states, the path and a
 * settings bundle to RecordVideoActivity under request code 16. Its result either shows the saved
 * file's path or closes this screen. Each onResume may ask for runtime permissions through
 * RxPermissions.
 */
package com.cyrovia.md5.record;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.vip.VipTrialManager;
import app.jaldeza.JaldeZa;
import app.util2.UiUtils;
import app.StringDecoder;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

public class RecordVideoIntroActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String INTRO_PREF_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    public TextView fileTv;
    public ImageView thumbImage;
    /**
     * Path of the chosen video, set only by a successful picker result in onActivityResult. An
     * empty or null value means nothing is chosen yet, which the go button and the dialog handlers
     * test with TextUtils.isEmpty.
     */
    public String videoPath;

    public CheckBox recordAudioCheck;
    public CheckBox landCheck, bgChangeCheck, sgCheck;

    public Spinner bitRateSpinner;
    public Spinner frameRateSpinner;
    public Button goButton;
    /**
     * Duration in milliseconds, taken from FFprobe's duration in seconds times 1000. It keeps its
     * last value, 0 at first, when no matching stream is found, and showVideoInfo reads it to
     * preselect a bit rate.
     */
    public Long videoDuration = 0L;
    /**
     * These defaults hold until a spinner entry matching the numeric pattern is selected; the
     * spinner listeners in initListener overwrite them.
     */
    public int frameRate = 30;
    public int bitRate = 6000;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_record_intro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The intro menu item reopens the same dialog that onCreate may show. Home is the up arrow
        // enabled in setupActionBar, and it just finishes.
        if (id == R.id.action_intro) {
            showIntroDialog();
            return true;
        }
        else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the permission check repeats each time the screen returns to
        // the front.
        checkStoragePermission();
    }

    /**
     * Requests two permissions with requestEach only when the first one is not granted and a
     * stored boolean, false when absent, is still false. Each emitted Permission goes to
     * handleAgreeResult.
     */
    public final void checkStoragePermission() {
        final RxPermissions helper = new RxPermissions(this);
        boolean userAgreed = getPreferences(MODE_PRIVATE).getBoolean(
                StringDecoder.decode(new byte[]{}, new byte[]{}),
                false);

        if (!helper.isGranted(StringDecoder.decode(new byte[]{}, new byte[]{}))
                && !userAgreed) {
            helper.requestEach(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}))
                .subscribe(result -> handleAgreeResult(result));
        }
    }

    /**
     * A toast appears only when the first-named permission comes back denied. A preference flag is
     * then set to true for every emitted result, granted or not; commit writes it synchronously.
     */
    private void handleAgreeResult(final Permission result) throws Exception {
        if (result.name.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            if (!result.granted) {
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        }
        getPreferences(MODE_PRIVATE).edit().putBoolean(
                StringDecoder.decode(new byte[]{}, new byte[]{}), true)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_intro);

        // bindViews must run before initListener, because the listeners are attached to the fields
        // that bindViews fills; reversing the order would dereference null views.
        setupActionBar();
        bindViews();
        initListener();

        // A stored boolean that defaults to true when absent chooses the path. True shows the
        // intro dialog; false goes straight to the picker.
        if (getPreferences(MODE_PRIVATE).getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true)) {
            showIntroDialog();
        }
        else {
            openVideoPicker();
        }
    }

    public final void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.record_screen);
    }

    public final void bindViews() {
        goButton = findViewById(R.id.goBtn);
        fileTv = findViewById(R.id.fileTv);
        thumbImage = findViewById(R.id.thumbIv);
        recordAudioCheck = findViewById(R.id.isRecordAudioCb);
        landCheck = (CheckBox) findViewById(R.id.isLandCb);
        bgChangeCheck = (CheckBox) findViewById(R.id.isBgChgCb);
        sgCheck = (CheckBox) findViewById(R.id.isSgCb);

        bitRateSpinner = findViewById(R.id.bitRateSpinner);
        // Preselects entry 11 of the bit rate list and entry 18 of the frame rate list. This
        // happens before initListener attaches the listeners that parse entries into bitRate and
        // frameRate.
        bitRateSpinner.setSelection(11);

        frameRateSpinner = findViewById(R.id.frameRateSpinner);
        frameRateSpinner.setSelection(18);

        // INVISIBLE rather than GONE keeps the layout's space reserved until showVideoInfo reveals
        // the options.
        hideOptions();
    }

    /**
     * Shows a dialog with three buttons. The negative button opens the picker only if no video is
     * chosen yet. The positive button has no listener and just dismisses. The neutral button runs
     * onIntroSkipped.
     */
    public final void showIntroDialog() {
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(R.string.record_intro)
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(getVideoPath(RecordVideoIntroActivity.this))) {
                                    callSelectVideo(RecordVideoIntroActivity.this);
                                }
                            }
                        })
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}),
                        (dialog, which) -> onIntroSkipped(dialog, which))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the picker, only RESULT_OK sets videoPath. A cancelled first pick leaves it empty,
        // so the check below ends the activity.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                videoPath = SelectMediaActivity.obtainRs(data);
            }
        }
        else if (requestCode == 16) {
            TextView recordFileTv = findViewById(R.id.recordFileTv);
            if (resultCode == RESULT_OK) {
                recordFileTv.setVisibility(View.VISIBLE);
                String path = data.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
                recordFileTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + path);
            }
            else if (resultCode == RESULT_CANCELED) {
                finish();
            }
            else {
                recordFileTv.setVisibility(View.GONE);
            }
            return;
        }
        // Every result except code 16 reaches here. With no path this screen finishes, so it never
        // stays open without a video.
        if (!TextUtils.isEmpty(videoPath)) {

            fileTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + videoPath);
            TextView infoTv = findViewById(R.id.infoTv);
            MediaInformation mi = FFprobe.getMediaInformation(videoPath);
            if (mi.getStreams() != null) {
                for (StreamInformation mediaStream : mi.getStreams()) {
                    // Only the first stream whose type matches the decoded name sets the duration
                    // and the info text. If none matches, both keep their previous state.
                    if (mediaStream.getType().equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        // Example: a duration string of "12.5" gives 12.5f * 1000 = 12500 ms. The
                        // label then shows 12500 / 1000 = 12, because the long division truncates.
                        videoDuration = (long) (Float.valueOf(mi.getDuration()) * 1000);
                        infoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + mediaStream.getBitrate().replace(StringDecoder.decode(new byte[]{}, new byte[]{}), "") + StringDecoder.decode(new byte[]{}, new byte[]{}) + (videoDuration / 1000L) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                        break;
                    }
                }
            }
            // Glide decodes an image of the video. Width greater than height checks the landscape
            // box; a square or portrait image unchecks it. The drawable then becomes the
            // thumbnail.
            Glide.with(getApplicationContext())
                    .load(videoPath)
                    .into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (resource.getIntrinsicWidth() > resource.getIntrinsicHeight()) {
                        getLandCheck(RecordVideoIntroActivity.this).setChecked(true);

                    }
                    else {
                        getLandCheck(RecordVideoIntroActivity.this).setChecked(false);
                    }
                    getThumbImage(RecordVideoIntroActivity.this).setImageDrawable(resource);
                }

                // Nothing is done on clear, so the ImageView keeps the last drawable set in
                // onResourceReady.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            // Runs right after Glide's load is queued, so the options appear and the bit rate is
            // preselected before the thumbnail arrives.
            showVideoInfo();
        }
        else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The go button needs a chosen path, and VipTrialManager.isVip must return true. Otherwise
        // only a toast is shown.
        if (v.getId() == R.id.goBtn) {
            if (TextUtils.isEmpty(videoPath)) {
                UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            VipTrialManager vipTrialManager = new VipTrialManager();
            if (!vipTrialManager.isVip()) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            else {
                Intent intent = new Intent(this, RecordVideoActivity.class);
                // The three checkbox states, the path and the audio flag are stored under decoded
                // keys. The settings bundle is merged afterwards, so any of its keys equal to
                // these replace them.
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), landCheck.isChecked());
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), bgChangeCheck.isChecked());
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), sgCheck.isChecked());
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), videoPath);
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), recordAudioCheck.isChecked());

                JaldeZa client = new JaldeZa(this);
                intent.putExtras(client.loadSettings());
                // Request code 16 is matched in onActivityResult to show the saved file or finish.
                startActivityForResult(intent, 16);
            }
            return;
        }
        else {
            // Any other view that dispatches to this listener opens the picker again.
            openVideoPicker();
        }
    }

    public final void initListener() {
        goButton.setOnClickListener(this);

        bitRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Each entry is trimmed and parsed only if it matches the decoded pattern. The
                    // broad catch also absorbs an overflowing number such as "99999999999" and a
                    // non-String item.
                    String str = (String) getBitRateSpinner(RecordVideoIntroActivity.this).getItemAtPosition(position);
                    str = str.trim();
                    if (str.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        setBitRate(RecordVideoIntroActivity.this, Integer.valueOf(str));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        frameRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String str = (String) getFrameRateSpinner(RecordVideoIntroActivity.this).getItemAtPosition(position);
                    str = str.trim();
                    // Unlike the bit rate listener, only NumberFormatException is caught here.
                    if (str.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        setFrameRate(RecordVideoIntroActivity.this, Integer.valueOf(str));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Checking the box opens the JaldeZa settings dialog; unchecking does nothing.
        sgCheck.setOnCheckedChangeListener((buttonView, isChecked) -> showSgHint(buttonView, isChecked));
    }

    private void showSgHint(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            JaldeZa client = new JaldeZa(this);
            client.showSettingsDialog();
        }
    }

    /**
     * Writes a stored flag as false, then opens the picker only when no video has been chosen yet.
     */
    private void onIntroSkipped(DialogInterface dialog, int which) {
        getPreferences(MODE_PRIVATE).edit()
                .putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false)
                .commit();
        if (TextUtils.isEmpty(videoPath)) {
            openVideoPicker();
        }
    }

    /**
     * The picker's result returns to onActivityResult under request code 101.
     */
    public final void openVideoPicker() {
        UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        SelectMediaActivity.selectVideo(this, 101);
    }

    public final void showVideoInfo() {
        landCheck.setVisibility(View.VISIBLE);
        bgChangeCheck.setVisibility(View.VISIBLE);
        goButton.setVisibility(View.VISIBLE);
        recordAudioCheck.setVisibility(View.VISIBLE);
        findViewById(R.id.optionLl).setVisibility(View.VISIBLE);

        // Preselect a bit rate entry based on the video duration
        String[] arr = getResources().getStringArray(R.array.bitRate);
        // Durations above 20000 ms pick the last bit rate entry. From 6001 to 20000 ms, the first
        // numeric entry whose value is at least the duration in ms is picked; for example, 12000
        // ms with entries 8000 and 16000 selects 16000. At 6000 ms or less the current selection
        // stays.
        if (videoDuration > 20 * 1000) {
            bitRateSpinner.setSelection(arr.length - 1);
        }
        else if (videoDuration > 6 * 1000) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    // The int entry is widened to long for the comparison with the Long duration.
                    if (Integer.valueOf(arr[i]) >= videoDuration) {
                        bitRateSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hides the same views that showVideoInfo reveals, but sgCheck is not among them.
     */
    public final void hideOptions() {
        landCheck.setVisibility(View.INVISIBLE);
        bgChangeCheck.setVisibility(View.INVISIBLE);
        goButton.setVisibility(View.INVISIBLE);
        recordAudioCheck.setVisibility(View.INVISIBLE);
        findViewById(R.id.optionLl).setVisibility(View.INVISIBLE);
    }

    /**
     * These static helpers take the activity explicitly. The setters store the value and also
     * return it.
     */
    public static Spinner getBitRateSpinner(RecordVideoIntroActivity recordVideoIntroActivity) {
        return recordVideoIntroActivity.bitRateSpinner;
    }

    public static int setBitRate(RecordVideoIntroActivity recordVideoIntroActivity, int bitRate) {
        recordVideoIntroActivity.bitRate = bitRate;
        return bitRate;
    }

    public static Spinner getFrameRateSpinner(RecordVideoIntroActivity recordVideoIntroActivity) {
        return recordVideoIntroActivity.frameRateSpinner;
    }

    public static int setFrameRate(RecordVideoIntroActivity recordVideoIntroActivity, int frameRate) {
        recordVideoIntroActivity.frameRate = frameRate;
        return frameRate;
    }

    public static String getVideoPath(RecordVideoIntroActivity recordVideoIntroActivity) {
        return recordVideoIntroActivity.videoPath;
    }

    public static void callSelectVideo(RecordVideoIntroActivity recordVideoIntroActivity) {
        recordVideoIntroActivity.openVideoPicker();
    }

    public static CheckBox getLandCheck(RecordVideoIntroActivity recordVideoIntroActivity) {
        return recordVideoIntroActivity.landCheck;
    }

    public static ImageView getThumbImage(RecordVideoIntroActivity recordVideoIntroActivity) {
        return recordVideoIntroActivity.thumbImage;
    }
}
