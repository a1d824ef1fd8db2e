/*
 * Collects images for a picture recording and hands them to RecordPicActivity. Images chosen in
 * the Matisse picker are appended to imagePaths, and the 3-column grid adapter displays that list
 * directly. A grid tap or the selectAnim button opens SelectAnimActivity. Request code 200 routes
 * its answer to the shared animIndex, and request code 201 routes it to a per-path entry in
 * animByPath. go then packs the paths, the map, the audio checkbox state and a fixed 0 into the
 * launch intent.
 */
package com.cyrovia.md5.record;

import app.StringDecoder;
import app.util2.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrovia.md5.adapter.GridImgAdapter;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Record4Activity extends BaseActivity {


    public GridImgAdapter imgAdapter;
    public RecyclerView recyclerView;
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Shared animation choice returned by request 200. It starts at 0, so any value sent as
     * animIndex - 1 is -1 until a choice comes back.
     */
    public int animIndex = 0;
    public CheckBox recordAudioCheck;
    /**
     * Maps an image path to its chosen animation. Duplicate paths in imagePaths share one entry,
     * and go adds one further entry under a key that is not a path.
     */
    public HashMap<String, Integer> animByPath = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_record4);

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 16, false));
        // The adapter is given the imagePaths list itself, so later additions only need
        // notifyDataSetChanged to show up in the grid.
        imgAdapter = new GridImgAdapter(R.layout.item_grid_img, imagePaths);
        recyclerView.setAdapter(imgAdapter);
        imgAdapter.setOnItemClickListener((adapter, view, position) -> onImageItemClick(adapter, view, position));

        recordAudioCheck = findViewById(R.id.isRecordAudioCb);
    }

    private void onImageItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(this, SelectAnimActivity.class);
        // The per-image screen is seeded with animIndex - 1, while selectAnim passes animIndex
        // unchanged. With the default 0 this sends -1.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), animIndex - 1);
        // The position is sent so the 201 result can name which entry of imagePaths to update.
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), position);

        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), imagePaths.get(position));
        // 201: animation chosen for a single image
        UiUtils.startActivityWithCode(this, view, intent, 201);
    }


    /**
     * Opens the multi-select image picker with counted selection, no camera capture and up to 999
     * images. Results arrive under request code 123.
     */
    public void selectImg(View view) {
        // 123: image picker result
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(false)
                .maxSelectable(999)
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(123);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            List<String> ret = Matisse.obtainPathResult(data);
            if (ret != null) {
                // New picks are appended, so repeated selections accumulate and may repeat a path.
                imagePaths.addAll(ret);
                imgAdapter.notifyDataSetChanged();


            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            animIndex = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);


        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            int resultAnim = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
            // The returned index must lie within imagePaths, since get throws otherwise. The list
            // only grows, so a position that was valid at launch stays valid.
            int index = data.getIntExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
            String path = imagePaths.get(index);
            animByPath.put(path, resultAnim);
        }
    }


    public void go(View view) {

        // Nothing can be recorded without images, so a toast is shown and neither the analytics
        // event nor the launch happens.
        if (imagePaths.size() == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
            return;
        }

        MobclickAgent.onEvent(getApplicationContext(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        Intent intent = new Intent(this, RecordPicActivity.class);
        // The global preset travels inside animByPath, offset by -1 like the per-image request.
        animByPath.put(StringDecoder.decode(new byte[]{}, new byte[]{}), animIndex - 1);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), imagePaths);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), animByPath);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), recordAudioCheck.isChecked());
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        UiUtils.startIntent(this, view, intent);

    }


    public void selectAnim(View view) {
        Intent intent = new Intent(this, SelectAnimActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), animIndex);
        // 200: animation preset for all images
        UiUtils.startActivityWithCode(this, view, intent, 200);
    }
}
