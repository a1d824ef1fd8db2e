/*
 * Static helpers that play the device's part for the record-screen tests. askedCapture checks that
 * the screen started the system capture intent with code 11, and grant builds the reply to feed
 * back through receiveResult. recorder reaches the shadow of ScreenRecorder's current
 * MediaRecorder, and deviceWritesFrames fills its output file. The remaining helpers set up camera
 * profiles and the player, feed touches, read dialogs and advance the main looper.
 */
package com.cyrovia.md5.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import androidx.appcompat.app.AlertDialog;

import app.jaldeza.ScreenRecorder;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * What the record screens meet on a device, for the tests: the system's capture dialog (request code 11 and its
 * grant), the encoder writing the recording, the camera profiles, the video surface, touches and dialogs.
 */
public final class CaptureHost {

    private CaptureHost() {
    }

    /** The answer of the system's capture dialog when the user allows it: OK and a projection token. */
    public static Intent grant() {
        Intent data = new Intent();
        // The Binder stands in the grant's projection-token extra, which the screens read when the
        // capture result comes back.
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        return data;
    }

    /** Checks that the screen asked for the screen capture with request code 11; returns the request. */
    public static Intent askedCapture(Activity activity) {
        // This takes the next result-expecting start, so it must run after the screen asked and
        // before anything else starts an activity.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Only the component is compared, so extras the system would add to the capture intent do
        // not matter.
        assertEquals(manager.createScreenCaptureIntent().getComponent(), request.intent.getComponent());
        return request.intent;
    }

    public static ShadowMediaRecorder recorder() {
        // Shadow.extract needs a live MediaRecorder; once getMediaRecorder returns null after a
        // stop, this helper cannot be used.
        return Shadow.extract(ScreenRecorder.getInstance().getMediaRecorder());
    }

    /** Stands in for the device's encoder: puts bytes into the file the recorder was told to write. */
    public static void deviceWritesFrames() throws IOException {
        // The file is written with 4096 zero bytes, since the shadow recorder writes nothing, so
        // code that checks the file's length or existence finds data.
        try (FileOutputStream out = new FileOutputStream(recorder().getOutputPath())) {
            out.write(new byte[4096]);
        }
    }

    public static void idle(long ms) {
        // Advances the main looper's clock by ms, running any posted or delayed work that falls
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void doubleTap(Activity activity) {
        // Two taps 150 ms apart, each held for 50 ms, at the same point (20, 20); all the times
        // are offsets from the current uptime.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        activity.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 20, 20, 0));
        activity.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** A back camera with 720p and 1080p profiles, as the recording screens ask CamcorderProfile for them. */
    public static void cameraWithProfiles() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // The profiles are registered under camera id 0, the back camera added just above; the
        // 720p profile is 1280x720 and the 1080p one 1920x1080.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 2, 2, 6000000, 30, 1280, 720, 3, 96000, 44100, 2));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_1080P, 2, 2, 12000000, 30, 1920, 1080, 3, 96000, 44100, 2));
    }

    /** The clip the Ks/Banyun/Dy screens play: the player knows it, and the video surface comes up. */
    public static void clipPlaysOn(TextureView view, String path) {
        // The player is told the clip lasts 3000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The listener is called directly, so the screen must have set its SurfaceTextureListener
        // before this runs.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        idle(10);
    }
}
