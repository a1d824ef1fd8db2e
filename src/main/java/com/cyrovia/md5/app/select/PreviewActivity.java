/*
 * Shows a full-screen preview of one media path: Glide loads it into an image view, and the play
 * control swaps that image for a VideoView playing the same path, with the control reappearing
 * when playback completes. A CheckView toggles the checked flag, which is mirrored into the apply
 * button's text colour, white when checked and grey otherwise. The back and apply buttons both
 * just close the screen.
 */
package com.cyrovia.md5.app.select;

import com.bumptech.glide.Glide;
import app.mvp.BasePresenter;
import app.StringDecoder;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;
import com.zhihu.matisse.internal.ui.widget.CheckView;

public class PreviewActivity extends BaseMvpActivity {

    public ImageView previewImage;

    public String videoPath;

    public VideoView videoView;

    public boolean showPlayIcon;

    public CheckView checkView;

    public boolean checked;

    public TextView applyButton;

    /**
     * Hides the still preview and the tapped play control, then plays videoPath in their place.
     */
    private void playVideo(View view) {
        previewImage.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        videoView.start();
        view.setVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Only the play control is restored and the VideoView stays visible, so a second tap starts
     * playback again inside it.
     */
    private void onVideoCompleted(MediaPlayer mp) {
        findViewById(R.id.playIv).setVisibility(View.VISIBLE);
    }

    private void onApplyClicked(View view) {
        finish();
    }

    /**
     * Flips the flag, then pushes it to both the CheckView and the button colour so the two stay
     * in step.
     */
    private void toggleChecked(View view) {
        checked = !checked;
        checkView.setChecked(checked);
        if (checked) {
            applyButton.setTextColor(Color.WHITE);
        } else {
            applyButton.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        videoPath = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // With no play-icon extra the control is shown (default true); with no checked extra the
        // item starts unchecked.
        showPlayIcon = intent.getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        checked = intent.getBooleanExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
    }

    @Override
    public void initData() {
        if (showPlayIcon) {
            findViewById(R.id.playIv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.playIv).setVisibility(View.GONE);
        }
        Glide.with(getApplicationContext())
                .load(videoPath)
                .into(previewImage);
    }

    @Override
    public void initView() {
        previewImage = findViewById(R.id.img);
        videoView = findViewById(R.id.videoView);
        checkView = findViewById(R.id.check_view);
        applyButton = findViewById(R.id.button_apply);
        // Relies on checked having already been read from the intent; only the unchecked case
        // recolours the button, so a checked item keeps the layout's own colour.
        checkView.setChecked(checked);
        if (!checked) {
            applyButton.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void initListener() {
        findViewById(R.id.playIv).setOnClickListener(this::playVideo);
        findViewById(R.id.backBtn).setOnClickListener(this::onBackClicked);
        videoView.setOnCompletionListener(this::onVideoCompleted);
        applyButton.setOnClickListener(this::onApplyClicked);
        checkView.setOnClickListener(this::toggleChecked);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
