/*
 * Lists the device's audio files from MediaStore and returns the one the user taps to the calling
 * activity. The list can be filtered by a keyword taken from the launching intent. initView runs
 * loadAudioFiles through an Observable bound to the activity lifecycle, and the emitted list of
 * JSONObjects is handed to setupAdapter. A tap looks up the matching media Item by id through
 * MediaItemLoader and stores it in the static selectItem. The activity then finishes with
 * RESULT_OK and the file's Uri as the intent data.
 */
package com.cyrovia.md5.app;

import app.media.core.content.MediaItemLoader;
import app.StringDecoder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseActivity;
import com.szn.xmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.item.Item;
import org.json.JSONObject;

public class AudioListActivity extends BaseActivity {

    public RecyclerView recyclerView;

    /**
     * Static so the caller can read the picked Item after this activity finishes. It is reset in
     * initView and stays null if no loaded Item has a matching id.
     */
    public static Item selectItem;
    /**
     * When null or empty, loadAudioFiles applies no path filter.
     */
    public String keyword;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;

    @Override
    public void handleIntent(Intent intent) {
        keyword = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public void initView() {
        // Clears any selection left over from an earlier launch before new rows are loaded.
        selectItem = null;
        Observable.create(this::loadAudioFiles)
                .compose(this.bindToLifecycle())
                .subscribe(this::onAudioLoaded);
    }

    private void onAudioLoaded(List<JSONObject> objects) throws Exception {
        setupAdapter(objects);
    }

    /**
     * Builds one JSONObject per MediaStore row with id, path, title, duration and size, each
     * stored under a decoded key. The whole list is emitted at once.
     */
    private void loadAudioFiles(ObservableEmitter<List<JSONObject>> emitter) throws Exception {
        // 1. 查询 MediaStore
        List<JSONObject> list = new ArrayList<>();
        // Passing null for projection, selection, sort order and arguments requests every column
        // of every external audio row, in the provider's default order.
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject();
                String path = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
                if (!TextUtils.isEmpty(keyword)) {
                    // String.matches needs the whole path to match the decoded prefix plus keyword
                    // as a regular expression. Any regex characters in the keyword therefore
                    // change what matches.
                    if (!path.matches(StringDecoder.decode(new byte[]{}, new byte[]{}) + keyword)) {
                        continue;
                    }
                }
                // The id is read as an int and stored as a string, so onItemClick can compare it
                // with Item.getId().
                String id = String.valueOf(cursor.getInt(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{}))));
                String title = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
                String duration = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
                String size = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));

                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), path);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), duration);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), size);

                list.add(jsonObject);
            }
        }

        // Emits exactly once. If the cursor is null, the list is empty and the adapter shows no
        // rows.
        emitter.onNext(list);
        emitter.onComplete();
    }

    @Override
    public void initData() {
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Passing a null theme to getDrawable resolves the divider without theme attributes.
        divider.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(divider);

    }

    public final void setupAdapter(List<JSONObject> list) {
        // Each row uses the platform's single-line layout, so only android.R.id.text1 is filled.
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(android.R.layout.simple_list_item_1, list) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                try {
                    String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // Shows the part after the last decoded separator. If the separator is absent,
                    // lastIndexOf gives -1, and substring(0) shows the whole path.
                    helper.setText(android.R.id.text1, path.substring(path.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{})) + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If extracting the name throws, the row falls back to another field of the
                    // same object.
                    helper.setText(android.R.id.text1, item.optString(StringDecoder.decode(new byte[]{}, new byte[]{})));
                }
            }
        };
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            onItemClick(adapter1, view, position);
        });
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        JSONObject data = (JSONObject) adapter.getItem(position);
        String path = data.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));

        try {
            MediaItemLoader queryHandler = new MediaItemLoader(this);
            // Loads every Item and scans them in order for the first one whose id equals this
            // row's id.
            List<Item> list = queryHandler.loadItems();
            for (Item item : list) {
                if (item.getId().equals(data.optString(StringDecoder.decode(new byte[]{}, new byte[]{})))) {
                    selectItem = item;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(Activity.RESULT_OK, getIntent().setData(Uri.fromFile(new File(path))));
        finish();
    }
}
