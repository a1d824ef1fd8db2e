/*
 * Plays a video in full screen under a MarkSizeView so the user can mark a rectangle, then returns
 * that rectangle converted to video pixels. onCreate reads the video height, width and path from
 * intent extras and runs initCropLayout before anything else. initCropLayout stores the scale and
 * offsets that the confirm callback needs for both its bounds checks and the conversion. A
 * rectangle that passes every check is sent back as four int extras with RESULT_OK, and the
 * activity finishes. A confirmed path is only stored, and a one-time help dialog is guarded by an
 * activity-private preference flag.
 */
package com.cyrovia.md5.app.videoeditor;

import app.StringDecoder;
import app.util2.UiUtils;
import app.util.DisplayUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.widget.MarkSizeView;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

public class SelectCutRectActivity extends AppCompatActivity {

    public static final String LOG_TAG = StringDecoder.decrypt(new byte[]{}, new byte[]{});

    public int screenWidth;
    public int displayWidth;
    public int displayHeight;
    public int videoWidth;
    public int videoHeight;
    public int scaledHeight;
    public int offsetX;
    public int offsetY;
    public float scale;

    public MarkSizeView markSizeView;

    public MarkSizeView.GraphicPath selectedPath;

    /**
     * Fits the video width to the screen height, so the shown frame is displayHeight wide and
     * scaledHeight tall, centred across the screen width; if videoWidth is 0 (missing extra) the
     * float division yields infinity instead of throwing.
     */
    public final void initCropLayout() {
        Log.d(LOG_TAG, StringDecoder.decrypt(new byte[]{}, new byte[]{}) + videoWidth + StringDecoder.decrypt(new byte[]{}, new byte[]{}) + videoHeight);
        screenWidth = DisplayUtils.getScreenWidth(APP.context);
        displayHeight = DisplayUtils.getScreenHeight(APP.context);
        // Scale and offsets of the shown video frame, used to map the marked rect back to video pixels
        scale = 1.0f * displayHeight / videoWidth;
        scaledHeight = (int) (videoHeight * scale);

        offsetX = 0;
        // Centres the frame across the screen width; e.g. screen 1080x1920 with video 1280x720
        // gives scale 1920/1280 = 1.5, scaledHeight 1080 and offsetY 540 - 540 = 0.
        offsetY = screenWidth / 2 - scaledHeight / 2;
        // The video width scaled by displayHeight/videoWidth is exactly displayHeight, so that is
        // the frame's horizontal extent.
        displayWidth = displayHeight;
        Log.d(LOG_TAG, StringDecoder.decrypt(new byte[]{}, new byte[]{}) + offsetX + StringDecoder.decrypt(new byte[]{}, new byte[]{}) + offsetY
                + StringDecoder.decrypt(new byte[]{}, new byte[]{}) + displayWidth + StringDecoder.decrypt(new byte[]{}, new byte[]{}) + scaledHeight + StringDecoder.decrypt(new byte[]{}, new byte[]{}) + scale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_cut_rect);

        VideoView videoView = findViewById(R.id.videoView);
        // Both dimensions default to 0 when absent and must be read before initCropLayout, which
        // divides by videoWidth.
        videoHeight = getIntent().getIntExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), 0);
        videoWidth = getIntent().getIntExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), 0);

        initCropLayout();
        //播放视频
        videoView.setVideoPath(getIntent().getStringExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{})));
        videoView.start();

        markSizeView = findViewById(R.id.markSizeView);
        markSizeView.setmOnClickListener(new MarkSizeView.OnMarkListener() {
            @Override
            public void onClick() {
                Log.d(StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringDecoder.decrypt(new byte[]{}, new byte[]{}));
            }

            @Override
            public void onRectConfirmed(Rect rect) {
                Log.d(StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringDecoder.decrypt(new byte[]{}, new byte[]{}) + rect + StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                // Checks run in order (vertical bounds, horizontal bounds, width, height) and only
                // the first failure shows its toast; nothing is returned and the view stays usable
                // for another try.
                if (!(rect.top >= offsetY && rect.top <= offsetY + scaledHeight
                        && rect.bottom <= offsetY + scaledHeight)) {
                    UiUtils.showShortToast(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                } else if (!(rect.left >= offsetX && rect.left <= (offsetX + displayWidth)
                        && rect.right <= (offsetX + displayWidth))) {
                    UiUtils.showShortToast(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                } else if (rect.right - rect.left > videoWidth * scale) {
                    UiUtils.showShortToast(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                } else if (rect.bottom - rect.top > videoHeight * scale) {
                    UiUtils.showShortToast(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    // The conversion below reads only this copy, not the rect passed to the
                    // callback.
                    Rect scaleRect = new Rect(rect);
                    markSizeView.reset();
                    markSizeView.setUnmarkedColor(Color.TRANSPARENT);
                    markSizeView.setEnabled(false);
                    // Convert the marked rect from view coordinates to video coordinates
                    Intent intent = new Intent();
                    // Subtracts the frame offset and divides by scale, truncating toward zero;
                    // with offsets 0/0 and scale 1.5, rect (300,120)-(900,570) gives x 200, y 80,
                    // width 400, height 300.
                    intent.putExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), (int) ((scaleRect.left - offsetX) / scale));
                    intent.putExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), (int) ((scaleRect.top - offsetY) / scale));
                    intent.putExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), (int) ((scaleRect.right - scaleRect.left) / scale));
                    intent.putExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), (int) ((scaleRect.bottom - scaleRect.top) / scale));
                    // The result must be set before finish() for the caller to receive these
                    // extras.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onPathConfirmed(MarkSizeView.GraphicPath path) {
                Log.d(StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringDecoder.decrypt(new byte[]{}, new byte[]{}) + path + StringDecoder.decrypt(new byte[]{}, new byte[]{}));
                // Unlike a rectangle, a confirmed path sets no result and leaves the activity open
                // with marking disabled.
                selectedPath = path;
                markSizeView.reset();
                markSizeView.setUnmarkedColor(Color.TRANSPARENT);
                markSizeView.setEnabled(false);
            }

            @Override
            public void onCancel() {
                Log.d(StringDecoder.decrypt(new byte[]{}, new byte[]{}), StringDecoder.decrypt(new byte[]{}, new byte[]{}));
            }
        });

        // getPreferences is private to this activity, so the first-start flag is not shared with
        // other screens.
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        boolean isFirstStart = sp.getBoolean(StringDecoder.decrypt(new byte[]{}, new byte[]{}), true);
        if (isFirstStart) {
            new AlertDialog.Builder(this).setTitle(StringDecoder.decrypt(new byte[]{}, new byte[]{}))//标题
                    .setMessage(StringDecoder.decrypt(new byte[]{}, new byte[]{}))//内容
                    .setPositiveButton(StringDecoder.decrypt(new byte[]{}, new byte[]{}), null).show();
            // The flag is written right after the dialog is shown, so it appears on the first
            // start only, whether or not it is dismissed; commit writes synchronously.
            sp.edit().putBoolean(StringDecoder.decrypt(new byte[]{}, new byte[]{}), false).commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can track this page's visible time.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
