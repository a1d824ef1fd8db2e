/*
 * Records the screen into a timestamped mp4 under PathUtils.getRootDir() through one shared
 * instance whose fields every caller sees. The grant stored by setProjectionResult is what prepare
 * passes to getMediaProjection, so it must be stored before startRecording or startVirtualDisplay
 * runs. Those two only choose a size, frame rate and bit rate and hand them to prepare. prepare
 * first ends any earlier session, then configures and prepares the MediaRecorder, then points a
 * mirroring virtual display at the recorder's surface. The recording flag is set only by callers
 * through setRecording, and is cleared by stopRecording or by the projection's onStop callback.
 */
package app.jaldeza;

import app.media.ffmpeg.PathUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen into an mp4: the user grants the capture (request code 11), the recorder is
 * prepared on a virtual display mirroring the screen, the caller starts getMediaRecorder(), and
 * stopRecording() hands back the file (or null when nothing was recorded).
 */
public class ScreenRecorder {

    public static final String TAG = "ScreenRecorder";
    public static final int REQUEST_CODE = 11;

    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static ScreenRecorder instance;

    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public MediaRecorder mediaRecorder;
    /**
     * Replaced by each prepare; set to null only when a stop leaves an empty file.
     */
    public File outputFile;
    /**
     * resultCode and resultData are handed unchanged to getMediaProjection; before
     * setProjectionResult runs they are 0 and null.
     */
    public int resultCode;
    public Intent resultData;
    public boolean recording;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized ScreenRecorder getInstance() {
        if (instance == null) {
            instance = new ScreenRecorder();
        }
        return instance;
    }

    /** Asks the user to allow the screen capture; the answer comes to onActivityResult with code 11. */
    public void requestCapturePermission(Activity activity) {
        // Kept so prepare can reuse the manager instead of looking it up again.
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** Keeps the capture grant (result code and data of request 11). */
    public void setProjectionResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /** Prepares a recording of the whole screen at its own size; the caller starts getMediaRecorder(). */
    public void startRecording(Activity activity, boolean withAudio, Handler handler) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Integer halving then doubling rounds each side down to an even number, e.g. 1081 becomes
        // 1080, while 1080 stays 1080.
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;
        // Fixed at 30 fps, with about 5 bits per pixel per second: a 1080x2340 screen gives 5 *
        // 2,527,200 = 12,636,000 bits/s.
        prepare(activity, withAudio, handler, width, height, 30, 5 * width * height);
    }

    /**
     * Prepares a recording of the whole screen in the quality of the profile: its short side, frame
     * rate and bit rate, with the screen's aspect ratio; the caller starts getMediaRecorder().
     */
    public void startVirtualDisplay(Activity activity, boolean withAudio, Handler handler, CamcorderProfile profile) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shortSide = Math.min(profile.videoFrameWidth, profile.videoFrameHeight);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The screen's long side is scaled by the ratio of the profile's short side to the
        // screen's short side, multiplied in long before dividing, then rounded down to even.
        // Example: a 1080x2340 screen with a 1280x720 profile gives 2340 * 720 / 1080 = 1560.
        int longSide = (int) ((long) Math.max(metrics.widthPixels, metrics.heightPixels) * shortSide / screenShort) / 2 * 2;
        // A square screen counts as portrait, and its short and long sides come out equal anyway.
        boolean portrait = metrics.heightPixels >= metrics.widthPixels;
        // Portrait puts the short side as the width; the example above records at 720x1560.
        prepare(activity, withAudio, handler, portrait ? shortSide : longSide, portrait ? longSide : shortSide,
                profile.videoFrameRate, profile.videoBitRate);
    }

    private void prepare(Activity activity, boolean withAudio, Handler handler, int width, int height, int frameRate, int bitRate) {
        // Releases any earlier recorder, display and projection before new ones replace them, and
        // clears the recording flag.
        stopRecording();
        File dir = new File(PathUtils.getRootDir());
        dir.mkdirs();
        outputFile = new File(dir, System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before setOutputFormat and its size and encoders
        // after it, which fixes the order of the calls below.
        if (withAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        // With the SURFACE source, frames come from getSurface(), which the virtual display draws
        // into.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputFile.getAbsolutePath());
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (withAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed", e);
            // Releases the half-built recorder through the normal stop path before the failure
            // reaches the caller as an IllegalStateException.
            stopRecording();
            throw new IllegalStateException("prepare failed", e);
        }
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        // When no projection comes back, no virtual display is made and the recorder gets no
        // frames.
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        if (mediaProjection != null) {
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // Runs on the handler's thread whenever the projection ends, including the
                    // mediaProjection.stop() in stopRecording.
                    recording = false;
                }
            }, handler);
            // Comes after prepare() because the recorder's input surface is only available once it
            // is prepared. The display uses the recorder's size and the screen density.
            virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, activity.getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, handler);
        }
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Stops and releases the recording. Returns the recorded file, or null when nothing reached the
     * file or nothing was recorded. Once stopped, a further call returns the same file, until the
     * next recording starts.
     */
    public File stopRecording() {
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // e.g. on a recorder that was never started. That failure is only logged, so
                // cleanup still runs.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "nothing recorded", e);
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // prepare sets outputFile together with mediaRecorder, so it is not null here. An
            // empty file is deleted and null is returned.
            if (outputFile.length() == 0) {
                outputFile.delete();
                outputFile = null;
            }
        }
        if (virtualDisplay != null) {
            // The display is released before the projection it was made from is stopped.
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        recording = false;
        // With nothing left open, a repeated call returns whatever outputFile still holds.
        return outputFile;
    }
}
