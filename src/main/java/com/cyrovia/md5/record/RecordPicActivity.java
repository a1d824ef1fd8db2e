/*
 * Plays the images listed in the launch intent as a slideshow and screen-records it, then offers
 * to play or keep the saved video. Two stacked EnterAnimLayout and ImageView pairs take turns.
 * When one pair's entrance animation ends, the next image is loaded into the hidden pair, and
 * after displayDuration that pair animates in and is brought to the front. Recording starts only
 * after onActivityResult receives capture permission under request code 11; startFirstAnim then
 * starts the MediaRecorder and the first animation. When the last image is reached, recording
 * stops and a save or error dialog decides the result. A left fling advances the same way as the
 * timed chain.
 */
package com.cyrovia.md5.record;

import com.bumptech.glide.Glide;
import app.StringDecoder;
import app.files.PlayerLauncher;
import app.jaldeza.ScreenRecorder;
import app.common.core.record.anim.EnterAnimBase;
import app.common.core.record.anim.EnterAnimBounce;
import app.common.core.record.anim.EnterAnimCurtain;
import app.common.core.record.anim.EnterAnimDrop;
import app.common.core.record.anim.EnterAnimFade;
import app.common.core.record.anim.EnterAnimFlip;
import app.common.core.record.anim.EnterAnimPulse;
import app.common.core.record.anim.EnterAnimPush;
import app.common.core.record.anim.EnterAnimRotate;
import app.common.core.record.anim.EnterAnimShrink;
import app.common.core.record.anim.EnterAnimSlideDown;
import app.common.core.record.anim.EnterAnimSlideLeft;
import app.common.core.record.anim.EnterAnimSlideRight;
import app.common.core.record.anim.EnterAnimSlideUp;
import app.common.core.record.anim.EnterAnimSpin;
import app.common.core.record.anim.EnterAnimSweep;
import app.common.core.record.anim.EnterAnimTilt;
import app.common.core.record.anim.EnterAnimWave;
import app.common.core.record.anim.EnterAnimZoom;
import app.util2.UiUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.md5.record.anim.EnterAnimLayout;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class RecordPicActivity extends AppCompatActivity {
    /**
     * The defaults for animDuration and displayDuration are replaced in onCreate by intent extras,
     * which fall back to the same values.
     */
    public int animDuration = 300;
    public boolean autoLoop;
    public int currentIndex = 0;
    /**
     * 1 after the secondary layout was last brought to the front, 2 after the primary layout; the
     * fling handler uses it to load into the hidden side.
     */
    public int currentSide = 1;
    public GestureDetector gestureDetector;
    public Handler handler;

    public int displayDuration = 1000;
    public ArrayList<String> imagePaths;
    public ScreenRecorder manager;
    public HashMap<String, Integer> pageNumbers;
    public EnterAnimLayout primaryAnimLayout;
    public ImageView primaryImage;
    public EnterAnimLayout secondaryAnimLayout;
    public ImageView secondaryImage;

    /**
     * Static, so the no-repeat rule for random animations carries across instances; the starting
     * value -11 lies outside 0 to 16, so the first roll is never rejected.
     */
    public static int lastAnimType = -11;

    /**
     * Looks up the animation type for the current image path, and falls back to the entry stored
     * under a fixed default key when the path has none.
     */
    public int getPageNumber() {
        if (this.pageNumbers.containsKey(this.imagePaths.get(this.currentIndex))) {
            return this.pageNumbers.get(this.imagePaths.get(this.currentIndex)).intValue();
        }
        return this.pageNumbers.get(StringDecoder.decode(new byte[]{}, new byte[]{})).intValue();
    }

    private void onPrimaryAnimEnd() {
        showNextOnSecondary();
    }

    private void onSecondaryAnimEnd() {
        showNextOnPrimary();
    }

    /**
     * Loads the next image into the primary view, which is hidden while currentSide is 1, and
     * schedules it to animate in. Once currentIndex is the last index, it stops advancing and
     * opens the save dialog after 200 ms. With 3 images this happens when currentIndex is 2.
     */
    public final void showNextOnPrimary() {
        if (this.currentIndex >= this.imagePaths.size() - 1) {
            this.handler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    RecordPicActivity.this.onPrimaryFinished();
                }
            }, 200);
            return;
        }
        scheduleSwitchToSecondary();
        // scheduleSwitchToSecondary only posts a delayed task, so the index moves on and the Glide
        // load starts before the switch runs displayDuration ms later.
        this.currentIndex++;
        Glide.with(getApplicationContext()).load(this.imagePaths.get(this.currentIndex)).into(this.primaryImage);
    }

    private void onPrimaryFinished() {
        showSaveDialog();
    }

    /**
     * Despite the name, the posted switchToSecondary animates the primary layout to the front and
     * sets currentSide to 2.
     */
    public final void scheduleSwitchToSecondary() {
        this.handler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                RecordPicActivity.this.switchToSecondary();
            }
        }, (long) this.displayDuration);
    }

    /**
     * Mirror of showNextOnPrimary: loads into the secondary view and schedules switchToPrimary,
     * which animates the secondary layout in.
     */
    public final void showNextOnSecondary() {
        if (this.currentIndex >= this.imagePaths.size() - 1) {
            this.handler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    RecordPicActivity.this.onSecondaryFinished();
                }
            }, 200);
            return;
        }
        scheduleSwitchToPrimary();
        this.currentIndex++;
        Glide.with(getApplicationContext()).load(this.imagePaths.get(this.currentIndex)).into(this.secondaryImage);
    }

    private void onSecondaryFinished() {
        showSaveDialog();
    }

    public final void scheduleSwitchToPrimary() {
        this.handler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                RecordPicActivity.this.switchToPrimary();
            }
        }, (long) this.displayDuration);
    }

    private void switchToPrimary() {
        // The animation type comes from the image now at currentIndex, which was just loaded into
        // the secondary view.
        getAnim(getPageNumber(), this.secondaryAnimLayout).startAnim(this.animDuration);
        this.secondaryAnimLayout.bringToFront();
        this.currentSide = 1;
    }

    private void switchToSecondary() {
        getAnim(getPageNumber(), this.primaryAnimLayout).startAnim(this.animDuration);
        this.primaryAnimLayout.bringToFront();
        this.currentSide = 2;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is FEATURE_NO_TITLE and 1024 is FLAG_FULLSCREEN. Window features must be requested
        // before setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_record_pic);
        UiUtils.setImmersiveMode(this);
        this.imagePaths = (ArrayList) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.pageNumbers = (HashMap) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.autoLoop = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        this.animDuration = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 300);
        this.displayDuration = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 1000);
        ArrayList<String> arrayList = this.imagePaths;
        // A missing or empty image list shows a toast and closes the screen before any view or
        // recorder is touched.
        if (arrayList == null || arrayList.size() == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            return;
        }
        this.primaryAnimLayout = findViewById(R.id.anim_layout);
        this.secondaryAnimLayout = findViewById(R.id.anim_layout2);
        this.primaryImage = findViewById(R.id.img);
        this.secondaryImage = findViewById(R.id.img2);
        // End listeners are attached only for a positive displayDuration. With zero or less,
        // images advance only by fling.
        if (this.displayDuration > 0) {
            this.primaryAnimLayout.setOnEndListener(() -> onPrimaryAnimEnd());
            this.secondaryAnimLayout.setOnEndListener(() -> onSecondaryAnimEnd());
        }
        // Created on the UI thread, so every delayed runnable below runs on the main looper.
        this.handler = new Handler();
        // The first image goes into the secondary view, which startFirstAnim animates; this
        // matches the initial currentSide of 1.
        Glide.with(getApplicationContext()).load(this.imagePaths.get(this.currentIndex)).into(this.secondaryImage);
        this.manager = ScreenRecorder.getInstance();
        this.manager.requestCapturePermission(this);
        this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            // A start X greater than the end X means the finger moved left, which advances to the
            // next image on the hidden side; flings to the right are ignored.
            @Override
            public boolean onFling(

                    MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
                if (motionEvent.getX() - motionEvent2.getX() > 0.0f) {
                    if (RecordPicActivity.this.currentSide == 1) {
                        RecordPicActivity.this.showNextOnPrimary();
                    } else {
                        RecordPicActivity.this.showNextOnSecondary();
                    }
                }
                return super.onFling(motionEvent, motionEvent2, f, f2);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** A negative type picks a random animation that differs from the previous random one. */
    public static EnterAnimBase getAnim(int i2, EnterAnimLayout enterAnimLayout) {
        // For example, with lastAnimType 4 a roll of 4 is drawn again. Random picks cover 0 to 16
        // only, so type 17 is reached only when requested directly, and any other unknown
        // non-negative type falls back to the fade animation.
        if (i2 < 0) {
            do {
                i2 = new Random().nextInt(17);
            } while (i2 == lastAnimType);
            lastAnimType = i2;
        }
        switch (i2) {
            case 0:
                return new EnterAnimSlideLeft(enterAnimLayout);
            case 1:
                return new EnterAnimSlideRight(enterAnimLayout);
            case 2:
                return new EnterAnimShrink(enterAnimLayout);
            case 3:
                return new EnterAnimPush(enterAnimLayout);
            case 4:
                return new EnterAnimFade(enterAnimLayout);
            case 5:
                return new EnterAnimZoom(enterAnimLayout);
            case 6:
                return new EnterAnimRotate(enterAnimLayout);
            case 7:
                return new EnterAnimFlip(enterAnimLayout);
            case 8:
                return new EnterAnimSlideUp(enterAnimLayout);
            case 9:
                return new EnterAnimSlideDown(enterAnimLayout);
            case 10:
                return new EnterAnimWave(enterAnimLayout);
            case 11:
                return new EnterAnimSpin(enterAnimLayout);
            case 12:
                return new EnterAnimCurtain(enterAnimLayout);
            case 13:
                return new EnterAnimPulse(enterAnimLayout);
            case 14:
                return new EnterAnimTilt(enterAnimLayout);
            case 15:
                return new EnterAnimBounce(enterAnimLayout);
            case 16:
                return new EnterAnimDrop(enterAnimLayout);
            case 17:
                return new EnterAnimSweep(enterAnimLayout);
            default:
                return new EnterAnimFade(enterAnimLayout);
        }
    }

    /**
     * Runs only for request 11 with RESULT_OK. It hands the projection result to the recorder,
     * starts it with the autoLoop flag, and waits 500 ms before the first animation and
     * MediaRecorder start.
     */
    @Override
    public void onActivityResult(int i2, int i3, Intent intent) {
        super.onActivityResult(i2, i3, intent);
        if (i2 == 11 && i3 == -1) {
            this.manager.setProjectionResult(i3, intent);
            this.manager.startRecording(this, this.autoLoop, new Handler());
            this.handler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    RecordPicActivity.this.startFirstAnim();
                }
            }, 500);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The gesture detector sees every touch, while the return value still comes from the
        // default handling.
        this.gestureDetector.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }

    private void startFirstAnim() {
        this.manager.getMediaRecorder().start();
        getAnim(getPageNumber(), this.secondaryAnimLayout).startAnim(this.animDuration);
    }

    /**
     * A null recording, a missing file, or one under 100 bytes counts as failed. Otherwise the
     * file is passed to the media scanner so it appears in the media store. RESULT_OK with the
     * file path is set while the dialog is still showing, so the caller gets the path whether the
     * user plays it or just closes the screen.
     */
    public final void showSaveDialog() {
        final File stopRecording = this.manager.stopRecording();
        if (stopRecording == null || !stopRecording.exists() || stopRecording.length() < 100) {
            showErrorDialog();
        } else {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{stopRecording.toString()}, null, null);
            new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + stopRecording.getAbsolutePath() + StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Opens the recorded file in the player and then closes this screen.
                    PlayerLauncher.playUrl(RecordPicActivity.this, stopRecording.getName(), stopRecording.getAbsolutePath());
                    RecordPicActivity.this.finish();
                }
            }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int i) {
                    RecordPicActivity.this.onNegativeClick(dialogInterface, i);
                }
            }).show();
            Intent intent = new Intent();
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), stopRecording.getPath());
            setResult(-1, intent);
        }
    }

    public final void showErrorDialog() {
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialogInterface, int i) {
                RecordPicActivity.this.onCancelClick(dialogInterface, i);
            }
        }).show();
    }

    private void onNegativeClick(DialogInterface dialogInterface, int i2) {
        finish();
    }

    private void onCancelClick(DialogInterface dialogInterface, int i2) {
        // The error path reports RESULT_CANCELED (0) before closing.
        setResult(0);
        finish();
    }

    /**
     * Recording is also stopped whenever the activity leaves the foreground, including partway
     * through the slideshow.
     */
    @Override
    public void onStop() {
        super.onStop();
        ScreenRecorder.getInstance().stopRecording();
    }
}
