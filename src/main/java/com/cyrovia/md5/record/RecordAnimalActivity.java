/*
 * Shows a scripted sequence of styled text lines full-screen while ScreenRecorder captures the
 * display, then offers the resulting video. Lines come from a serialized StyleEntity list in the
 * intent, and each getNewTextView call appends the next one to textContainer, whose
 * LayoutTransition animates it in. In confirm mode the user confirms a dialog after capture
 * permission, and then the end of each appearing transition adds the next line automatically.
 * Otherwise recording starts at once and each volume-down press adds a line, with the first press
 * also starting the media recorder. Once styleIndex passes the last style, showResult stops the
 * recorder and returns the file path as the activity result.
 */
package com.cyrovia.md5.record;

import app.StringDecoder;
import app.jaldeza.ScreenRecorder;
import app.util2.UiUtils;
import app.text.style.TextStyleApplier;
import app.files.PlayerLauncher;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class RecordAnimalActivity extends AppCompatActivity {


    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    public LinearLayout textContainer;
    public int styleIndex = 0;
    /**
     * Number of lines kept fully shown. When the container holds this many or more children, the
     * child visibleLimit positions from the end is animated out.
     */
    public int visibleLimit = 6;
    public boolean isConfirmMode = false;
    public int gravity = Gravity.CENTER;
    public int margin = 20;
    /**
     * Set on a fresh volume-down press and cleared on repeats, on long press and on key-up. In the
     * shown code it only selects which message onKeyUp logs.
     */
    public boolean isKeyHeld = false;
    public ArrayList<StyleEntity> styles;
    public ScrollView scrollView;
    public ImageView bgImageView;

    /**
     * Stays null when no styles were passed, which is why onStop checks it.
     */
    public ScreenRecorder recorder;
    public boolean isLooping;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_animal);
        // Created on the main thread during onCreate and handed to ScreenRecorder.startRecording.
        handler = new Handler();

        // Must run before the transition setup below, because it binds textContainer and reads
        // styles, and both are used there.
        loadSettings();



        // Both animators have no target, and LayoutTransition assigns each animating child as the
        // target. Disappearing children run from 1 to 0 and appearing ones from -1 to 0 on the
        // named property.
        ObjectAnimator transIn = ObjectAnimator.ofFloat(null, StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, 0f);
        ObjectAnimator transOut = ObjectAnimator.ofFloat(null, StringDecoder.decode(new byte[]{}, new byte[]{}), -1f, 0f);

        LayoutTransition transition = new LayoutTransition();
        // Appearing lines take 1000 ms and disappearing ones 300 ms, so in confirm mode each new
        // line starts about a second after the previous one.
        transition.setDuration(LayoutTransition.APPEARING, 1000);
        transition.setDuration(LayoutTransition.DISAPPEARING, 300);
        transition.setAnimator(LayoutTransition.DISAPPEARING, transIn);
        transition.setAnimator(LayoutTransition.APPEARING, transOut);
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // in confirm mode the next line appears as soon as the previous one has appeared
                if (transitionType == LayoutTransition.APPEARING && isConfirmMode) {
                    // The check must come first because getNewTextView reads styles at styleIndex
                    // without a bounds check.
                    if (styleIndex < styles.size()) {

                        getNewTextView();
                    } else {

                        showResult();
                    }
                }
            }
        });
        textContainer.setLayoutTransition(transition);

        // Capture permission is only requested when there is something to show. Its answer arrives
        // in onActivityResult.
        if (styles != null && styles.size() > 0) {
            recorder = ScreenRecorder.getInstance();
            recorder.requestCapturePermission(this);
        }
    }

    public final void loadSettings() {
        // Gravity defaults to centered and margin to 20 pixels when nothing is stored.
        gravity = getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), MODE_PRIVATE).getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), Gravity.CENTER);
        margin = getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{}), MODE_PRIVATE).getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 20);

        styles = (ArrayList<StyleEntity>) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        scrollView = findViewById(R.id.scrollView);
        // Consuming every touch keeps the user from scrolling or interacting with the text area
        // during recording.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        UiUtils.setImmersiveMode(this);

        String bgImgPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));

        isLooping = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        // Confirm mode is the default when the caller sets no flag, and looping defaults to off.
        isConfirmMode = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);


        bgImageView = findViewById(R.id.bgIv);
        textContainer = findViewById(R.id.textLl);

        // Without a background path the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(bgImgPath)) {
            Glide.with(this).load(bgImgPath).into(bgImageView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 11: screen capture permission
        if (requestCode == ScreenRecorder.REQUEST_CODE && resultCode == RESULT_OK) {

            // A denied permission or any other request code falls through with no action, so no
            // recording starts.
            if (isConfirmMode) {

                showConfirmDialog(resultCode, data);
            } else {
                handleResult(resultCode, data);
            }
        }
    }

    /**
     * The positive button hands the projection result to the recorder and starts it. It then waits
     * 500 ms before starting the media recorder and adding the first line, whose appearing
     * transition begins the automatic chain. The negative button only closes the dialog.
     */
    public final void showConfirmDialog(final int resultCode, final Intent data) {
        new AlertDialog.Builder(this).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            private void resumeRecording() {
                recorder.getMediaRecorder().start();
                getNewTextView();
                recorder.setRecording(true);
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                recorder.setProjectionResult(resultCode, data);
                recorder.startRecording(RecordAnimalActivity.this, isLooping, handler);
                textContainer.postDelayed(() -> resumeRecording(), 500);
            }
        }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
    }

    /**
     * Starts the recorder immediately but leaves the media recorder unstarted. The first
     * volume-down press in onKeyDown starts it, and the dialog only informs the user.
     */
    public final void handleResult(final int resultCode, final Intent data) {
        recorder.setProjectionResult(resultCode, data);
        recorder.startRecording(RecordAnimalActivity.this, isLooping, handler);
        new AlertDialog.Builder(this).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
    }

    @NonNull
    public final TextView getNewTextView() {
        TextView t = new TextView(RecordAnimalActivity.this);
        StyleEntity style = styles.get(styleIndex);
        t.setText(style.getTitle());
        styleIndex++;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A stored gravity other than center, left or right leaves the TextView at its default
        // gravity with no margin. The margin applies only on the aligned side.
        if (gravity == Gravity.CENTER) {
            t.setGravity(Gravity.CENTER);
        } else if (gravity == Gravity.LEFT) {
            t.setGravity(Gravity.LEFT);
            layoutParams.leftMargin = margin;
        } else if (gravity == Gravity.RIGHT) {
            t.setGravity(Gravity.RIGHT);
            layoutParams.rightMargin = margin;
        }

        t.setLayoutParams(layoutParams);
        TextStyleApplier.applyStyle(t, style);
        textContainer.addView(t);

        // fade out the oldest line once the visible limit is reached
        if (textContainer.getChildCount() >= visibleLimit) {
            // Example: with visibleLimit 6 and 7 children after the add, child 1 is animated from
            // 1 to 0 over 600 ms. Child 0 was handled on the previous add.
            ObjectAnimator topGone = ObjectAnimator.ofFloat(textContainer.getChildAt(textContainer.getChildCount() - visibleLimit), StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, 0f);
            topGone.setDuration(600).start();
        }
        return t;
    }

    public final void showResult() {

        // The returned file may be absent. Anything missing or under 100 bytes is treated as a
        // failed recording.
        File f = recorder.stopRecording();


        if (f == null || !f.exists() || f.length() < 100) {
            showErrorDialog();
            return;
        }


        // Scanning registers the video so media apps can find it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{f.toString()}, null, null);

        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + f.getAbsolutePath() + StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {


            // Opening the player finishes this screen, just as the negative button does.
            PlayerLauncher.playUrl(RecordAnimalActivity.this, f.getName(), f.getAbsolutePath());


            finish();
        }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {

            finish();
        }).show();


        // The result is set right after the dialog is shown, so the finish in either button
        // returns RESULT_OK with the path.
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), f.getPath());
        setResult(RESULT_OK, intent);
    }

    public final void showErrorDialog() {
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A cancelled result tells the caller that no usable file was produced.
                setResult(RESULT_CANCELED);
                finish();
            }
        }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the first down event of a press counts. startTracking lets the system report a
            // long press to onKeyLongPress, and repeat events just clear isKeyHeld.
            if (event.getRepeatCount() == 0) {
                event.startTracking();
                isKeyHeld = true;
                Log.v(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + isKeyHeld);
                // In confirm mode the lines advance on their own, so the key only updates the
                // flag.
                if (!isConfirmMode) {
                    // styleIndex 0 means no line has been shown yet, so this press starts the
                    // media recorder that handleResult left idle.
                    if (styleIndex == 0) {
                        recorder.getMediaRecorder().start();
                        recorder.setRecording(true);
                    }

                    if (styleIndex < styles.size()) {
                        getNewTextView();
                    } else {
                        showResult();
                    }
                }
            } else {
                isKeyHeld = false;
            }
            // Returning true consumes volume-down so the press does not change the volume.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Both volume keys are consumed on long press, and any other key is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            isKeyHeld = false;
            Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Other keys get the default handling, and both volume keys are consumed on release.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyUp(keyCode, event);
        }

        if (isKeyHeld) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        isKeyHeld = false;
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops capture whenever the activity is no longer visible, so recording does not continue
        // in the background.
        if (recorder != null) {
            recorder.stopRecording();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//统计时长
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics SDK can measure time spent on this screen.
        MobclickAgent.onResume(this);
    }
}
