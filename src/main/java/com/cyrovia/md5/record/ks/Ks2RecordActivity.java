/*
 * Plays a local video into a TextureView, screen-records it inside a gradient frame with looping
 * overlay animations, then trims and crops the recording with FFmpeg and offers the result. Setup
 * starts when intent extras are read in onCreate. The surface callback then builds the
 * MediaPlayer, and onPrepared sizes the container and asks for capture permission. A successful
 * onActivityResult starts playback, animations and the recorder together. When playback completes
 * the recorder stops, and finishRecording runs two FFmpeg passes inside an Observable. Its
 * progress values update the loading dialog, and the value 100 makes the consumer show the saved
 * dialog.
 */
package com.cyrovia.md5.record.ks;

import app.ffmpeg.runner.CommandRunner;
import app.util.DisplayUtils;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.jaldeza.ScreenRecorder;
import app.util2.UiUtils;
import app.util2.LoadingDialog;
import app.util2.ScreenUtil;
import app.util2.ShapeUtil;
import app.files.PlayerLauncher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.arthenica.mobileffmpeg.Config;
import com.cyrovia.md5.app.home.HomeActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Ks2RecordActivity extends RxAppCompatActivity {

  public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
  /**
   * Overwritten in readIntentExtras before any drawable is built. It is then used as the outer
   * drawable's first argument, as the inner container's margins on every side, and as the peak
   * value of midAnimator.
   */
  public int radius = 180;
  /**
   * Filled in onPrepared from the prepared player and used there to keep the container at the
   * video's aspect ratio.
   */
  public int videoWidth, videoHeight;
  public String colorStart = StringDecoder.decode(new byte[]{}, new byte[]{}),
      colorEnd = StringDecoder.decode(new byte[]{}, new byte[]{});
  public ViewGroup videoContainer;
  public View transBgView;
  public ViewGroup midContainer;
  public View glowView;
  public String colorMid = StringDecoder.decode(new byte[]{}, new byte[]{});

  public TextureView textureView;
  public MediaPlayer mediaPlayer;
  public Surface surface;
  public ScreenRecorder recorder;
  public Handler handler;
  public boolean audioEnabled = false;
  /**
   * qualityTag is matched by substring in startRecording to choose the recording profile.
   */
  public String videoPath, qualityTag;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams attributes = getWindow().getAttributes();
      // Android P（28）加上这行
      attributes.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(attributes);
    }
    setContentView(R.layout.activity_record_ks2);
    handler = new Handler();

    UiUtils.setImmersiveMode(this);
    getSupportActionBar().hide();
    // Must run before the drawables and margins below, because it replaces the default radius with
    // a value derived from the screen width.
    readIntentExtras();
    // A null or empty path ends the activity at once; the return stops the view setup, which would
    // otherwise run against an activity that is finishing.
    if (TextUtils.isEmpty(videoPath)) {
      UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
      finish();
      return;
    }
    textureView = findViewById(R.id.videoView);
    videoContainer = findViewById(R.id.rl);

    transBgView = findViewById(R.id.transBgView);
    GradientDrawable bg = ShapeUtil.createGradientDrawable(radius, 0, Color.WHITE,
        colorStart, colorEnd);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      transBgView.setBackground(bg);
    }

    midContainer = findViewById(R.id.midIv);
    glowView = findViewById(R.id.guangIv);

    GradientDrawable innerBg = ShapeUtil.createGradientDrawable(2, 0, Color.WHITE,
        colorMid, colorEnd);
    midContainer.setBackground(innerBg);

    ViewGroup.MarginLayoutParams midLayoutParams = (ViewGroup.MarginLayoutParams) midContainer.getLayoutParams();
    // The margins are changed on the existing params without calling setLayoutParams; this still
    // takes effect because the first layout pass has not happened yet in onCreate.
    midLayoutParams.setMargins(radius, radius, radius, radius);

    // The recorder is a shared singleton, so its state lives outside this activity.
    recorder = ScreenRecorder.getInstance();

    initListener();
  }

  public final void initListener() {
    // Nothing can play until the TextureView has a SurfaceTexture, so playback setup waits for
    // this listener, which calls init.
    textureView.setSurfaceTextureListener(new TextureListener());
  }

  /**
   * Creates the player on the current surface and prepares it synchronously. A missing file only
   * shows a toast and the code still proceeds. An exception from setDataSource or prepare is
   * printed and swallowed, so the flow never reaches onPrepared and no recording starts.
   */
  public void init() {
    try {
      File file = new File(videoPath);
      if (!file.exists()) {
        Toast.makeText(this, StringDecoder.decode(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT).show();
      }
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setDataSource(file.getAbsolutePath());
      mediaPlayer.setSurface(surface);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
      mediaPlayer.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted(mediaPlayer));
      mediaPlayer.prepare();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Scales the container to full screen width at the video's aspect ratio. For example, a 1280x720
   * video on a 1080-wide screen gives a height of 720*1080/1280 = 607.5, truncated to 607.
   */
  private void onPrepared(MediaPlayer mediaPlayer) {
    mediaPlayer.seekTo(0);
    videoWidth = mediaPlayer.getVideoWidth();
    videoHeight = mediaPlayer.getVideoHeight();
    int width = DisplayUtils.getScreenWidth(getApplicationContext());
    int height = (int) (videoHeight * width * 1.0f / videoWidth);
    ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
    lp.width = width;
    lp.height = height;
    videoContainer.setLayoutParams(lp);
    // Recording does not start here; the permission answer comes back through onActivityResult.
    recorder.requestCapturePermission(this);
  }

  private void onPlaybackCompleted(MediaPlayer mp) {
    finishRecording();
  }

  /**
   * Picks 1080p by default. A qualityTag containing the first decoded string selects 720p,
   * otherwise one containing the second selects 2160p, so the first match wins. The player and the
   * animations start before the MediaRecorder, and the recording flag is set last.
   */
  private void startRecording(Intent data) {
    recorder.setProjectionResult(Activity.RESULT_OK, data);
    CamcorderProfile cp = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
    if (!TextUtils.isEmpty(qualityTag)) {
      if (qualityTag.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
        cp = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
      } else if (qualityTag.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
        cp = CamcorderProfile.get(CamcorderProfile.QUALITY_2160P);
      }
    }
    recorder.startVirtualDisplay(this, audioEnabled, handler, cp);
    mediaPlayer.start();
    startAnimations();
    // 开始录制
    recorder.getMediaRecorder().start();

    recorder.setRecording(true);
  }

  /**
   * Treats a missing file, or one under 100 bytes, as a failed recording. The screen is kept on
   * while encoding runs, and pathBundle is the only channel from encodeVideo to MyConsumer. The
   * loading dialog appears on subscribe and is dismissed in doFinally whether encoding succeeds or
   * fails. The lifecycle transformer ties the stream to DESTROY, and any error message is shown as
   * a long toast.
   */
  public final void finishRecording() {
    File file = recorder.stopRecording();
    if (file != null && file.exists() && file.length() >= 100) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      Bundle pathBundle = new Bundle();
      Observable.create((ObservableOnSubscribe<Integer>) emitter ->
          encodeVideo(file, pathBundle, emitter))
          .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
          .doOnSubscribe(subscription -> showLoading(subscription))
          .doFinally(() -> LoadingDialog.dismissDialog())
          .subscribe(new MyConsumer(pathBundle), throwable -> UiUtils.showLongToast(throwable.getMessage()));
    } else {
      showNoFileDialog();
      return;
    }
  }

  /**
   * Runs two FFmpeg passes. The first builds clipPath from the recording and the source video, and
   * on success deletes the raw recording. The second crops the clip to the video container's
   * on-screen rectangle. A failed first pass emits an error and nothing more.
   */
  private void encodeVideo(final File file, Bundle pathBundle, ObservableEmitter<Integer> emitter) throws Exception {
    String clipPath = PathUtils.newOutputPath();
    // 先截取
    String[] cmd = MediaCommandBuilder.buildFullClipCommand(
        file.getPath(), videoPath, clipPath);
    int execute = CommandRunner.execute(cmd);
    if (execute == 0) {
      file.delete();
      String finalPath = PathUtils.newOutputPath();
      int[] size = MediaCommandBuilder.getVideoSize(clipPath);
      Point point = ScreenUtil.getActivityScreenSize(Ks2RecordActivity.this);
      int vw = point.x;
      int vh = point.y;

      // Progress is statistics time over the clip duration, both in milliseconds; for example,
      // 4500 of 9000 gives 50. Values at or past the duration are dropped, so 100 comes only from
      // the final onNext. A duration of 0 makes every callback return early, so there is no
      // division by zero.
      long du = MediaCommandBuilder.getDurationMillisFloat(clipPath);
      Config.resetStatistics();
      Config.enableStatisticsCallback(statistics -> {
        int now = statistics.getTime();
        if (now >= du) {
          return;
        }
        int p = (int) (now * 100.0f / du);
        emitter.onNext(p);
      });
      final int left = videoContainer.getLeft();
      final int top = videoContainer.getTop();
      final int w = videoContainer.getWidth();
      final int h = videoContainer.getHeight();
      // Takes the larger screen-to-clip scale factor and maps the container rectangle into clip
      // pixels, treating the screen as centered on the clip. Example: screen 1080x2340, clip
      // 540x1170, so ratio 2; container left 0, top 600, size 1080x607 gives x = 0, y = 300, outW
      // 540, outH 303.
      final float ratio = (vh * 1.0f / size[1] > vw * 1.0f / size[0])
          ? vh * 1.0f / size[1] : vw * 1.0f / size[0];
      final int x = (int) ((size[0] - vw / ratio) / 2 + left / ratio);
      final int y = (int) ((size[1] - vh / ratio) / 2 + top / ratio);
      final int outW = (int) (w / ratio), outH = (int) (h / ratio);
      Log.i(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + outW
          + StringDecoder.decode(new byte[]{}, new byte[]{}) + outH
          + StringDecoder.decode(new byte[]{}, new byte[]{})
          + x + StringDecoder.decode(new byte[]{}, new byte[]{}) + y
      );
      // 再裁剪
      cmd = MediaCommandBuilder.buildCropRegionCommand(clipPath, finalPath, outW, outH, x, y);
      execute = CommandRunner.execute(cmd);
      // If the crop fails, the intermediate clip is kept and no path is stored, so MyConsumer
      // shows its failure toast instead of the saved dialog.
      if (execute == 0) {
        new File(clipPath).delete();
        pathBundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), finalPath);
      }
      // The exit code of the crop pass is stored whether it succeeded or not.
      pathBundle.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}), execute);
      emitter.onNext(100);
      emitter.onComplete();
    } else {
      emitter.onError(new Exception(StringDecoder.decode(new byte[]{}, new byte[]{})));
    }
  }

  private void showLoading(Disposable subscription) throws Exception {
    LoadingDialog.showLoadingWithMessage(this, StringDecoder.decode(new byte[]{}, new byte[]{}));
  }

  /**
   * Receives progress percentages. Any value other than 100 rewrites the loading dialog message,
   * and 100 means encoding finished; the result is then read from the bundle that encodeVideo
   * filled.
   */
  private class MyConsumer implements Consumer<Integer> {
    final Bundle pathBundle;

    public MyConsumer(final Bundle pathBundle) {
      this.pathBundle = pathBundle;
    }

    @Override public void accept(final Integer s) throws Exception {
      if (s == 100) {
        if (pathBundle == null
            || pathBundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{})) == null) {
          UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
          showSavedDialog(pathBundle.getString(StringDecoder.decode(new byte[]{}, new byte[]{})));
        }
      } else {
        LoadingDialog.getProgressDialog().setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})
            + s + StringDecoder.decode(new byte[]{}, new byte[]{}));
      }
    }
  }

  // 结束录制对话框
  public final void showNoFileDialog() {
    new AlertDialog.Builder(this)
        .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
          onExitConfirmed(dialog, which);
        })
        .show();
  }

  /**
   * The result is set to cancelled before finishing, so the caller sees a cancel when no usable
   * recording exists.
   */
  private void onExitConfirmed(DialogInterface dialogInterface, int which) {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  // 保存完的对话框
  public final void showSavedDialog(String path) {
    // Clears the keep-screen-on flag set in finishRecording, then scans the file so media
    // providers can index it.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
        path
    }, null, null);
    final File file = new File(path);
    new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
        .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
        .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}),
            (dialog, which) -> {
              shareAndFinish(file, dialog, which);
            }
        )
        .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}),
            (dialog, which) -> {
              onCancelClicked(dialog, which);
            }
        ).show();
    // The OK result with the file path is set while the dialog is still open, so the caller
    // receives it whichever button is pressed.
    Intent intent = new Intent();
    intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), file.getPath());
    setResult(Activity.RESULT_OK, intent);
  }

  private void shareAndFinish(final File file, DialogInterface dialog, int which) {
    PlayerLauncher.playUrl(this, file.getName(), file.getAbsolutePath());
    finish();
  }

  private void onCancelClicked(DialogInterface dialog, int which) {
    finish();
  }

  /**
   * The two animators hand off to each other. glowAnimator runs for 800 ms after a 500 ms delay,
   * and when it ends it starts midAnimator if the player is still playing. midAnimator's end
   * restarts glowAnimator under the same check, so the loop stops once playback stops. While
   * midAnimator runs, the outer view is hidden and the inner gradient uses colorStart in place of
   * colorEnd.
   */
  public final void startAnimations() {
    ObjectAnimator glowAnimator = ObjectAnimator.ofFloat(glowView,
        StringDecoder.decode(new byte[]{}, new byte[]{}), -200, 1280).setDuration(800);
    glowAnimator.setStartDelay(500);

    ObjectAnimator midAnimator = ObjectAnimator.ofFloat(midContainer,
        StringDecoder.decode(new byte[]{}, new byte[]{}), 0, radius, 0).setDuration(800);
    midAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
        transBgView.setVisibility(View.INVISIBLE);
        GradientDrawable innerBg = ShapeUtil
            .createGradientDrawable(2, 0, Color.WHITE, colorMid, colorStart);
        midContainer.setBackground(innerBg);
      }

      @Override public void onAnimationEnd(Animator animation) {
        transBgView.setVisibility(View.VISIBLE);
        GradientDrawable innerBg = ShapeUtil
            .createGradientDrawable(2, 0, Color.WHITE, colorMid, colorEnd);
        midContainer.setBackground(innerBg);
        if (mediaPlayer.isPlaying()) {
          glowAnimator.start();
        }
      }

      @Override public void onAnimationCancel(Animator animation) {

      }

      @Override public void onAnimationRepeat(Animator animation) {
      }
    });
    glowAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {
      }

      @Override public void onAnimationEnd(Animator animator) {
        if (mediaPlayer.isPlaying()) {
          midAnimator.start();
        }
      }

      @Override public void onAnimationCancel(Animator animator) {
      }

      @Override public void onAnimationRepeat(Animator animator) {
      }
    });
    glowAnimator.start();
  }

  /**
   * Sets the orientation and computes radius as half the given percentage of the real screen
   * width. For example, 1080 px with the default 20 gives 1080*20/2/100 = 108.
   */
  public final void readIntentExtras() {
    boolean isLandscape = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
    if (isLandscape) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    videoPath = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));

    qualityTag = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    int radiusPercent = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 20);
    radius = (int) (ScreenUtil.getRealScreenSize(Ks2RecordActivity.this).x * radiusPercent / 2.0f / 100);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 11 is handled. A granted capture starts recording after a 500 ms delay on
    // a new main-thread Handler, and a refusal closes the activity.
    if (requestCode == 11) {
      if (resultCode == Activity.RESULT_OK) {
        new Handler().postDelayed(() -> {
          startRecording(data);
        }, 500);
      } else {
        finish();
      }
    }
  }

  @Override public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  /**
   * Stops the recorder and releases the player when the activity is destroyed. It also clears
   * keep-screen-on in case encoding never reached the saved dialog.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (recorder != null) {
      recorder.stopRecording();
    }
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
  }

  private class TextureListener implements TextureView.SurfaceTextureListener {
    @Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      Ks2RecordActivity.this.surface = new Surface(surface);
      // When HomeActivity.navView is null, the menu check is skipped and playback setup proceeds.
      if (HomeActivity.navView != null) {
        Menu menu = HomeActivity.navView.getMenu();
        MenuItem item = menu.getItem(menu.size() - 1);
        if (item.getItemId() != R.id.navigation_notifications) {
          return;
        }
      }
      // 底部导航最后一项为 navigation_notifications 时才开始播放
      init();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      Ks2RecordActivity.this.surface = null;
      // Returning true lets the TextureView release the SurfaceTexture itself. The wrapping
      // Surface field is cleared just before, so init cannot attach the player to a dead surface.
      return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
  }
}
