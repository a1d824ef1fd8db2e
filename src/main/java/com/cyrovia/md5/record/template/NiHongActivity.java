/*
 * Shows an image under an animated text title and lets the user swap the image, restyle the text
 * and screen-record the animation, then saves the recording with an audio track if one is
 * available. A double tap toggles recording. The first double tap asks for capture permission, and
 * the result for request code 11 starts the recorder and the animations. The next double tap stops
 * recording and hands the file to shareVideo. Single taps route to the font screen (request 123)
 * or the media picker (request 167). Those results update the shared fields styleEntity and
 * filePath. Image processing and audio merging run inside Observables tied to the activity
 * lifecycle, and results come back through BaseObserver.onSuccess.
 */
package com.cyrovia.md5.record.template;

import app.StringDecoder;
import app.ffmpeg.runner.CommandRunner;
import com.bumptech.glide.Glide;
import app.main.common.record.anim.LayoutAnimator;
import app.files.PlayerLauncher;
import app.jaldeza.ScreenRecorder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.text.style.TextStyleApplier;
import app.util2.FileUtils;
import app.util2.UiUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.record.FontSetActivity;
import com.cyrovia.md5.record.StyleEntity;
import com.cyrovia.md5.record.anim.EnterAnimLayout;
import com.cyrovia.md5.widget.fadeInTextview.FadeInTextView;
import com.szn.xmt.R;

import java.io.File;

public class NiHongActivity extends BaseMvpActivity {

    public static final String EMPTY_TEXT = StringDecoder.decode(new byte[]{}, new byte[]{});
    public ImageView imageView;
    public EnterAnimLayout enterAnimLayout;
    public FadeInTextView fadeInTextView;
    public GestureDetector gestureDetector;
    public ScreenRecorder screenRecorder;
    public StyleEntity styleEntity;
    /**
     * Path of the image shown in imageView; setSelectedImage replaces it with the processed copy,
     * and onDestroy deletes it unless it starts with a fixed prefix.
     */
    public String filePath = StringDecoder.decode(new byte[]{}, new byte[]{});
    public String sourceUrl = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Milliseconds per character; it also sets the image zoom length, e.g. 8 characters × 250 =
     * 2000 ms.
     */
    public int letterDuration = 250;//每个字的时间

