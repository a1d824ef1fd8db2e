/*
 * Plays a local video in a TextureView, records the screen while a zoom-then-pan animation runs
 * over it, and then runs two FFmpeg commands to produce a cropped output file. onCreate reads the
 * intent settings and waits for the surface, and the surface callback calls init to prepare the
 * MediaPlayer. The prepared callback sizes the container and asks the recorder for capture
 * permission, whose answer arrives in onActivityResult and starts the display, playback, recording
 * and animation together. When playback completes, the recording is stopped and encoded in an Rx
 * Observable that reports percentage progress and ends in a result dialog. Public fields carry the
 * settings, player, surface and recorder between these callbacks.
 */
package com.cyrovia.md5.record.ks;

import app.ffmpeg.runner.CommandRunner;
import app.util.DisplayUtils;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.jaldeza.ScreenRecorder;
import app.util2.LoadingDialog;
import app.util2.ScreenUtil;
import app.util2.UiUtils;
import app.files.PlayerLauncher;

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
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.arthenica.mobileffmpeg.Config;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class BanyunRecordActivity extends RxAppCompatActivity {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    public TextureView videoView;
    public RelativeLayout container;
    public MediaPlayer player;
    public Surface surface;
    public ScreenRecorder recorder;
    public Handler handler;

    public String inputPath;
    public boolean withAudio = false;
    /**
     * Intent string that startRecordingFromIntent checks by substring to pick a 480p or 1080p
     * profile instead of the 720p default.
     */
    public String profileHint;
    public int videoWidth;
    public int videoHeight;
    /**
     * Pivot of the zoom as a fraction of the view, taken from a percent extra, so the default 50
     * gives 0.5, the centre.
     */
    public float pivotX;
    public float pivotY;
    /**
     * Shortens the zoom phase by 12 ms per unit: 2000 - 35 * 12 = 1580 ms for the default, and any
     * value of 167 or more gives 0.
     */
    public int speed;
    /**
     * Final zoom scale, computed as scale / 25, so the default 35 gives 1.4.
     */
    public float scaleFactor;
    /**
     * Chooses the pan direction in createAnimation: values 1 to 4 each pick a diagonal, and any
     * other value pans right and down.
     */
    public int animationType;
    public boolean extraFlag;

    /**
     * Restarts at the first frame and sizes the container to the full screen width at the video's
     * aspect ratio. For example, a 1080 px screen with a 1920x1080 video gives a height of 1080 *
     * 1080 / 1920 = 607. The permission request comes last, so the container already has its final
     * size before recording can start.
     */
    private void onPrepared(MediaPlayer mp) {
        mp.seekTo(0);

        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();

        int targetWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        int targetHeight = (int) (1.0f * targetWidth * videoHeight / videoWidth);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = targetWidth;
        params.height = targetHeight;
        container.setLayoutParams(params);
        recorder.requestCapturePermission(BanyunRecordActivity.this);
    }

    /**
     * The end of playback is the only shown trigger that stops the recording and begins encoding.
     */
    private void onCompletion(MediaPlayer mp) {
        processRecording();
    }

    /**
     * Stops the recorder and rejects a missing file or one under 100 bytes, which shows the
     * no-video dialog instead. The Bundle is shared between encodeVideo, which fills it, and
     * onEncodeResult, which reads it. The lifecycle transformer ends the stream on DESTROY, and
     * doFinally dismisses the loading dialog on completion, error or disposal alike.
     */
    public final void processRecording() {
        File outputVideo = recorder.stopRecording();
        if (outputVideo == null || !outputVideo.exists() || outputVideo.length() < 100) {
            showNoVideoDialog();
            return;
        }

        // Stays set through the encode and is cleared again in showSavedDialog or onDestroy.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = new Bundle();
        Observable.<Integer>create(
                (emitter) -> encodeVideo(outputVideo, bundle, emitter))
                .compose(RxLifecycleUtils.activityEventTransformer(BanyunRecordActivity.this, ActivityEvent.DESTROY))
                .doOnSubscribe((disposable) -> showEncodingLoading(disposable))
                .doFinally(() -> LoadingDialog.dismissDialog())
                .subscribe((progress) -> {
                    onEncodeResult(bundle, progress);
                }, (e) -> UiUtils.showLongToast(e.getMessage()));
    }

    /**
     * Runs two FFmpeg passes. The first builds a temporary clip from the recording and the
     * original input. The second crops the part of that clip that lay under the container on
     * screen. Progress from the statistics callback is sent as 0 to 99, and 100 is sent once at
     * the end.
     */
    private void encodeVideo(File outputVideo, Bundle bundle, ObservableEmitter<Integer> emitter) throws Exception {
        String tempOutput = PathUtils.newOutputPath();
        int rc = CommandRunner.execute(MediaCommandBuilder.buildFullClipCommand(outputVideo.getPath(), inputPath, tempOutput));
        // A non-zero return code from the first pass ends the stream with an error, which the
        // subscriber shows as a long toast.
        if (rc == 0) {
            // The raw recording is deleted only after the first pass succeeds.
            outputVideo.delete();
            String outputFilePath = PathUtils.newOutputPath();
            int[] wh = MediaCommandBuilder.getVideoSize(tempOutput);
            Point screenSize = ScreenUtil.getActivityScreenSize(BanyunRecordActivity.this);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;

            long videoDurationMs = MediaCommandBuilder.getDurationMillisFloat(tempOutput);
            // Resetting clears statistics from any earlier run before the new callback starts
            // reading them. A frame time of 4500 ms in a 9000 ms clip emits 50. Times at or past
            // the duration are dropped, so 100 stays the completion marker.
            Config.resetStatistics();
            Config.enableStatisticsCallback((sl) -> {
                int fTime = sl.getTime();
                if (fTime < videoDurationMs) {
                    int progress = (int) (1.0f * fTime * 100 / videoDurationMs);
                    emitter.onNext(progress);
                }
            });
            // Container position and size in window pixels, which define the region of the screen
            // to keep.
            int startX = container.getLeft();
            int startY = container.getTop();
            int outputWidth = container.getWidth();
            int outputHeight = container.getHeight();

            // Scale at which the video fills the screen, used to map the visible container back to video pixels
            float scaleRatio;
            // Takes the larger of the two ratios, so the video covers the whole screen. For a
            // 720x1280 video on a 1080x2340 screen, 2340 / 1280 = 1.828 beats 1080 / 720 = 1.5.
            if (1.0f * screenHeight / wh[1] > 1.0f * screenWidth / wh[0]) {
                scaleRatio = 1.0f * screenHeight / wh[1];
            } else {
                scaleRatio = 1.0f * screenWidth / wh[0];
            }

            float activityWidth = screenWidth;
            float activityHeight = screenHeight;
            // Adds half the overflow hidden off-screen to the container offset, with both
            // converted to video pixels. In the example, 1080 / 1.828 = 590.8, so dx = (720 -
            // 590.8) / 2 + startX / 1.828 = 64 when startX is 0.
            int dx = (int) ((wh[0] - activityWidth / scaleRatio) / 2 + startX / scaleRatio);
            int dy = (int) ((wh[1] - activityHeight / scaleRatio) / 2 + startY / scaleRatio);

            // With the example ratio, a 1080x607 container becomes a 590x332 crop in video pixels.
            int w = (int) (outputWidth / scaleRatio);
            int h = (int) (outputHeight / scaleRatio);

            rc = CommandRunner.execute(MediaCommandBuilder.buildCropRegionCommand(tempOutput, outputFilePath, w, h, dx, dy));
            // The temporary file is deleted, and the output path stored, only when the crop
            // succeeds. The return code is stored and 100 is emitted either way, so a failed crop
            // reaches onEncodeResult without a path.
            if (rc == 0) {
                new File(tempOutput).delete();
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), outputFilePath);
            }
            bundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), rc);
            emitter.onNext(100);
            emitter.onComplete();
        } else {
            emitter.onError(new Exception(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
    }

    private void showEncodingLoading(Disposable disposable) throws Exception {
        LoadingDialog.showLoadingWithMessage(BanyunRecordActivity.this, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Treats 100 as the end. It opens the saved dialog when the bundle holds an output path and
     * shows a toast otherwise. Any other value updates the text of the loading dialog.
     */
    private void onEncodeResult(Bundle bundle, Integer progress) throws Exception {
        if (progress == 100) {
            if (bundle != null && bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{})) != null) {
                showSavedDialog(bundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{})));
            } else {
                UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
        } else {
            LoadingDialog.getProgressDialog().setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + progress + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * The only button sets result code 0, which is RESULT_CANCELED, and closes the activity.
     */
    public final void showNoVideoDialog() {
        new AlertDialog.Builder(BanyunRecordActivity.this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    onExitConfirmed(dialog, which);
                })
                .show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        setResult(0);
        finish();
    }

    /**
     * Clears the keep-screen-on flag and asks the media scanner to index the new file.
     */
    public final void showSavedDialog(String outputFile) {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputFile}, null, null);
        File mOutputFile = new File(outputFile);


        new AlertDialog.Builder(BanyunRecordActivity.this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    onOpenFile(mOutputFile, dialog, which);
                })
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    onCloseDialog(dialog, which);
                })
                .show();
        // Runs right after show() returns, without waiting for a button, so whichever button
        // finishes the activity returns RESULT_OK with the output path.
        Intent intentLeft = new Intent();
        intentLeft.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), mOutputFile.getPath());
        setResult(RESULT_OK, intentLeft);
    }

    /**
     * Opens the result in the player and then closes this activity.
     */
    private void onOpenFile(File mOutputFile, DialogInterface dialog, int which) {
        PlayerLauncher.playUrl(BanyunRecordActivity.this, mOutputFile.getName(), mOutputFile.getAbsolutePath());
        BanyunRecordActivity.this.finish();
    }

    private void onCloseDialog(DialogInterface dialog, int which) {
        BanyunRecordActivity.this.finish();
    }

    /**
     * Hands the projection grant to the recorder and picks the capture profile. Next it sets up
     * the virtual display and builds the animation from the player duration. Playback, the media
     * recorder and the animation then start back to back, so the capture covers the video from its
     * first frame.
     */
    private void startRecordingFromIntent(Intent data) {
        recorder.setProjectionResult(RESULT_OK, data);
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        if (!TextUtils.isEmpty(profileHint)) {
            if (profileHint.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (profileHint.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }
        }
        recorder.startVirtualDisplay(BanyunRecordActivity.this, withAudio, handler, profile);
        AnimationSet animationSet = createAnimation(player.getDuration());

        player.start();
        recorder.getMediaRecorder().start();
        recorder.setRecording(true);

        videoView.startAnimation(animationSet);
    }

    /**
     * Builds a two-phase animation. The first phase scales from 1 to scaleFactor around the pivot
     * for zoomDurationMs. The second shifts the view by 10% of its own size and starts when the
     * zoom ends. With the defaults and a 10000 ms video, the zoom takes 1580 ms and the pan takes
     * 8420 ms.
     */
    public final AnimationSet createAnimation(int inputVideoDurationMs) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF,
                pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        int zoomDurationMs = Math.max(0, 2000 - speed * 12);
        animation.setDuration(zoomDurationMs);

        float x = 0.1f, y = 0.1f;
        // Type 1 pans right and down, 2 pans left and down, 3 pans right and up, and 4 pans left
        // and up.
        switch (animationType) {
            case 4:
                x = -0.1f;
                y = -0.1f;
                break;
            case 3:
                x = 0.1f;
                y = -0.1f;
                break;
            case 2:
                x = -0.1f;
                y = 0.1f;
                break;
            case 1:
                x = 0.1f;
                y = 0.1f;
                break;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y);
        translateAnimation.setStartOffset(zoomDurationMs);
        // Clamped at 0 so a video shorter than the zoom phase gets no pan time instead of a
        // negative duration.
        int duration = Math.max(0, inputVideoDurationMs - zoomDurationMs);
        translateAnimation.setDuration(duration);
        AnimationSet animationSet = new AnimationSet(true);

        animationSet.addAnimation(animation);
        animationSet.addAnimation(translateAnimation);
        // Holds the last zoomed and shifted frame once the set ends.
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * A missing input file only produces a toast; setup still goes on. Any exception, for example
     * from setDataSource, is printed and swallowed, which leaves the activity without playback or
     * recording.
     */
    public final void init() {
        try {
            File inputFile = new File(inputPath);
            if (!inputFile.exists()) {
                Toast.makeText(this, StringDecoder.decode(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT).show();
            }
            player = new MediaPlayer();
            player.setDataSource(inputFile.getAbsolutePath());
            player.setSurface(surface);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Both listeners are set before prepare, so they are already in place when preparation
            // finishes.
            player.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
            player.setOnCompletionListener(mediaPlayer -> onCompletion(mediaPlayer));
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initListener() {
        // A new surface wraps each available texture and restarts init. Returning true from
        // onSurfaceTextureDestroyed lets the TextureView release the texture itself.
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                surface = new Surface(surfaceTexture);
                init();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    /**
     * Reads all playback and animation settings from the intent, with defaults for any missing
     * numbers. The orientation is requested first, and defaults to portrait when the flag is
     * absent.
     */
    public final void readIntentExtras() {
        boolean landscape = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        extraFlag = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        inputPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        profileHint = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        int scale = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 35);
        int xPercent = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 50);
        int yPercent = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 50);
        pivotX = xPercent * 1.0f / 100;
        pivotY = yPercent * 1.0f / 100;

        speed = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 35);
        animationType = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 4);
        scaleFactor = 1.0f * scale / 25;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is called before setContentView, which the framework requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(wlp);
        }
        setContentView(R.layout.activity_banyun_record);
        handler = new Handler();

        UiUtils.setImmersiveMode(this);
        getSupportActionBar().hide();
        readIntentExtras();

        // Without an input path the activity closes before any views or listeners are wired up.
        if (TextUtils.isEmpty(inputPath)) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            return;
        }
        videoView = findViewById(R.id.videoView);
        container = findViewById(R.id.rl);
        recorder = ScreenRecorder.getInstance();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any recording still running and releases the player when the activity goes away,
        // including when it is closed mid-capture.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (recorder != null) {
            recorder.stopRecording();
        }
        if (player != null) {
            player.release();
        }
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 is handled. A refusal closes the activity, and a grant starts
        // recording 500 ms later through a new Handler.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                new Handler().postDelayed(() -> startRecordingFromIntent(data), 500);
            } else {
                finish();
            }
        }
    }
}
