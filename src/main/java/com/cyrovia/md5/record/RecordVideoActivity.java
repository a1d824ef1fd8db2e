/*
 * Plays a video full screen while recording the screen, then offers the recording to the user.
 * onCreate reads the intent extras, finishes at once if no video path was given, and asks
 * ScreenRecorder for capture permission. When permission is granted, onActivityResult sets up the
 * recorder, starts playback and the MediaRecorder, and may start a repeating blurred-frame
 * background and a JaldeZa animation driven by a Timer. When playback completes, the recording is
 * stopped, the file is checked and scanned, and a dialog offers playing it, replacing its audio or
 * exiting. onDestroy stops the recorder and cancels the timer, whichever of them were created.
 */
package com.cyrovia.md5.record;

import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.jaldeza.JaldeZa;
import app.jaldeza.ScreenRecorder;
import app.util2.CommonUtils;
import app.util2.FileUtils;
import app.util2.UiUtils;
import app.files.PlayerLauncher;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;

import com.cyrovia.md5.app.videoeditor.ReplaceAudioActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;

public class RecordVideoActivity extends RxAppCompatActivity {
    public static final String EXTRA_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * The whole intent bundle, kept so it can be passed on to JaldeZa.
     */
    public Bundle extras;
    public Handler handler;
    public ScreenRecorder recorder;
    public ViewGroup rootLayout;
    public boolean themeEnabled;
    public boolean useTimer;
    /**
     * Bound only after the video-path check in onCreate, so it stays null when that check finishes
     * the activity.
     */
    public VideoView videoView;
    public String videoPath;

    private void onShareClick(File file, DialogInterface dialog, int which) {
        PlayerLauncher.playUrl(this, file.getName(), file.getAbsolutePath());
        finish();
    }

    private void onReplaceAudioClick(File file, DialogInterface dialog, int which) {
        Intent intent = new Intent(this, ReplaceAudioActivity.class);
        // Passes both the new recording and the source video. This activity is not finished, so it
        // remains beneath ReplaceAudioActivity.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), file.getAbsolutePath());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.videoPath);
        startActivity(intent);
    }