    @Override
    public int getLayoutId() {
        return R.layout.activity_ni_hong;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void initView() {
        imageView = findViewById(R.id.img);
        enterAnimLayout = findViewById(R.id.animLayout);
        fadeInTextView = findViewById(R.id.textTv);
        loadImage();
        showInfoDialog();
    }

    @Override
    public void initData() {
        // The download runs on its own thread because downloadFile is called synchronously there.
        startBackgroundDownload();

    }

    public final void loadImage() {
        Glide.with(this).load(filePath).into(imageView);
    }

    /**
     * 异步下载，不在主线程中
     */
    public final void startBackgroundDownload() {
        new Thread(this::downloadIfMissing).start();
    }

    private void downloadIfMissing() {
        File audioFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // A file under 10 bytes counts as incomplete and is fetched again.
        if (!audioFile.exists() || audioFile.length() < 10) {
            FileUtils.downloadFile(sourceUrl, audioFile.getParentFile().getAbsolutePath(), audioFile.getName());
        }
    }

    public final void showInfoDialog() {
        new AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
    }

    @Override
    public void initListener() {
        // onTouchEvent dereferences gestureDetector, so it must be created here before any touch
        // reaches the activity.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + e + StringDecoder.decode(new byte[]{}, new byte[]{}));


                // While recording, this stops and shares. Otherwise it asks for capture
                // permission, and the request-code-11 branch of onActivityResult passes the
                // projection result back to the recorder.
                screenRecorder = ScreenRecorder.getInstance();
                if (screenRecorder.isRecording()) {
                    screenRecorder.stopRecording();
                    shareVideo();
                } else {
                    screenRecorder.requestCapturePermission(NiHongActivity.this);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + e + StringDecoder.decode(new byte[]{}, new byte[]{}));
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + e + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Raw screen coordinates are used because isPointInView compares against
                // getLocationOnScreen. The text is tested first, so a tap where the text overlaps
                // the image opens font settings.
                if (isPointInView(fadeInTextView, (int) e.getRawX(), (int) e.getRawY())) {
                    openFontSetActivity();
                } else if (isPointInView(imageView, (int) e.getRawX(), (int) e.getRawY())) {
                    // Request code 167 routes the picked path back through onActivityResult to
                    // setSelectedImage.
                    SelectMediaActivity.selectImg(NiHongActivity.this, 167);
                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float x1 = e1.getX();
                float x2 = e2.getX();
                float disX = x2 - x1;
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /**
     * 选中图片
     */
    public final void setSelectedImage(String imagePath) {
        // The work runs when subscribed. It picks an output name, using another name when
        // imagePath matches a pattern, then runs the overlay command on the picked image.
        Observable.<String>create(emitter -> {
            String imgFilePath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (imagePath.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))){
                imgFilePath = PathUtils.newNamedPath(StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            int rs = CommandRunner.run(MediaCommandBuilder.buildOverlayCommand(
                    imagePath,
                    imgFilePath,
                    StringDecoder.decode(new byte[]{}, new byte[]{})));

            // Both checks are needed: a zero exit code with an empty output, or a nonempty file
            // with a nonzero code, both go to onError.
            if (new File(imgFilePath).length() > 0 && rs == 0) {
                emitter.onNext(imgFilePath);
                emitter.onComplete();
            } else {
                emitter.onError(new Exception(StringDecoder.decode(new byte[]{}, new byte[]{})));
            }
        })
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<String>(this) {
                    @Override
                    public void onSuccess(String s) {
                        // filePath and the view change only on success; on error the previous
                        // image stays.
                        filePath = s;
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        loadImage();
                    }
                });

    }

    public final void openFontSetActivity() {
        Intent intent = new Intent(NiHongActivity.this, FontSetActivity.class);
        // Built from the text view's current state only on first use. Later calls reuse the entity
        // returned by FontSetActivity, so earlier edits carry over.
        if (styleEntity == null) {
            styleEntity = new StyleEntity(fadeInTextView.getText().toString());
            styleEntity.setFontColor(StringDecoder.decode(new byte[]{}, new byte[]{}));
            styleEntity.setFontSize((int) fadeInTextView.getTextSize());
            styleEntity.setBold(false);
        }
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), styleEntity);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // The order matters: hand over the projection result, set up recording, start the
                // MediaRecorder, and flag recording. Only then start the animation, so it is
                // captured from the start.
                screenRecorder.setProjectionResult(resultCode, data);
                screenRecorder.startRecording(this, false, new Handler());
                screenRecorder.getMediaRecorder().start();
                screenRecorder.setRecording(true);
                playTitleAnimation();
            }
        } else if (requestCode == 167 && resultCode == RESULT_OK) {//选中了图片
            String retStr = SelectMediaActivity.obtainRs(data);
            setSelectedImage(retStr);
        } else if (requestCode == 123 && resultCode == RESULT_OK) {
            // Replaces the cached style with the edited one and applies it, so the next
            // openFontSetActivity starts from these values.
            styleEntity =  (StyleEntity)data.getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            TextStyleApplier.applyStyle(fadeInTextView, styleEntity);

        }
    }

    public final void playTitleAnimation() {
        fadeInTextView.setLetterDuration(letterDuration);
        fadeInTextView.setAnimating(true);
        fadeInTextView.setText(fadeInTextView.getText());

        LayoutAnimator layoutAnimator = new LayoutAnimator(enterAnimLayout);
        // The layout reveal has a fixed length of 1500 ms, whatever the text length.
        layoutAnimator.start(1500);
        // The image zooms from 1× to 1.4× on both axes at once.
        ObjectAnimator imgAnimatorX = ObjectAnimator.ofFloat(imageView, StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, 1.4f);
        ObjectAnimator imgAnimatorY = ObjectAnimator.ofFloat(imageView, StringDecoder.decode(new byte[]{}, new byte[]{}), 1f, 1.4f);
        AnimatorSet animSet = new AnimatorSet();
        int textLength = fadeInTextView.getText().length();
        // Ties the zoom to the per-letter fade, e.g. 6 characters × 250 ms = 1500 ms, which
        // matches the layout reveal.
        animSet.setDuration(textLength * letterDuration);
        animSet.playTogether(imgAnimatorX, imgAnimatorY);
        animSet.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any recording still running when the activity is destroyed, and drops the
        // reference.
        if (screenRecorder != null) {
            screenRecorder.stopRecording();
            screenRecorder = null;
        }
        if (!filePath.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{})) && new File(filePath).exists()) {
            new File(filePath).delete();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its return value becomes the activity's.
        return gestureDetector.onTouchEvent(event);
    }

    public final void shareVideo() {
        if (screenRecorder != null) {
            File sourceFile = screenRecorder.stopRecording();
            // A missing recording, or one under 100 bytes, is treated as a failed recording.
            if (sourceFile == null || !sourceFile.exists() || sourceFile.length() < 100) {
                showFailureDialog();
                return;
            }
            //合并视音频
            Observable.<String>create(emitter -> processAudio(sourceFile, emitter))
                    .compose(RxLifecycleUtils.lifecycleTransformer(this))
                    .subscribe(new BaseObserver<String>(this) {
                        @Override
                        public void onSuccess(String s) {
                            showSaveDialog(s);
                        }
                    });
        }
    }

    private void processAudio(File sourceFile, ObservableEmitter<String> emitter) throws Exception {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), StringDecoder.decode(new byte[]{}, new byte[]{}));
        String outpath = sourceFile.getAbsolutePath();
        // Merges only when the audio file exists and is over 10 bytes; otherwise the raw recording
        // path is emitted unchanged.
        if (file.exists() && file.length() > 10) {
            outpath = PathUtils.newOutputPath();
            CommandRunner.run(MediaCommandBuilder.buildFullClipCommand(sourceFile.getAbsolutePath(),
                    file.getAbsolutePath(),
                    outpath));
            //如果合并成功，删除sourceFile
            if (!TextUtils.isEmpty(outpath) && new File(outpath).length() > 0) {
                sourceFile.delete();
            } else {
                outpath = sourceFile.getAbsolutePath();
            }
        }
        // Exactly one path is emitted, either the merged output or the original recording; an
        // exception thrown by CommandRunner goes to onError instead.
        emitter.onNext(outpath);
        emitter.onComplete();
    }

    public final void showFailureDialog() {
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    cancelAndFinish(dialog, which);
                }).show();
    }

    public final void showSaveDialog(String filePath) {
        // Scans the file so it shows up in the device media library before the dialog offers to
        // open it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);
        new AlertDialog.Builder(this)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + FileUtils.stripPrefix(filePath))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    openSavedFileAndFinish(filePath, dialog, which);
                })
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    closeAfterDialog(dialog, which);
                })
                .show();

    }

    private void openSavedFileAndFinish(String filePath, DialogInterface dialog, int which) {
        // Passes the file name and the full path to the player, then closes this screen.
        PlayerLauncher.playUrl(this, new File(filePath).getName(), filePath);
        finish();
    }

    private void closeAfterDialog(DialogInterface dialog, int which) {
        finish();
    }

    private void cancelAndFinish(DialogInterface dialog, int which) {
        // Only the failure path sets RESULT_CANCELED; the save-dialog buttons finish without
        // setting a result.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The bounds are inclusive and use measured size, e.g. a view at (100, 200) measuring 50×30
     * accepts x 100–150 and y 200–230.
     */
    public boolean isPointInView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }
}
