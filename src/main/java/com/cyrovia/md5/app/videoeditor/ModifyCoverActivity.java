/*
 * Lets the user pick a video, shows its path, size, a system thumbnail and a frame taken at a
 * typed position in seconds, then replaces the video's cover with that frame or with a picked
 * image. initView opens the video picker at once, and its result (request 102) runs updatePathInfo
 * and extractFrameAtPosition on Rx streams bound to the activity lifecycle. extractFrame fills the
 * shared fields videoWidth, videoHeight and durationMs on its first successful read and stores the
 * frame in coverBitmap. A picked image (request 101) can overwrite coverBitmap. onHandleClick
 * writes coverBitmap to a cache file and runs an ffmpeg command through CommandRunner, and the
 * output file then becomes filePath.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.FileUtils;
import app.util2.ImageFileUtil;
import app.util2.UiUtils;
import app.files.PlayerLauncher;
import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;
import app.mvp.BasePresenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.File;
import java.math.BigDecimal;

public class ModifyCoverActivity extends BaseMvpActivity {

    /**
     * Set by handleIntent from a serializable intent extra; initView reads its mHintId for the
     * title, so it must be non-null by then.
     */
    public DemoInfo demoInfo;

    public ImageView thumbView;
    public TextView coverText;
    public ImageView coverView;
    /**
     * The candidate cover: the last frame returned by extractFrame, or an image picked through
     * request 101; onHandleClick will not save while it is null.
     */
    public Bitmap coverBitmap;
    /**
     * Displayed size after rotation, filled by extractFrame; both stay 0 until the first
     * successful metadata read and are also used as the Glide override size for a picked image.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Duration in milliseconds; a value of 0 or less makes extractFrame read the metadata and
     * makes showFrame skip the resolution and duration labels.
     */
    public long durationMs;
    public TextView pathText;
    /**
     * Path of the video being edited; set from the picker result and replaced by the ffmpeg output
     * path after a successful save.
     */
    public String filePath;
    public TextView sizeText;
    public EditText posEdit;
    public TextView resolutionText;
    public TextView durationText;

    @Override
    public void handleIntent(Intent intent) {
        demoInfo = (DemoInfo) getIntent().getSerializableExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        initTitle(getString(demoInfo.mHintId));
        // The picker starts before the views are looked up, but its result arrives later through
        // onActivityResult, when these fields are already set.
        selectFile();
        coverView = findViewById(R.id.coverIv);
        thumbView = findViewById(R.id.thumbIv);
        coverText = findViewById(R.id.coverTv);
        pathText = findViewById(R.id.pathTv);
        sizeText = findViewById(R.id.sizeTv);
        posEdit = findViewById(R.id.posEt);
        resolutionText = findViewById(R.id.resolutionTv);
        durationText = findViewById(R.id.durationTv);
    }

    @Override
    public void initListener() {
        findViewById(R.id.playBtn).setOnClickListener(this::onPlayClick);
        findViewById(R.id.getFrameBtn).setOnClickListener(this::onGetFrameClick);
        findViewById(R.id.handleBtn).setOnClickListener(this::onHandleClick);
        findViewById(R.id.sltImgTv).setOnClickListener(this::onSelectImageClick);
        posEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the typed seconds with the duration in seconds, e.g. 12.5 typed for a
                // 10000 ms video gives 12.5 > 10.0, so the frame button is disabled. While
                // durationMs is still 0, any positive value disables it. Text that is not a
                // number, such as a lone ".", makes Double.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(s) && Double.valueOf(s.toString()) > durationMs / 1000f) {
                    findViewById(R.id.getFrameBtn).setEnabled(false);
                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else {
                    findViewById(R.id.getFrameBtn).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        coverView.setOnClickListener(this::onCoverClick);
        thumbView.setOnClickListener(this::onThumbClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_cover;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 is the video picker from selectFile and 101 is the image picker from
        // onSelectImageClick; any other result, including a cancelled pick, closes the activity.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            filePath = SelectMediaActivity.obtainRs(data);
            updatePathInfo();
            extractFrameAtPosition();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            String path = SelectMediaActivity.obtainRs(data);
            // The picked image is decoded at the video's size so it can stand in for a frame; it
            // replaces coverBitmap and appears in the frame view.
            Glide.with(this).asBitmap().load(path).override(videoWidth, videoHeight).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    coverBitmap = resource;
                    thumbView.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } else
            finish();
    }

    public final void extractFrameAtPosition() {
        String _time = posEdit.getText().toString();
        // The typed position is read once here; the map calls extractFrame, and any error,
        // including the exception thrown when no frame is obtained, becomes a long toast.
        Observable.just(_time)
                .map(it -> extractFrame(_time, it))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(this::showFrame,
                        ee -> UiUtils.showLongToast(ee.getMessage()));
    }

    public final void updatePathInfo() {
        pathText.setText(filePath);
        // File.length returns 0 for a missing file, so the label then shows a formatted zero.
        String size = FileUtils.formatFileSize(new File(filePath).length());
        sizeText.setText(size);
        //生成封面
        Observable.just(filePath)
                .map(it -> createThumbnail(it))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(new BaseObserver<Bitmap>(null) {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null)
                            coverView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the thumbnail cannot be made; in RxJava 2 a null returned
                        // from map also ends here. The cover view is hidden and a note is appended
                        // to its label.
                        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        coverText.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        coverView.setVisibility(View.GONE);
                    }
                });
    }

    private Bitmap createThumbnail(String filePath2) throws Exception {
        // Reads the field filePath instead of the argument; from updatePathInfo both hold the same
        // path.
        return createVideoThumb(filePath);
    }

    private Bitmap extractFrame(String time, String filePath2) throws Exception {
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        try {
            mRetriever.setDataSource(filePath);
            long us = -1;
            // A time that passes the pattern check is converted to microseconds, e.g. "2.5" gives
            // 2.5 * 1000 * 1000 = 2500000; otherwise us stays -1, and a negative time lets the
            // retriever return any representative frame.
            if (!TextUtils.isEmpty(time) && time.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                us = (long) (Float.valueOf(time) * 1000 * 1000);
            }
            // Metadata is read only while no duration is known yet
            if (durationMs <= 0) {
                String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String videoWidthStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String videoHeightStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String rotationStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                try {
                    int rotation = Integer.valueOf(rotationStr);
                    // For 90 or 270 degrees the stored width and height are swapped so the fields
                    // hold the displayed size, e.g. a 1920x1080 stream rotated 90 gives 1080x1920.
                    // A missing or non-numeric value is only logged and leaves the fields
                    // unchanged.
                    if (rotation == 90 || rotation == 270) {
                        //flip width/height
                        videoWidth = Integer.valueOf(videoHeightStr);
                        videoHeight = Integer.valueOf(videoWidthStr);
                    } else {
                        videoWidth = Integer.valueOf(videoWidthStr);
                        videoHeight = Integer.valueOf(videoHeightStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is outside the inner try, so a missing duration makes Long.valueOf throw
                // NumberFormatException, which the IllegalArgumentException handler logs.
                durationMs = Long.valueOf(duration);
            }
            // getFrameAtTime may return null; that null also clears coverBitmap, so onHandleClick
            // then refuses to save.
            coverBitmap = mRetriever.getFrameAtTime(us);
            return coverBitmap;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            // The retriever is released on every path, including the successful return.
            try {
                mRetriever.release();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only after a caught runtime exception; the caller's stream turns it into an
        // error toast.
        throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void showFrame(Bitmap bitmap) throws Exception {
        if (bitmap != null)
            thumbView.setImageBitmap(bitmap);
        if (durationMs > 0) {
            resolutionText.setText(videoWidth + StringDecoder.decode(new byte[]{}, new byte[]{}) + videoHeight);
            // The duration is shown in seconds truncated to two decimals, e.g. 12345 ms gives
            // 12.345, shown as 12.34.
            durationText.setText(new BigDecimal(durationMs / 1000f).setScale(2, BigDecimal.ROUND_DOWN) + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public final Bitmap createVideoThumb(String rec) {
        String _path = rec;
        try {
            // FULL_SCREEN_KIND asks for the larger thumbnail; any exception is logged and returned
            // as null.
            return ThumbnailUtils.createVideoThumbnail(_path,
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void selectFile() {
        SelectMediaActivity.selectVideo(this, 102);
    }

    private void onPlayClick(View view) {
        PlayerLauncher.playUrl(this, StringDecoder.decode(new byte[]{}, new byte[]{}), filePath);
    }

    private void onGetFrameClick(View view) {
        extractFrameAtPosition();
    }

    private void onSelectImageClick(View view) {
        SelectMediaActivity.selectImg(this, 101);
    }

    private void onCoverClick(View view) {
        showImagePreview((ImageView) view);
    }

    public final void showImagePreview(ImageView view) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_single_img, null);
        ((ImageView) layout.findViewById(R.id.imgIv)).setImageDrawable(view.getDrawable());
        bottomSheetDialog.setContentView(layout);
        bottomSheetDialog.show();
    }

    private void onThumbClick(View view) {
        showImagePreview((ImageView) view);
    }

    public final void onHandleClick(View view) {
        if (coverBitmap == null) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        // saveCoverFrame is the stream source, and the subscription is disposed when the activity
        // is destroyed. On success filePath already holds the output path, which is scanned so
        // that media apps list it before the activity closes.
        Observable.create(this::saveCoverFrame)
                .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (aBoolean) {
                            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);
                            finish();
                        } else
                            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                });
    }

    private void saveCoverFrame(ObservableEmitter<Boolean> emitter) throws Exception {
        // The file name is fixed, so each save overwrites the previous temporary image in the
        // external cache.
        File tempImgFile = new File(getExternalCacheDir(), StringDecoder.decode(new byte[]{}, new byte[]{}));

        try {
            boolean isSaved = ImageFileUtil.saveBitmap(tempImgFile.getPath(), coverBitmap);
            if (!isSaved) {
                emitter.onNext(false);
            } else {
                String _filePath = PathUtils.newOutputPath();
                String[] ffmpegCommand = MediaCommandBuilder.buildFilterChainCommand(filePath,
                        tempImgFile.getPath(), _filePath);

                // Only a zero exit code deletes the temporary image and moves filePath to the
                // output; on failure the temporary file stays in the cache.
                int rc = CommandRunner.execute(ffmpegCommand);
                if (rc == 0) {
                    //删除临时封面文件
                    tempImgFile.delete();
                    filePath = _filePath;
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions inside the try are emitted as false rather than as errors, so onSuccess
            // receives them and shows the failure toast.
            emitter.onNext(false);
        }
        emitter.onComplete();
    }
}
