/*
 * Lists JSON history records from JsonRecordStore and lets the user reverse the change recorded in
 * one of them. The records are fetched once in onCreate and then passed to initAdapter. A row is
 * filled in only when the file at the record's path still exists: name, size, Glide thumbnail and,
 * when it passes a pattern check, a formatted time. Tapping reverseBtn runs deleteFile on the IO
 * scheduler, which uses the record's type to pick one of three AppInitializer calls. On success,
 * removeItem clears the stored record, strips two keys from the in-memory JSON and rebinds that
 * row.
 */
package com.cyrovia.md5.app;

import app.AppInitializer;
import app.StringDecoder;
import app.cache.store.JsonRecordStore;
import app.util2.FileUtils;
import app.util2.UiUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.videoeditor.BaseActivity;
import com.szn.xmt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {
    public static final String keyName = StringDecoder.decode(new byte[]{}, new byte[]{});


    private RecyclerView recyclerView;
    private BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;

    /**
     * Formats the record's time in convert, which runs on the main thread during binding.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Emits the queried list once and then completes. bindToLifecycle ties the subscription to
        // this activity, and the list is handed to loadList, which builds the adapter.
        Observable.<List<JSONObject>>create(emitter -> {

            List<JSONObject> json = new JsonRecordStore().queryJsonList(1000);
            emitter.onNext(json);
            emitter.onComplete();

        }).compose(bindToLifecycle())
                .subscribe((f) -> loadList(f));
    }


    /**
     * Declared to throw Exception so that it fits the RxJava Consumer lambda in onCreate.
     */
    private void loadList(List<JSONObject> json) throws Exception {
        initAdapter(json);
    }


    private void initAdapter(List<JSONObject> filters) {

        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_history_list, filters) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {

                final String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                final File oldFile = new File(path);
                // The click listener is registered for every row, whether or not the file exists.
                helper.addOnClickListener(R.id.reverseBtn);
                // Name, size, thumbnail and time are set only when the file at the stored path is
                // still on disk.
                if (oldFile.exists()) {


                    final String mTime = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // The time string is used only if it matches a decoded pattern. It is then
                    // parsed as a Long of epoch milliseconds for the Date.
                    if (mTime.matches(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        helper.setText(R.id.timeTv, dateFormat.format(new Date(Long.valueOf(mTime))));
                    }


                    helper.setText(R.id.nameTv, oldFile.getName())
                            .setText(R.id.sizeTv, FileUtils.formatFileSize(oldFile.length()));
                    ImageView img = helper.getView(R.id.img);
                    RequestBuilder requestBuilder = Glide.with(mContext)
                            .load(oldFile)
                            .centerCrop();

                    requestBuilder.into(img);

                    final String aesPath = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (TextUtils.isEmpty(aesPath)) {
                        // In this adapter library, setGone(id, false) sets the view to GONE. The
                        // reverse button is therefore hidden when this key is empty or absent.
                        helper.setGone(R.id.reverseBtn, false);
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // reverseBtn is the only child view with a registered click, so this handles reverse taps.
        // It passes that row's JSON object and position.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            deleteFile(this.adapter.getItem(position), position);
        });

        // Shown in place of rows when the list is empty.
        adapter.setEmptyView(R.layout.layout_empty_list, recyclerView);
    }


    /**
     * 删除
     */
    private void removeItem(int id, int position) {
        final JsonRecordStore srcStore = new JsonRecordStore();
        // The in-memory JSON is changed only when the store reports that the record was cleared.
        final boolean b = srcStore.clearById(id);
        if (b) {
            JSONObject srcJson = adapter.getData().get(position);
            srcJson.remove(StringDecoder.decode(new byte[]{}, new byte[]{}));
            srcJson.remove(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // Rebinds just this row, so convert runs again on the JSON with the two keys removed.
            adapter.notifyItemChanged(position);
        }

    }


    private void deleteFile(final JSONObject item, int position) {

        Observable.<Boolean>create(emitter -> {
            try {
                // The type picks the AppInitializer call: 1 takes start and end values parsed as
                // Long, 2 takes an int and any other type takes a long.
                final int type = item.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));

                final String keyValue = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                final String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                final File file = new File(path);
                boolean delB = false;

                if (type == 1) {
                    String keyValueEnd = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // Long.valueOf throws NumberFormatException on non-numeric text. The catch
                    // below then skips onNext, so no toast is shown.
                    delB = AppInitializer.applyRangeRecord(file, Long.valueOf(keyValue), Long.valueOf(keyValueEnd));
                } else {

                    if (type == 2) {
                        int coreSize = Integer.valueOf(keyValue);
                        delB = AppInitializer.applyIntRecord(file, coreSize);
                    } else {
                        long keySize = Long.valueOf(keyValue);
                        delB = AppInitializer.applyLongRecord(file, keySize);
                    }
                }

                emitter.onNext(delB);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called even after an exception, so the stream still ends, just without a value.
            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(res -> {
                    // The toast picks one of two decoded messages from the result. Only a true
                    // result updates the row, using the record id read from the JSON.
                    UiUtils.showShortToast(res ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{}));
                    if (res) {
                        removeItem(item.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})), position);
                    }
                });
    }
}
