/*
 * Builds a video from several picked images. Each image is first normalised into a temporary cache
 * folder, then the folder is encoded at a frame rate derived from the image count and the duration
 * the user types. onCreate immediately triggers the picker. Its result fills imagePaths, sets the
 * duration field to the image count and shows the thumbnails. The handle button then validates the
 * duration and runs buildVideo inside an Observable. Intermediate progress bundles update the
 * loading dialog, and the final bundle opens EditorResultActivity.
 */
package com.cyrovia.md5.app.videoeditor;

import app.ffmpeg.runner.CommandRunner;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.media.ffmpeg.ProgressHandler;
import app.util2.CommonUtils;
import app.util.DisplayUtils;
import app.util2.FileUtils;
import app.util2.ImageFileUtil;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.util.SpacesItemDecoration;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NImg2VideoActivity extends BaseActivity {

  public static final String defaultTag = StringDecoder.decode(new byte[]{}, new byte[]{});

  public List<String> imagePaths = new ArrayList<>();

  public TextView countText;
  public EditText durationInput;
  public RecyclerView gridView;
  public View handleButton;
  /**
   * Output frame size, portrait by default; adjustOrientation may swap it before each build.
   */
  public int targetWidth = 720;
  public int targetHeight = 1280;
  public String outputPath = "";

  @Override
  public void onActivityResult(int requestCode,  int resultCode,  Intent data) {
    super.onActivityResult(requestCode,resultCode,data);
    if(requestCode == 123 && resultCode == RESULT_OK){
      List<String> selectedPaths = SelectMediaActivity.obtainList(data);
      imagePaths.clear();
      imagePaths.addAll(selectedPaths);
      // Defaults the duration to one second per image, for example 8 images gives 8.
      durationInput.setText(imagePaths.size() + "");
      countText.setText(imagePaths.size() + StringDecoder.decode(new byte[]{}, new byte[]{}));
      showImageGrid();
    } else {
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nimg2video);

    initViews();
    // Simulates a tap on the reselect control so the image picker opens as soon as the screen is
    // created.
    findViewById(R.id.reSelectTv).performClick();
    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
  }

  /**
   * Empty hook; buildVideo calls it with the output path and result bundle just before emitting
   * them.
   */
  public void onOutputReady(String outputPath, Bundle initialBasicParams) { }

  private void onHandleClick(View view) {
    // Remembers the tapped view so openResultActivity can start the result screen from it.
    handleButton = view;
    handleAction();
  }

  private void onReselectClick(View view) {
    SelectMediaActivity.selectMultiImg(this,123,99);
  }

  public void openResultActivity(Bundle bundle) {
    Intent resultIntent = new Intent(this,EditorResultActivity.class);

    resultIntent.putExtras(bundle);

    UiUtils.startIntent(this, handleButton, resultIntent);
  }

  /**
   * The first image sets the initial orientation: wider than tall gives 1280x720. The remaining
   * images are then counted, and a square image counts as portrait. If they are mostly portrait,
   * the size is swapped back to 720x1280, but a majority of landscape images never turns a
   * portrait first image into landscape. For example, a landscape first image followed by three
   * portrait images and one landscape image ends at 720x1280.
   */
  public final void adjustOrientation(List<String> imagePaths) {
    int portraitCount = 0;
    int landscapeCount = 0;
    targetWidth = 720;
    targetHeight = 1280;
    for (int i = 0; i < imagePaths.size(); i++) {
      int[] imageSize = CommonUtils.getImageSize(imagePaths.get(i));
      if(i == 0) {
        if(imageSize[0] > imageSize[1]) {
          int t = targetWidth;
          targetWidth = targetHeight;
          targetHeight = t;
        }
      } else {
        if(imageSize[0] > imageSize[1]) {
          landscapeCount ++;
        }else {
          portraitCount ++;
        }
      }
    }
    if(portraitCount > landscapeCount && targetWidth > targetHeight) {
      int t = targetWidth;
      targetWidth = targetHeight;
      targetHeight = t;
    }
  }

  public final void showImageGrid() {
    if(imagePaths == null || imagePaths.size() == 0) {
      UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
      return;
    }
    gridView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
    gridView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(this,3)));
    GridImgAdapter adapter = new GridImgAdapter(R.layout.item_grid_img, imagePaths);
    gridView.setAdapter(adapter);
    gridView.setVisibility(View.VISIBLE);
    findViewById(R.id.ll1).setVisibility(View.VISIBLE);
    // Thumbnails are shown, so converting is now allowed.
    findViewById(R.id.handleBtn).setEnabled(true);
  }

  public final void initViews() {
    countText = findViewById(R.id.countTv);
    durationInput = findViewById(R.id.durationEt);
    gridView = findViewById(R.id.grid);
    findViewById(R.id.handleBtn).setOnClickListener(this::onHandleClick);
    findViewById(R.id.reSelectTv).setOnClickListener(this::onReselectClick);

  }

  public void handleAction() {
    if(imagePaths == null || imagePaths.size() == 0){
      UiUtils.showToast(APP.context,StringDecoder.decode(new byte[]{}, new byte[]{}));
      return;
    }
    String durationStr = durationInput.getText().toString().trim();
    // Input that does not parse, or a value of zero or less, only shows a toast.
    float duration = 0;

    try{
      duration = Float.valueOf(durationStr);
      if(duration <= 0 ) {
        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return;
      }
    }catch (Exception e){
      e.printStackTrace();
      UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
      return;
    }
    float finalDuration = duration;

    Observable.<Bundle>create(emitter ->
        buildVideo(finalDuration,emitter))
        .compose(RxLifecycleUtils.activityEventTransformer(this, ActivityEvent.DESTROY))
        .doOnSubscribe(this::showProgress)
        .doFinally(() -> LoadingDialog.dismissDialog())
        .subscribe(new BaseObserver<Bundle>(null) {
                @Override
                public void onSuccess(Bundle videoParams) {
                  if(videoParams != null){
                    String picPath = videoParams.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // Only the final bundle carries this path; bundles without it are progress
                    // updates, and their frame number is written into the loading dialog.
                    if(picPath != null){
                      openResultActivity(videoParams);
                    }else{
                      ProgressDialog pDialog = LoadingDialog.getProgressDialog();
                      int frameEnd = videoParams.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                      if(pDialog != null)
                        pDialog.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + frameEnd + StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                  }else{
                    UiUtils.showToast(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
                  }
                }
              });
  }

  private void buildVideo(float duration,ObservableEmitter<Bundle> emitter) throws Exception {
    // Temporary frame folder in the external cache; the finally block deletes it even when
    // encoding throws.
    File videoDir = new File(getExternalCacheDir(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    if(!videoDir.exists()){
      videoDir.mkdirs();
    }
    Bundle videoParams = new Bundle();
    DecimalFormat nf = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));

    try{
      adjustOrientation(imagePaths);

      for (int i=0;i<imagePaths.size();i++){ //compress
        String orgPath = imagePaths.get(i);
        // Each frame file is named from its 1-based position, so the encoder reads the frames in
        // selection order.
        File target = new File(videoDir, nf.format(i+1)+StringDecoder.decode(new byte[]{}, new byte[]{}));
        int[] size = CommonUtils.getImageSize(orgPath);
        int scaleTimes = 1;
        // Only images larger than the target in both dimensions are resized. For a 720x1280 target
        // and a 3000x4000 image, j=3 still fits (2160x3840) but j=4 needs 5120 in height, so
        // scaleTimes becomes 3. The image is then scaled to 2160x3840 with separate x and y
        // factors, and cropBitmap is given the 720x1280 target size. Any other image is copied
        // unchanged.
        if(size[0] > targetWidth && size[1] > targetHeight) {
          // largest whole multiple of the target size that still fits in the image
          for (int j = 2; j < 10; j++) {
            if((targetWidth * j  > size[0]) || (targetHeight * j > size[1]))
              break;
            else
              scaleTimes = j;
          }
          Bitmap bitmap = ImageFileUtil.decodeBitmap(orgPath);
          Bitmap bitmap1 = ImageFileUtil.scaleBitmap(bitmap,(targetWidth * scaleTimes) * 1.0f / bitmap.getWidth(),
              (targetHeight * scaleTimes) * 1.0f / bitmap.getHeight());
          Bitmap bitmap2 = ImageFileUtil.cropBitmap(bitmap1, targetWidth,targetHeight);
          ImageFileUtil.saveBitmap(target.getAbsolutePath(),bitmap2);
          bitmap2.recycle();
        }else {
          FileUtils.copyFile(new File(orgPath), target);
        }
      }

      String tmpPath = videoDir.getPath();
      // Images per second, for example 10 images over 5 seconds gives 2.
      float rate = imagePaths.size() / duration;

      // Progress is measured against the requested duration in milliseconds, not against any input
      // file.
      ProgressHandler.observeProgress(emitter,videoParams,(long)(duration * 1000));

      outputPath = PathUtils.newOutputPath();

      int resultCode =  CommandRunner.execute(MediaCommandBuilder.buildTempoFilterWithIndex(tmpPath, outputPath, rate, 960*960));

      videoParams.putInt(StringDecoder.decode(new byte[]{}, new byte[]{}),resultCode);
      // Stores the first image path, which handleAction's subscriber uses to tell the final bundle
      // from progress updates.
      videoParams.putString(StringDecoder.decode(new byte[]{}, new byte[]{}),imagePaths.get(0));
      videoParams.putString(StringDecoder.decode(new byte[]{}, new byte[]{}),outputPath);

      onOutputReady(outputPath, videoParams);

      emitter.onNext(videoParams);
      emitter.onComplete();
    } finally {
      PathUtils.deleteRecursively(videoDir);
    }
  }

  private void showProgress(Disposable baseLogObserver) throws Exception {
    // Runs on subscribe and shows the loading dialog that the subscriber later updates with
    // progress.
    LoadingDialog.showLoadingWithMessage(NImg2VideoActivity.this,StringDecoder.decode(new byte[]{}, new byte[]{}));
  }
}