    private void onExitClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * sec holds a playback position in milliseconds, and multiplying by 1000 gives the
     * microseconds getFrameAtTime expects: 2500 ms becomes 2,500,000 µs. The retriever is released
     * on every path. Argument and runtime errors are printed and end in the exception thrown at
     * the bottom, so the subscriber's error handler toasts its message. Any other throwable is
     * rethrown after release.
     */
    private Bitmap extractFrame(int sec, Integer step) throws Exception {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.videoPath);
            bitmap = retriever.getFrameAtTime((long) (1000 * sec));
            try {
                retriever.release();
            } catch (RuntimeException er) {
                er.printStackTrace();
            }
            return bitmap;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            try {
                retriever.release();
            } catch (RuntimeException er) {
                er.printStackTrace();
            }
        } catch (RuntimeException e2) {
            e2.printStackTrace();
            try {
                retriever.release();
            } catch (RuntimeException er) {
                er.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                retriever.release();
            } catch (RuntimeException er2) {
                er2.printStackTrace();
            }
            throw th;
        }
        throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void onPlaybackComplete(MediaPlayer mp) {
        // Runs when playback ends, so the recording covers the whole video playback.
        final File file = this.recorder.stopRecording();
        // A missing file or one under 100 bytes is treated as a failed recording.
        if (file == null || !file.exists() || file.length() < 100) {
            showFailedDialog();
            return;
        }
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, null);
        // The path shown in the message is passed through FileUtils.stripPrefix first. The three
        // buttons lead to play, replace audio and exit.
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(file.getAbsolutePath())).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                RecordVideoActivity.this.onShareClick(file, dialogInterface, i);
            }
        }).setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                RecordVideoActivity.this.onReplaceAudioClick(file, dialogInterface, i);
            }
        }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                RecordVideoActivity.this.onExitClick(dialogInterface, i);
            }
        }).show();
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), file.getPath());
        // The result is set to -1 (RESULT_OK) with the file path while the dialog is still open.
        // It reaches the caller when any button later finishes the activity.
        setResult(-1, intent);
    }

    public final void showFailedDialog() {
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                RecordVideoActivity.this.cancelAndFinish(dialogInterface, i);
            }
        }).show();
    }

    private void cancelAndFinish(DialogInterface dialog, int which) {
        // Result code 0 is RESULT_CANCELED, so a caller can tell this apart from the success
        // result.
        setResult(0);
        finish();
    }

    private void setBlurredBackground(Bitmap frame) throws Exception {
        try {
            // The frame is shrunk by thumbScale in each dimension before blurring, so a 1080x1920
            // frame becomes 135x240. If anything here throws, including a null frame, the catch
            // ends the chain because the next showFrameAt call is skipped.
            this.rootLayout.setBackgroundDrawable(new BitmapDrawable(CommonUtils.blurBitmap(Bitmap.createScaledBitmap(frame, frame.getWidth() / this.thumbScale, frame.getHeight() / this.thumbScale, false), 5)));
            showFrameAt(this.videoView.getCurrentPosition());
        } catch (Throwable er) {
            er.printStackTrace();
        }
    }

    /**
     * Divisor for frame width and height before the blur. It must stay above 0.
     */
    public int thumbScale = 8;
    public ImageView topImageView;
    public boolean recordAudio;
    /**
     * Created only when useTimer is set and permission was granted. It is kept here so onDestroy
     * can cancel it.
     */
    public Timer timer;

    // Each blurred frame requests the next one, so the background follows playback.
    public final void showFrameAt(int sec) {
        // Does nothing unless the intent enabled the theme, so the background chain never starts
        // otherwise.
        if (this.themeEnabled) {
            Observable.just(Integer.valueOf(sec)).map(step -> extractFrame(sec, step)).compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(frame -> setBlurredBackground(frame), er -> UiUtils.showShortToast(er.getMessage()));
        }
    }

    public final void readIntentExtras() {
        // Defaults: portrait, theme off, timer on.
        boolean isLandscape = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        this.themeEnabled = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        this.useTimer = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        this.extras = getIntent().getExtras();
        if (isLandscape) {
            // 0 and 1 are the platform's landscape and portrait orientation constants.
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        this.videoPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void initListener() {
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public final void onCompletion(MediaPlayer mediaPlayer) {
                RecordVideoActivity.this.onPlaybackComplete(mediaPlayer);
            }
        });
    }

    public final void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and requests full-screen layout. requestWindowFeature must run
        // before setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(1024);
        }
        // On API 28 and later, mode 1 lets the content extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = 1;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_record);
        this.handler = new Handler();
        UiUtils.setImmersiveMode(this);
        getSupportActionBar().hide();
        readIntentExtras();
        // Without a video path, the activity closes before permission is requested or any listener
        // is set.
        if (TextUtils.isEmpty(this.videoPath)) {
            UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
            finish();
            return;
        }
        this.videoView = findViewById(R.id.video);
        this.rootLayout = findViewById(R.id.root);
        this.recorder = ScreenRecorder.getInstance();
        // The answer arrives in onActivityResult. Playback and recording wait for it.
        this.recorder.requestCapturePermission(this);
        this.recordAudio = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        this.topImageView = findViewById(R.id.topIv);
        // Hidden from the start; no method here makes it visible.
        this.topImageView.setVisibility(View.INVISIBLE);
        initListener();
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture-permission reply is handled here; every other request code is ignored.
        if (requestCode != ScreenRecorder.REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            this.recorder.setProjectionResult(resultCode, data);
            // Uses the audio flag read in onCreate, which defaults to true.
            this.recorder.startRecording(this, this.recordAudio, this.handler);
            this.videoView.setVideoPath(this.videoPath);
            this.videoView.start();
            // Playback has already started when the MediaRecorder starts, and setRecording(true)
            // follows.
            this.recorder.getMediaRecorder().start();
            this.recorder.setRecording(true);
            // Starts the blurred-background chain at the current playback position.
            showFrameAt(this.videoView.getCurrentPosition());
            if (this.useTimer) {
                this.timer = new Timer();
                new JaldeZa(this).startAnimation(this.videoPath, this.timer, this.extras);
            }
            return;
        }
        // A refused permission closes the activity without recording.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recorder and the timer can each be null here, because onCreate may finish before the
        // recorder is assigned and the timer exists only on the timed path. Stopping here ends a
        // recording that was still running when the activity was destroyed.
        ScreenRecorder screenRecorder = this.recorder;
        if (screenRecorder != null) {
            screenRecorder.stopRecording();
        }
        Timer timer2 = this.timer;
        if (timer2 != null) {
            timer2.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume to report screen sessions to the analytics SDK.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
