/*
 * Shows an image and lets the user tap it to choose a pixel coordinate, then returns x and y as
 * strings in the result intent. handleIntent reads the image path, initView binds the views, and
 * initListener attaches the touch and confirm handlers. initData loads the image twice with Glide:
 * once to display it, and once into a target that records the intrinsic size and computes the
 * scale and offsets of the fitted image. The touch handler shares those fields to convert view
 * positions into image pixels.
 */
package com.cyrovia.md5.app.videoeditor.one;

import app.StringDecoder;
import app.util2.UiUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.mvp.BasePresenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qunxun.baselib.base.BaseActivity;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;

import java.io.File;

public class SltPointActivity extends BaseMvpActivity {

    public String imagePath;

    public EditText xEt;
    public EditText yEt;
    public ImageView imageView;
    public TextView displayTv;

    /**
     * imageWidth and imageHeight stay 0 until the Glide callback runs, so any tap before that
     * clamps to (0, 0).
     */
    public int imageWidth;
    public int imageHeight;
    public float scale = 1.0f;
    public int offsetX, offsetY;

    @Override
    public void handleIntent(Intent intent) {
        imagePath = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    // maps the touch position on the view back to image pixel coordinates
    private boolean onTouchPoint(View v, MotionEvent event) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{})
                + event.getX() + StringDecoder.decode(new byte[]{}, new byte[]{}) + event.getY());
        // Undoes the fit: with scale 0.5 and offsetX 40, a touch at x=240 gives (240-40)/0.5 =
        // 400.
        int x = (int) ((event.getX() - offsetX) / scale);
        int y = (int) ((event.getY() - offsetY) / scale);
        // Clamps to the inclusive range [0, imageWidth], so a touch on the far edge yields
        // imageWidth itself; taps in the letterbox bands land on the nearest edge.
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x > imageWidth) x = imageWidth;
        if (y > imageHeight) y = imageHeight;
        xEt.setText(x + "");
        yEt.setText(y + "");
        // Returning false leaves the event unconsumed.
        return false;
    }

    /**
     * Returns the field text as-is, including any manual edits; ScaleBsDg parses it with
     * Integer.valueOf.
     */
    private void onSureClick(View v) {
        String xStr = xEt.getText().toString();
        String yStr = yEt.getText().toString();
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), xStr);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), yStr);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initData() {
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The first load only displays the image, and the second load below measures it.
        Glide.with(this).load(new File(imagePath)).into(imageView);
        Glide.with(this).load(new File(imagePath)).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                                        @Nullable Transition<? super Drawable> transition) {
                imageWidth = resource.getIntrinsicWidth();
                imageHeight = resource.getIntrinsicHeight();
                displayTv.setText(StringDecoder.decode(new byte[]{},
                        new byte[]{}) + imageWidth
                        + StringDecoder.decode(new byte[]{}, new byte[]{}) + imageHeight);
                // The view size is read when the load completes, and the fit math below depends on
                // the view already being laid out.
                int displayWidth = imageView.getWidth();
                int displayHeight = imageView.getHeight();
                // Compares the image-to-view ratios per axis. For example, a 1000x2000 image in a
                // 500x500 view gives 2 < 4, so the height limits: scale = 0.25, the shown width is
                // 250, and offsetX = (500-250)/2 = 125.
                if (imageWidth * 1.0f / displayWidth < imageHeight * 1.0f / displayHeight) {
                    // 屏幕高度 缩放到 图片高度
                    scale = displayHeight * 1.0f / imageHeight;
                    offsetY = 0;
                    offsetX = (int) ((displayWidth - imageWidth * 1.0f * displayHeight / imageHeight) / 2.0f);
                } else {
                    // When the width limits, the image is centered vertically. For example, a
                    // 2000x1000 image in a 500x500 view gives scale 0.25, a shown height of 125,
                    // and offsetY = 187.
                    scale = displayWidth * 1.0f / imageWidth;
                    offsetX = 0;
                    offsetY = (int) ((displayHeight - displayWidth * imageHeight * 1.0f / imageWidth) / 2.0f);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {}
        });
    }

    @Override
    public void initView() {
        xEt = findViewById(R.id.xEt);
        yEt = findViewById(R.id.yEt);
        imageView = findViewById(R.id.img);
        displayTv = findViewById(R.id.displayTv);
    }

    @Override
    public void initListener() {
        imageView.setOnTouchListener((v, event) -> onTouchPoint(v, event));
        this.findViewById(R.id.sureBtn).setOnClickListener(this::onSureClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_slt_point;
    }

    /**
     * This screen uses no presenter.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
