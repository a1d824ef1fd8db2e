/*
 * Collects images and animation choices and then starts RecordPicActivity with them. The Matisse
 * picker (request 123) appends paths to imagePaths, and the grid adapter is built from that list.
 * SelectAnimActivity sets the global animation index (request 200). Tapping a grid cell opens
 * SelectAnimActivity for one image (request 201), and that result is stored in imageAnimMap under
 * the image's path. The two timing fields and the image count drive updateTotalTime, which runs on
 * each text change and after each pick. go() sends the paths, the map, the audio flag and any
 * valid timing values.
 */
package com.cyrovia.md5.record;

import app.StringDecoder;
import app.util2.UiUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.engine.impl.GlideEngine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordPicSetActivity extends BaseActivity implements TextWatcher {
    public RecyclerView recyclerView;
    /**
     * Only grows: each picker result is appended, so choosing the same image again adds a
     * duplicate entry.
     */
    public ArrayList<String> imagePaths = new ArrayList();
    public GridImgAdapter imgAdapter;
    public EditText animDurationEdit;
    public EditText animDisplayEdit;
    public TextView totalTimeView;
    public CheckBox recordAudioCheck;
    /**
     * Set only by the request-200 result. It starts at 0 until an animation is chosen.
     */
    public int animIndex = 0;
    /**
     * Keys are image paths from the request-201 results. go() also adds one entry under a decoded
     * key that holds the global index minus one.
     */
    public HashMap<String, Integer> imageAnimMap = new HashMap<>();

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for either timing field, because onCreate registers this activity as the watcher
        // on both.
        updateTotalTime();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void updateTotalTime() {
        int animDuration;
        int animDisplay;
        try {
            // Both fields must parse for any update to happen. A half-typed value leaves the
            // previous text on screen.
            animDuration = Integer.valueOf(this.animDurationEdit.getText().toString().trim()).intValue();
            animDisplay = Integer.valueOf(this.animDisplayEdit.getText().toString().trim()).intValue();
        } catch (NumberFormatException e) {
            // A field is empty or not a number while it is being edited
            return;
        }
        int picCount = this.imagePaths.size();
        // Example: 4 images, 500 and 2000 give 4 * 2500 = 10000 ms, shown as 10.0 seconds.
        int totalTime = picCount * (animDuration + animDisplay);
        float totalTimeSec = ((float) totalTime) / 1000.0f;
        // The decoded format receives the count, the raw text of both fields and the seconds
        // value, in that order.
        this.totalTimeView.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.valueOf(picCount), this.animDurationEdit.getText(), this.animDisplayEdit.getText(), Float.valueOf(totalTimeSec)));
    }

    public void go(View view) {
        // With no images, only a toast is shown and nothing is launched or logged.
        if (this.imagePaths.size() == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        String animDuration = this.animDurationEdit.getText().toString().trim();
        String animDisplay = this.animDisplayEdit.getText().toString().trim();
        Intent intent = new Intent(this, RecordPicActivity.class);
        // The global choice travels inside the same map as the per-image entries, stored as
        // animIndex minus one.
        this.imageAnimMap.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.valueOf(this.animIndex - 1));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.imagePaths);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.imageAnimMap);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.recordAudioCheck.isChecked());
        // A timing extra is added only when its text is non-empty and matches the decoded pattern.
        // Otherwise the receiver gets no value for it.
        if (!(TextUtils.isEmpty(animDuration) || !animDuration.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.valueOf(animDuration));
        }
        if (!(TextUtils.isEmpty(animDisplay) || !animDisplay.matches(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.valueOf(animDisplay));
        }
        UiUtils.startIntent(this, view, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes match those passed by selectImg (123), selectAnim (200) and the grid click
        // listener (201). Cancelled results change nothing.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            List<String> result = Matisse.obtainPathResult(data);
            if (result != null) {
                // New picks are added after existing ones, and the total time is recomputed for
                // the new count.
                this.imagePaths.addAll(result);
                this.imgAdapter.notifyDataSetChanged();
                updateTotalTime();
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            this.animIndex = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            int animIndex2 = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
            // The returned position indexes imagePaths, so the chosen animation is filed under
            // that image's path. Equal paths share one map entry.
            this.imageAnimMap.put(this.imagePaths.get(data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0)), Integer.valueOf(animIndex2));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_record_pic_set);
        this.animDurationEdit = findViewById(R.id.animDurationEt);
        this.animDisplayEdit = findViewById(R.id.animDisplayEt);
        this.animDurationEdit.addTextChangedListener(this);
        this.animDisplayEdit.addTextChangedListener(this);
        this.totalTimeView = findViewById(R.id.totalTimeTv);
        this.recyclerView = findViewById(R.id.recyclerView);
        // Three-column grid. The decoration gets the same span count and a spacing of 16.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 16, false));
        this.imgAdapter = new GridImgAdapter(R.layout.item_grid_img, this.imagePaths);
        this.recyclerView.setAdapter(this.imgAdapter);
        this.imgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(RecordPicSetActivity.this, SelectAnimActivity.class);
                // Sends the global index minus one, matching how go() stores it, together with the
                // tapped position and path. All of these come back with the 201 result.
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), RecordPicSetActivity.this.animIndex - 1);
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), position);
                intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), (String) RecordPicSetActivity.this.imagePaths.get(position));
                UiUtils.startActivityWithCode(RecordPicSetActivity.this, view, intent, 201);
            }
        });
        this.recordAudioCheck = findViewById(R.id.isRecordAudioCb);
    }

    public void selectAnim(View view) {
        Intent intent = new Intent(this, SelectAnimActivity.class);
        // Unlike the grid click, this passes animIndex unchanged.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), this.animIndex);
        UiUtils.startActivityWithCode(this, view, intent, 200);
    }

    public void selectImg(View view) {
        // Images only, with selection order numbers, no camera capture and up to 999 picks. The
        // result returns to onActivityResult as request 123.
        Matisse.from(this).choose(MimeType.ofImage(), false).countable(true).capture(false).maxSelectable(999).restrictOrientation(1).thumbnailScale(0.85f).imageEngine(new GlideEngine()).forResult(123);
    }
}
