/*
 * Shows device images from MediaStore in a grid, where tapping a tile opens PreviewActivity and
 * tapping its check view toggles selection. initData runs loadImages inside an Observable disposed
 * at DESTROY; loadImages appends one JSONObject per row, holding id and path, to the images field.
 * The subscriber ignores the emitted list and builds the adapter over that same field. Selection
 * is tracked twice: the activity's handleSelect decides whether a toggle is accepted, and
 * selectedImages drives the checkmarks.
 */
package com.cyrovia.md5.app.select.ui.main;

import com.bumptech.glide.Glide;
import app.mvp.BasePresenter;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.PreviewActivity;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.zhihu.matisse.internal.ui.widget.CheckView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectImgFragment extends BaseFragment {


    public static final String ARG_SPAN_COUNT = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String ARG_EXTRA = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * The adapter and both click handlers index this list by position, so they must all see the
     * same instance.
     */
    public List<JSONObject> images = new ArrayList<>();
    /**
     * JSONObject does not override equals, so contains and remove on this list match by reference,
     * which works only with the exact objects held in images.
     */
    public List<JSONObject> selectedImages = new ArrayList<>();

    public RecyclerView recyclerView;

    /**
     * initView uses this value both as the grid column count and in the spacing decoration.
     */
    public int spanCount = 3;

    public static SelectImgFragment newInstance(int spanCount) {
        SelectImgFragment fragment = new SelectImgFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SPAN_COUNT, spanCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt(ARG_SPAN_COUNT);
        }
    }


    @Override
    public void initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        // The application context APP.context is used for the layout manager rather than the
        // activity.
        recyclerView.setLayoutManager(new GridLayoutManager(APP.context, spanCount, GridLayoutManager.VERTICAL, false));

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(spanCount, 8, true);
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void initData() {
        // The emitted list is the images field itself, so the consumer can ignore its argument and
        // let setupAdapter read the field.
        Observable.<List<JSONObject>>create(emitter -> loadImages(emitter)).compose(RxLifecycleUtils.fragmentEventTransformer(this, FragmentEvent.DESTROY)).subscribe(new Consumer<List<JSONObject>>() {
            @Override
            public void accept(List<JSONObject> jsonObjects) throws Exception {
                setupAdapter();
            }
        });
    }

    @Override
    public void initListener() {

    }

    private void loadImages(ObservableEmitter emitter) throws Exception {
        String[] projection = {};

        //Cursor是可以把数据库中的数据变成一个类似于存储空间一样的东西，可以抽象为这样的东西
        //query对应是sql select语句
        Cursor cursor = APP.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Each row becomes a JSONObject holding id and path under decoded keys. A JSONException on
        // one row is logged and only that row is skipped.
        while (cursor.moveToNext()) {
            JSONObject jsonObject = new JSONObject();

            long id = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String path = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));


            try {
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), id);
                jsonObject.put(StringDecoder.decode(new byte[]{}, new byte[]{}), path);
                images.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        // The emitted list is the images field itself, not a copy.
        emitter.onNext(images);
        emitter.onComplete();
    }


    /**
     * Returns the activity's handleSelect result, or false when the host is not a
     * SelectMediaActivity.
     */
    public final boolean handleSelect2(String filePath) {
        if (getActivity() instanceof SelectMediaActivity) {
            return ((SelectMediaActivity) getActivity()).handleSelect(filePath);
        }
        return false;
    }

    public final void setupAdapter() {

        BaseQuickAdapter adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_select_video, images) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {

                // Registering check_view as a child click routes taps on it to the child listener,
                // while taps elsewhere on the tile open the preview.
                helper.addOnClickListener(R.id.check_view);
                ImageView mediaThumbnail = helper.getView(R.id.media_thumbnail);
                String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Glide.with(getActivity()) ties the load to the activity lifecycle, and
                // centerCrop fills the thumbnail view by cropping.
                Glide.with(getActivity()).load(path).centerCrop().into(mediaThumbnail);

                CheckView mCheckView = helper.getView(R.id.check_view);

                mCheckView.setVisibility(View.VISIBLE);

                // The checkmark comes from the fragment's own selectedImages, not from the
                // activity's list.
                if (selectedImages.contains(item)) {
                    mCheckView.setChecked(true);
                } else {
                    mCheckView.setChecked(false);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((clickedAdapter, view, position) -> onImageClick(clickedAdapter, view, position));
        // The captured adapter is the same instance the callback receives, so either could be used
        // for the redraw.
        adapter.setOnItemChildClickListener((clickedAdapter, view, position) -> onImageSelect(adapter, clickedAdapter, view, position));
    }

    /**
     * The local list is toggled only when the activity accepts the change, which keeps the
     * checkmarks matching the activity's selection list.
     */
    private void onImageSelect(BaseQuickAdapter adapter, BaseQuickAdapter adapter1, View view, int position) {

        JSONObject item = images.get(position);
        String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        boolean status = handleSelect2(path);
        if (status) {
            if (selectedImages.contains(item)) {
                selectedImages.remove(item);
            } else {
                selectedImages.add(item);
            }
            adapter.notifyItemChanged(position);
        }

    }

    private void onImageClick(BaseQuickAdapter adapter, View view, int position) {

        // Opens PreviewActivity with the image path and a false flag under decoded extra keys.
        // Selection is not changed by this tap.
        JSONObject item = images.get(position);
        String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));

        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), path);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
