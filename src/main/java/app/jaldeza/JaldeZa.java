/*
 * Runs a repeating diagonal light sweep over a video area inside an activity, with its settings
 * kept in the activity's private preferences. loadSettings copies six stored values, or their
 * defaults, into a Bundle. startAnimation reads that Bundle, tints and sizes the overlay image,
 * and fits the frame view to the video's aspect ratio inside the root layout. It then places the
 * overlay at a mode-dependent start point and schedules a sweep on the caller's Timer.
 * showSettingsDialog pre-fills a form from the same preferences; its positive button gets a
 * SaveSettingsClickListener built from the same views and preferences that saveSettings takes. The
 * four size fields are written by startAnimation and read later by the scheduled tasks.
 */
package app.jaldeza;

import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.util2.AppSignature;
import app.util.DisplayUtils;
import app.util2.UiUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.util.Timer;
import java.util.TimerTask;

public class JaldeZa {

    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});


    /**
     * Placeholder sizes, which startAnimation overwrites with the overlay's laid-out size; until
     * then, getImageWidth reports 300.
     */
    public int imageWidth = 300;
    public int imageHeight = 150;
    /**
     * Size of the fitted video frame in pixels, computed in startAnimation and used for the start
     * corners and the travel distance.
     */
    public int frameWidth;
    public int frameHeight;
    public Activity activity;

    public JaldeZa(Activity activity) {
        this.activity = activity;
    }


    /**
     * Each value is read from the activity-private preferences under its own decoded key, and a
     * missing key yields its default: 1, 0, 255, 50dp converted through DisplayUtils, 0.5 and 2.
     * The values are re-packed into a fresh Bundle, the form startAnimation consumes, so later
     * preference edits don't change a Bundle already handed out.
     */
    public Bundle loadSettings() {
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        int mode = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
        int color = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        int alpha = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 255);
        int height = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), DisplayUtils.dpToPx(APP.context, 50f));
        float speed = preferences.getFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), 0.5f);
        float interval = preferences.getFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), 2f);
        Bundle bundle = new Bundle();
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), mode);
        bundle.putFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), speed);
        bundle.putFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), interval);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), height);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), color);
        bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), alpha);
        return bundle;
    }


    /**
     * Call this only after layout: the overlay and root sizes come from getWidth/getHeight and
     * getMeasuredWidth/getMeasuredHeight, which are still zero before the first layout pass. The
     * caller owns the Timer; cancelling it stops further sweeps, and passing an already cancelled
     * Timer makes schedule throw IllegalStateException.
     */
    public void startAnimation(String inputPath, Timer timer, Bundle bundle) {
        ImageView mTopIv = activity.findViewById(R.id.topIv);
        int height = bundle.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 150);
        int color = bundle.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        // Only indexes 0 to 5 map to a drawable; any other value leaves whatever drawable the
        // overlay already had.
        switch (color) {
            case 0:
                mTopIv.setImageDrawable(activity.getDrawable(R.drawable.saoguang_white));
                break;
            case 1:
                mTopIv.setImageDrawable(activity.getDrawable(R.drawable.saoguang_red));
                break;
            case 2:
                mTopIv.setImageDrawable(activity.getDrawable(R.drawable.saoguang_blue));
                break;
            case 3:
                mTopIv.setImageDrawable(activity.getDrawable(R.drawable.saoguang_cyan));
                break;
            case 4:
                mTopIv.setImageDrawable(activity.getDrawable(R.drawable.saoguang_magenta));
                break;
            case 5:
                mTopIv.setImageDrawable(activity.getDrawable(R.drawable.saoguang_gray));
                break;
        }
        int alpha = bundle.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 255);
        mTopIv.setImageAlpha(alpha);
        // The params object is changed in place; the getWidth/getHeight calls below still report
        // the size from the last layout, not this new height.
        mTopIv.getLayoutParams().height = height;

        imageWidth = mTopIv.getWidth();
        imageHeight = mTopIv.getHeight();
        AppSignature.trackThree(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + imageWidth + StringDecoder.decode(new byte[]{}, new byte[]{}) + imageHeight);

        // Index 0 of the returned array is used as the width and index 1 as the height.
        int[] videoSize = MediaCommandBuilder.getVideoSize(inputPath);
        int videoWidth = videoSize[0];
        int videoHeight = videoSize[1];
        FrameLayout root = activity.findViewById(R.id.root);
        int parentWidth = root.getMeasuredWidth();
        int parentHeight = root.getMeasuredHeight();
        AppSignature.trackThree(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + parentWidth + StringDecoder.decode(new byte[]{}, new byte[]{}) + parentHeight);
        AppSignature.trackThree(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + videoWidth + StringDecoder.decode(new byte[]{}, new byte[]{}) + videoHeight);
        // Fit the video frame inside the root view, centered along the spare axis
        int fillerWidth = 0;
        int fillerHeight = 0;
        // The smaller of the two scale ratios decides which side fills the root. Example: root
        // 1080x1920 and video 1920x1080 give 0.5625 < 1.78, so frameWidth = 1080, frameHeight =
        // 1080*1080/1920 = 607.5, truncated to 607, and fillerHeight = (1920-607)/2 = 656.
        if (parentWidth * 1.0f / videoWidth < parentHeight * 1.0f / videoHeight) {
            frameWidth = parentWidth;
            frameHeight = (int) (videoHeight * parentWidth * 1.0f / videoWidth);
            fillerHeight = (parentHeight - frameHeight) / 2;
        } else {
            frameHeight = parentHeight;
            frameWidth = (int) (videoWidth * parentHeight * 1.0f / videoHeight);
            fillerWidth = (parentWidth - frameWidth) / 2;
        }
        // setX/setY move the frame by the filler offsets, and the size goes into the existing
        // layout params.
        FrameLayout frame = activity.findViewById(R.id.frame);
        frame.setX(fillerWidth);
        frame.setY(fillerHeight);
        ViewGroup.LayoutParams layoutParams = frame.getLayoutParams();
        layoutParams.width = frameWidth;
        layoutParams.height = frameHeight;

        mTopIv.setVisibility(View.VISIBLE);
        int mode = bundle.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
        // Both stored floats are seconds turned into whole milliseconds, with fractions truncated
        // (0.3333 becomes 333). With the defaults, speed = 2000 and torch = 500, so third = 2500:
        // each sweep lasts 500 ms and a new one starts every 2500 ms, leaving 2000 ms still.
        int speed = (int) (bundle.getFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), 2f) * 1000);
        int torch = (int) (bundle.getFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), .5f) * 1000);
        int third = speed + torch;
        Log.w(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + third + StringDecoder.decode(new byte[]{}, new byte[]{}) + speed + StringDecoder.decode(new byte[]{}, new byte[]{}) + torch);
        // The longer frame side is the distance each sweep travels on both axes, e.g. 1080 for a
        // 1080x607 frame.
        int maxSize = frameHeight < frameWidth ? frameWidth : frameHeight;
        // The mode picks the corner the sweep starts from
        if (mode == 1) {
            // The overlay starts fully outside the top-left corner, rotated -45 degrees. Only mode
            // values 1 to 4 schedule anything; any other mode leaves the overlay visible but never
            // animated.
            int gap = maxSize;
            final int startX = -imageWidth;
            final int startY = -imageHeight;
            mTopIv.setX(startX);
            mTopIv.setY(startY);
            mTopIv.setRotation(-45);
            // The first run is immediate and later runs follow every third ms on the Timer's own
            // thread, so each run posts the work to the UI thread, where views and animators must
            // be touched. A third of zero or less makes schedule throw IllegalArgumentException.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> {
                        animateSweep(gap, mTopIv, torch, startX, startY);
                    });
                }

                private void animateSweep(int gap, ImageView mTopIv, int torch, int startX, int startY) {
                    // The travel distance is compared with the overlay's width divided by the
                    // square root of 2. Example: gap 1080 and imageWidth 300 give 1080 / 212.13 ≈
                    // 5.09, so the middle keyframe of the first animator is about 1018. imageWidth
                    // is read when the task runs, not when it is scheduled.
                    float tempGap = (float) gap / (float) (imageWidth / Math.sqrt(2));
                    ObjectAnimator scale = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{1f, tempGap * 200, 1f}).setDuration(torch);
                    // In this mode the two position animators end at the absolute value gap rather
                    // than start plus gap. With startX = -300, the first value therefore travels
                    // gap + 300.
                    ObjectAnimator trX = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startX, gap}).setDuration(torch);
                    ObjectAnimator trY = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startY, gap}).setDuration(torch);
                    AnimatorSet set = new AnimatorSet();
                    // All three animators share the duration torch and start together, so they
                    // finish together. Every tick builds a new set, and none is cancelled.
                    set.playTogether(trY, trX, scale);
                    set.start();
                }
            }, 0, third);
        } else if (mode == 2) {
            int gap = maxSize;
            // Unary minus applies before the division, so imageWidth 300 and frameWidth 1080 give
            // -150 + 1080 = 930. Here the first value falls by gap while the second rises by gap,
            // starting from a rotation of 45 degrees.
            final int startX = -imageWidth / 2 + frameWidth;
            final int startY = -imageHeight / 2;
            mTopIv.setX(startX);
            mTopIv.setY(startY);
            mTopIv.setRotation(45);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> {
                        animateSweep(gap, mTopIv, torch, startX, startY);
                    });
                }

                private void animateSweep(int gap, ImageView mTopIv, int torch, int startX, int startY) {
                    float tempGap = (float) gap / (float) (imageWidth / Math.sqrt(2));
                    ObjectAnimator scale = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{1f, tempGap * 200, 1f}).setDuration(torch);
                    ObjectAnimator trX = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startX, startX - gap}).setDuration(torch);
                    ObjectAnimator trY = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startY, startY + gap}).setDuration(torch);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(trY, trX, scale);
                    set.start();
                }
            }, 0, third);
        } else if (mode == 3) {
            int gap = maxSize;
            // The start point is left of the frame at its bottom edge, minus the overlay height.
            // The first value rises by gap and the second falls by gap.
            final int startX = -imageWidth;
            final int startY = -imageHeight + frameHeight;
            mTopIv.setX(startX);
            mTopIv.setY(startY);
            mTopIv.setRotation(45);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> {
                        animateSweep(gap, mTopIv, torch, startX, startY);
                    });
                }

                private void animateSweep(int gap, ImageView mTopIv, int torch, int startX, int startY) {
                    float tempGap = (float) gap / (float) (imageWidth / Math.sqrt(2));
                    ObjectAnimator scale = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{1f, tempGap * 200, 1f}).setDuration(torch);
                    ObjectAnimator trX = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startX, startX + gap}).setDuration(torch);
                    ObjectAnimator trY = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startY, startY - gap}).setDuration(torch);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(trY, trX, scale);
                    set.start();
                }
            }, 0, third);
        } else if (mode == 4) {
            int gap = maxSize;
            // The start point is centred on the bottom-right corner of the frame. Both values fall
            // by gap, starting from a rotation of -45 degrees.
            final int startX = -imageWidth / 2 + frameWidth;
            final int startY = -imageHeight / 2 + frameHeight;
            mTopIv.setX(startX);
            mTopIv.setY(startY);
            mTopIv.setRotation(-45);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() -> {
                        animateSweep(gap, mTopIv, torch, startX, startY);
                    });
                }

                private void animateSweep(int gap, ImageView mTopIv, int torch, int startX, int startY) {
                    float tempGap = (float) gap / (float) (imageWidth / Math.sqrt(2));
                    ObjectAnimator scale = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{1f, tempGap * 200, 1f}).setDuration(torch);
                    ObjectAnimator trX = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startX, startX - gap}).setDuration(torch);
                    ObjectAnimator trY = ObjectAnimator.ofFloat(mTopIv, StringDecoder.decode(new byte[]{}, new byte[]{}), new float[]{startY, startY - gap}).setDuration(torch);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(trY, trX, scale);
                    set.start();
                }
            }, 0, third);
        }
    }

    /**
     * The same six values and defaults as loadSettings pre-fill the form. The stored mode is used
     * as a 1-based child index into the mode group and the color as a 0-based index into the color
     * group. Both must therefore lie within their group's child count, since getChildAt returns
     * null past the end and the cast-and-check then fails.
     */
    public void showSettingsDialog() {
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        View inflate = activity.getLayoutInflater().inflate(R.layout.layout_saoguang_set, null);
        RadioGroup modeGroup = inflate.findViewById(R.id.radioGroup);
        RadioGroup colorGroup = inflate.findViewById(R.id.colorGroup);
        int mode = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
        int color = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        int alpha = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 255);
        int height = preferences.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), DisplayUtils.dpToPx(APP.context, 50f));
        float speed = preferences.getFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), 0.5f);
        float interval = preferences.getFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), 2f);
        ((RadioButton) modeGroup.getChildAt(mode - 1)).setChecked(true);
        ((RadioButton) colorGroup.getChildAt(color)).setChecked(true);
        EditText mSpeedEt = inflate.findViewById(R.id.speedEt);
        EditText mIntervalEt = inflate.findViewById(R.id.intervalEt);
        EditText mHeightEt = inflate.findViewById(R.id.heightEt);
        EditText mAlphaEt = inflate.findViewById(R.id.alphaEt);
        // String concatenation uses Float.toString, so 0.5f shows as "0.5" and 2f as "2.0", text
        // that Float.valueOf parses back in saveSettings.
        mSpeedEt.setText("" + speed);
        mIntervalEt.setText("" + interval);
        mHeightEt.setText("" + height);
        mAlphaEt.setText("" + alpha);
        // The negative button has no listener and only dismisses the dialog. The neutral button
        // wipes the stored settings, so the next loadSettings or showSettingsDialog falls back to
        // defaults.
        new AlertDialog.Builder(activity)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setView(inflate)
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new SaveSettingsClickListener(modeGroup, preferences, mSpeedEt, mIntervalEt, mHeightEt, colorGroup, mAlphaEt))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    // clear removes every entry in this activity's preferences file, not only the
                    // keys read here, and commit writes synchronously before the toast shows.
                    preferences.edit().clear().commit();
                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                })
                .show();
    }

    /**
     * Each put is committed on its own, so a failure partway leaves earlier values saved and later
     * ones unchanged. If none of the four mode buttons is checked (id -1), the stored mode keeps
     * its old value.
     */
    public static void saveSettings(RadioGroup modeGroup, SharedPreferences preferences, EditText mSpeedEt, EditText mIntervalEt, EditText mHeightEt, RadioGroup colorGroup, EditText mAlphaEt, DialogInterface dialog, int which) {
        int checkedRadioButtonId = modeGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.leftTopRb) {
            preferences.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1).commit();
        } else if (checkedRadioButtonId == R.id.rightTopRb) {
            preferences.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 2).commit();
        } else if (checkedRadioButtonId == R.id.leftBtmRb) {
            preferences.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 3).commit();
        } else if (checkedRadioButtonId == R.id.rightBtmpRb) {
            preferences.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 4).commit();
        }
        String speedStr = mSpeedEt.getText().toString();
        // Float.valueOf trims surrounding whitespace and accepts "2" or "2.0", but empty or
        // non-numeric text throws NumberFormatException before anything after the mode is saved.
        float speed = Float.valueOf(speedStr);
        String intervalStr = mIntervalEt.getText().toString();
        float interval = Float.valueOf(intervalStr);
        String heightStr = mHeightEt.getText().toString();
        // Integer.valueOf accepts only whole numbers without spaces: "150" parses, while "150.0"
        // or "" throws and skips every later write.
        int height = Integer.valueOf(heightStr);
        preferences.edit().putFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), speed).commit();
        preferences.edit().putFloat(StringDecoder.decode(new byte[]{}, new byte[]{}), interval).commit();
        preferences.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), height).commit();
        // The color is stored as the checked button's 0-based position, the form
        // showSettingsDialog later passes to getChildAt. If nothing is checked the id is -1, which
        // matches only a child that has no id.
        int selectColorId = colorGroup.getCheckedRadioButtonId();
        int len = colorGroup.getChildCount();
        for (int i = 0; i < len; i++) {
            View childAt = colorGroup.getChildAt(i);
            if (childAt.getId() == selectColorId) {
                ((RadioButton) childAt).setChecked(true);
                preferences.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), i).commit();
                break;
            }
        }
        String alphaStr = mAlphaEt.getText().toString();
        int alpha = Integer.valueOf(alphaStr);
        // The 0 to 255 range matches what setImageAlpha accepts. Out-of-range input such as 300
        // only shows a toast and keeps the old alpha, while the values saved above stay written.
        if (alpha < 0 || alpha > 255) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            preferences.edit().putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), alpha).commit();
        }
    }

    public static Activity getActivity(JaldeZa jaldeZa) {
        return jaldeZa.activity;
    }

    /**
     * Returns 300 until startAnimation has replaced the field with the overlay's laid-out width.
     */
    public static int getImageWidth(JaldeZa jaldeZa) {
        return jaldeZa.imageWidth;
    }
}
