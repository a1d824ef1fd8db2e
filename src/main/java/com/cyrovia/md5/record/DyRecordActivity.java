/*
 * Plays a local video on a TextureView while capturing the screen through ScreenRecorder, then
 * post-processes the capture with FFmpeg commands and offers the result to the user. onCreate
 * reads the intent extras and installs the surface listener; once the surface exists, init
 * prepares the MediaPlayer, whose prepared callback sizes the container and asks for capture
 * permission. When permission returns, startRecording launches the virtual display, the zoom
 * animation, playback and the MediaRecorder together. When playback completes, processVideo stops
 * the recorder and runs compressVideo through an Observable that reports percent progress to
 * handleResult, which opens the save dialog at 100.
 */
package com.cyrovia.md5.record;

import app.ffmpeg.runner.CommandRunner;
import app.util.DisplayUtils;
import app.StringDecoder;
import app.media.ffmpeg.PathUtils;
import app.cache.store.JsonRecordStore;
import app.jaldeza.ScreenRecorder;
import app.util2.UiUtils;
import app.util2.LoadingDialog;
import app.util2.ScreenUtil;
import app.files.PlayerLauncher;
import app.lifecycle.RxLifecycleUtils;
import app.media.ffmpeg.MediaCommandBuilder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import com.arthenica.mobileffmpeg.Config;
import com.cyrovia.md5.app.home.HomeActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DyRecordActivity extends RxAppCompatActivity {

    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Source video path from the intent; onCreate finishes early when it is empty, and both
     * playback and the clip command read it.
     */
    public String videoPath;
    /**
     * Quality hint from the intent; startRecording picks 480p or 1080p when it contains one of two
     * markers, otherwise it stays at 720p.
     */
    public String qualityTag;
    /**
     * Peak scale for two of the animators in animateZoom, computed as 1 plus the zoom percent over
     * 100, so the default 30 gives 1.3.
     */
    public float zoomScale;
    /**
     * Intent percent divided by 100, so the default 50 gives 0.5; compressVideo computes its own
     * local crop offsets under the same names.
     */
    public float cropX;
    public float cropY;
    /**
     * Percent passed to the zoom command as a factor, so the default 110 becomes 1.1.
     */
    public int scalePercent;

    public TextureView textureView;
    public MediaPlayer mediaPlayer;
    /**
     * Set when the texture becomes available and cleared when it is destroyed; init hands it to
     * the player, so init must run after it is set.
     */
    public Surface surface;
    public RelativeLayout container;

    public int videoWidth;
    public int videoHeight;

    /**
     * Shared ScreenRecorder instance that owns the projection, virtual display and MediaRecorder
     * used across the permission, start and stop steps.
     */
    public ScreenRecorder recordManager;

    public boolean isMuted = false;
    public boolean extraFlag;
    /**
     * Created in onCreate and passed to startVirtualDisplay.
     */
    public Handler handler;

    /**
     * Static setter so the anonymous surface listener can store the surface on the activity; it
     * returns the value it stored.
     */
    public static Surface assignSurface(DyRecordActivity activity, Surface surface) {
        activity.surface = surface;
        return surface;
    }

    /**
     * Runs as the player's prepared callback. It seeks to the start, or to 3000 ms when
     * JsonRecordStore reports no login. It then sizes the container to the screen width at the
     * video's aspect ratio before requesting capture permission.
     */
    private void adjustVideoSize(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
        if (!JsonRecordStore.isLoggedIn()) {
            mediaPlayer.seekTo(3000);
        }
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        int videoAreaWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        // Keeps the aspect ratio: a 1920x1080 video on a 1080-pixel-wide screen gives 1080 * 1080
        // / 1920 = 607 pixels of height.
        int videoAreaHeight = (int) (videoHeight * videoAreaWidth * 1.0f / videoWidth);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = videoAreaWidth;
        params.height = videoAreaHeight;
        container.setLayoutParams(params);
        // The answer arrives in onActivityResult under ScreenRecorder.REQUEST_CODE, so recording
        // cannot start before the container has its final size.
        recordManager.requestCapturePermission(this);
    }


    /**
     * Playback ending is what ends the recording, so the capture spans the whole video.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        processVideo();
    }

    /**
     * Runs 500 ms after permission is granted. The display, the animation, playback and the
     * recorder are started in this order so the capture covers the animated playback from its
     * first frame.
     */
    private void startRecording(Intent data) {
        recordManager.setProjectionResult(Activity.RESULT_OK, data);
        // 720p is the default when the quality tag is empty or matches neither marker.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        if (!TextUtils.isEmpty(qualityTag)) {
            if (qualityTag.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (qualityTag.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }
        }
        recordManager.startVirtualDisplay(this, isMuted, handler, profile);
        // The animation runs for the full video duration, so its rise and fall spread across the
        // whole playback.
        animateZoom(mediaPlayer.getDuration());
        mediaPlayer.start();
        recordManager.getMediaRecorder().start();
        recordManager.setRecording(true);
    }

    /**
     * Runs as the Observable's subscribe body and makes two FFmpeg passes. The first combines the
     * screen capture with the source video into a clip; a nonzero return emits an error and stops,
     * leaving the capture on disk. The second crops the clip to the container area and scales it,
     * and progress is forwarded to the emitter as a percentage.
     */
    private void compressVideo(File inputFile, Bundle result, ObservableEmitter<Integer> emitter) throws Exception {
        String clipOutput = PathUtils.newOutputPath();
        String[] clipCommand = MediaCommandBuilder.buildFullClipCommand(inputFile.getPath(), videoPath, clipOutput);
        int cutResult = CommandRunner.execute(clipCommand);
        if (cutResult != 0) {
            emitter.onError(new Exception(StringDecoder.decode(new byte[]{}, new byte[]{})));
            return;
        }

        // The raw capture is deleted only after the clip succeeded; from here on the clip is the
        // only copy.
        inputFile.delete();
        String cropOutput = PathUtils.newOutputPath();
        int[] dimensions = MediaCommandBuilder.getVideoSize(clipOutput);
        Point screenSize = ScreenUtil.getActivityScreenSize(this);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        // If this duration is 0, the time check below never passes and no intermediate progress is
        // emitted.
        long videoDuration = MediaCommandBuilder.getDurationMillisFloat(clipOutput);
        Config.resetStatistics();
        Config.enableStatisticsCallback(statistics -> {
            int time = statistics.getTime();
            // Only times before the end are reported, e.g. 4500 ms of a 9000 ms clip gives 50; the
            // final 100 comes from the explicit onNext below.
            if (time < videoDuration) {
                int progress = (int) (time * 100.0f / videoDuration);
                emitter.onNext(progress);
            }
        });
        int containerLeft = container.getLeft();
        int containerTop = container.getTop();
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        // maps the container's on-screen bounds to pixel coordinates of the video
        float scaleFactor = (screenHeight * 1.0f) / dimensions[1] > (screenWidth * 1.0f) / dimensions[0]
                ? (screenHeight * 1.0f) / dimensions[1]
                : (screenWidth * 1.0f) / dimensions[0];
        // The larger ratio treats the clip as scaled to cover the screen and centred, so half the
        // overflow is skipped before adding the container offset. For a 720x1280 clip on a
        // 1080x2340 screen the factor is 2340/1280 ≈ 1.83, and 1080/1.83 ≈ 591, so cropX is
        // (720-591)/2 ≈ 64 plus containerLeft/1.83.
        int cropX = (int) (((dimensions[0] - screenWidth / scaleFactor) / 2.0f) + containerLeft / scaleFactor);
        int cropY = (int) (((dimensions[1] - screenHeight / scaleFactor) / 2.0f) + containerTop / scaleFactor);
        int cropWidth = (int) (containerWidth / scaleFactor);
        int cropHeight = (int) (containerHeight / scaleFactor);
        String[] cropCommand = MediaCommandBuilder.buildZoomCommand(clipOutput, cropOutput, scalePercent / 100.0f, cropWidth, cropHeight, cropX, cropY);
        int cropResult = CommandRunner.execute(cropCommand);
        // On failure the intermediate clip stays on disk and no path key is written, which
        // handleResult reads as failure.
        if (cropResult == 0) {
            new File(clipOutput).delete();
            result.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), cropOutput);
        }
        // The return code is stored whether or not the crop succeeded.
        result.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), cropResult);
        // 100 is emitted even after a failed crop; handleResult tells the cases apart by whether
        // the path key is present.
        emitter.onNext(100);
        emitter.onComplete();
    }

    /**
     * Hooked to doOnSubscribe, so the loading dialog is up before compressVideo emits anything;
     * handleResult later rewrites its message.
     */
    private void showLoading(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * A value of 100 means compressVideo finished. Any other value is a progress percent, shown in
     * the loading dialog between two fixed text pieces.
     */
    private void handleResult(Bundle result, Integer progress) throws Exception {
        if (progress == 100) {
            if (result != null && result.getString(StringDecoder.decode(new byte[]{}, new byte[]{})) != null) {
                String cropPath = result.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                showSaveDialog(cropPath);
            } else {
                UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else {
            LoadingDialog.getProgressDialog().setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Positive button of the error dialog; the caller sees RESULT_CANCELED.
     */
    private void cancelAndFinish(DialogInterface dialogInterface, int which) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Opens the output through PlayerLauncher using the file's name and absolute path, then closes
     * this screen; the result intent was already set in showSaveDialog.
     */
    private void shareFile(File videoFile, DialogInterface dialogInterface, int i) {
        PlayerLauncher.playUrl(this, videoFile.getName(), videoFile.getAbsolutePath());
        finish();
    }

    private void closeDialog(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Builds the player on the current surface. Any failure in setup or the synchronous prepare is
     * printed and swallowed, so recording never starts and the screen stays open.
     */
    public void init() {
        try {
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                Toast.makeText(this, StringDecoder.decode(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT).show();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoFile.getAbsolutePath());
            mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(mp -> adjustVideoSize(mp));
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Four animators on the texture view all run together over the given duration. Two go from 1
     * up to zoomScale and back, and two go from 1 up to 26 and back; each targets the property
     * named by its decoded string.
     */
    public final void animateZoom(int durationMillis) {
        ObjectAnimator firstZoom = ObjectAnimator.ofFloat(textureView, StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, zoomScale, 1f).setDuration(durationMillis);
        ObjectAnimator secondZoom = ObjectAnimator.ofFloat(textureView, StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, zoomScale, 1f).setDuration(durationMillis);
        ObjectAnimator firstFixedPeak = ObjectAnimator.ofFloat(textureView, StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, 26f, 1f).setDuration(durationMillis);
        ObjectAnimator secondFixedPeak = ObjectAnimator.ofFloat(textureView, StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, 26f, 1f).setDuration(durationMillis);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(secondZoom, firstZoom, firstFixedPeak, secondFixedPeak);
        set.start();
    }

    /**
     * Sets the orientation before anything is laid out. Defaults when an extra is absent:
     * portrait, zoom 30, scale 110 and both crop percents 50.
     */
    public final void readIntentExtras() {
        boolean landscapeRequested = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        extraFlag = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        if (landscapeRequested) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        videoPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        qualityTag = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        int zoomPercent = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 30);
        scalePercent = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 110);
        cropX = 1.0f * getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 50) / 100;
        cropY = 1.0f * getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 50) / 100;
        // E.g. a zoom percent of 30 gives 1 + 0.30 = 1.3.
        zoomScale = 1f + (zoomPercent * 1.0f) / 100;
    }

    /**
     * Playback setup is driven from the texture callbacks because the player needs a Surface that
     * only exists once the texture is available.
     */
    public final void initListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                assignSurface(DyRecordActivity.this, new Surface(surface));
                // When HomeActivity's navigation view exists and its last menu item is not
                // navigation_notifications, the listener returns before init, so the video is
                // never prepared.
                if (HomeActivity.navView != null) {
                    Menu menu = HomeActivity.navView.getMenu();
                    MenuItem lastItem = menu.getItem(menu.size() - 1);
                    boolean notAtEnd = lastItem.getItemId() != R.id.navigation_notifications;
                    if (notAtEnd) return;
                }

                init();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets TextureView release the SurfaceTexture itself.
                assignSurface(DyRecordActivity.this, null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Only the capture-permission request is handled. Approval schedules startRecording 500 ms
     * later on a fresh main-thread Handler, and denial closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScreenRecorder.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                new Handler().postDelayed(() -> startRecording(data), 500L);
            } else {
                finish();
            }
        }
    }

    /**
     * requestWindowFeature must come before setContentView, so the window flags are set first. An
     * empty video path finishes the activity before the views or the recorder are touched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        setContentView(R.layout.activity_banyun_record);
        handler = new Handler();
        UiUtils.setImmersiveMode(this);
        getSupportActionBar().hide();
        readIntentExtras();

        if (TextUtils.isEmpty(videoPath)) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            return;
        }

        textureView = findViewById(R.id.videoView);
        container = findViewById(R.id.rl);
        recordManager = ScreenRecorder.getInstance();
        initListener();
    }

    /**
     * Stops any recording still running and releases the player; both are null-checked because
     * onCreate can finish before they are set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (recordManager != null) {
            recordManager.stopRecording();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Pause and resume are reported to the analytics agent so sessions are counted for this
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Stops the recorder and treats a missing capture, or one under 100 bytes, as failure.
     * Otherwise it keeps the screen on during processing; showSaveDialog clears that flag again.
     * The same Bundle is shared by compressVideo and handleResult to pass the output path. The
     * lifecycle transformer ends the stream on DESTROY, and errors are shown as a long toast with
     * their message.
     */
    public final void processVideo() {
        File inputVideo = recordManager.stopRecording();

        if (inputVideo == null || !inputVideo.exists() || inputVideo.length() < 100) {
            showErrorDialog();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle resultBundle = new Bundle();
        ObservableOnSubscribe<Integer> onSubscribe = emitter -> compressVideo(inputVideo, resultBundle, emitter);
        Observable<Integer> observable = Observable.create(onSubscribe);
        observable.compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe(result -> handleResult(resultBundle, result),
                error -> UiUtils.showLongToast(error.getMessage()));
    }

    /**
     * Shown when the capture is unusable; its only button cancels and finishes.
     */
    public final void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> cancelAndFinish(dialog, which)).show();
    }

    /**
     * Clears the keep-screen-on flag and asks the media scanner to index the output. It also sets
     * RESULT_OK with the path right away, so the caller receives the path whichever dialog button
     * closes the screen.
     */
    public final void showSaveDialog(String path) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
        final File outputFile = new File(path);
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> shareFile(outputFile, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> closeDialog(dialog, which))
                .show();

        Intent resultIntent = new Intent();
        resultIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), outputFile.getPath());
        setResult(Activity.RESULT_OK, resultIntent);
    }
}
