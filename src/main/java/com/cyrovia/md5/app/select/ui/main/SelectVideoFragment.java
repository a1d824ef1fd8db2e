/*
 * Shows the device's videos from MediaStore in a three-column grid, lets the user mark them, and
 * opens a preview when a cell is tapped. initData clears the album list and subscribes to an
 * Observable whose body, loadVideos, fills the shared videos list, derives thumbnail paths and
 * groups videos into album entries. The adapter is built over that same list in initView, so
 * onLoadSuccess only has to call notifyDataSetChanged; the adapter must therefore exist before the
 * load emits. Each mark is first approved by the host SelectMediaActivity, and an EventBus
 * PathHolder event narrows the grid to one album.
 */
package com.cyrovia.md5.app.select.ui.main;

import app.mvp.BasePresenter;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.core.base.feature.misc.model.PathHolder;
import app.util2.UiUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SelectVideoFragment extends BaseFragment {
    /**
     * Value comes from StringDecoder at class load; nothing in this class reads it.
     */
    public static final String TAG_KEY = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Bundle key shared by newInstance, which writes the index, and onCreate, which reads it back.
     */
    public static final String ARG_INDEX = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Static, so every instance of this fragment shares one list; initData clears it before each
     * load, and loadVideos appends one entry per album.
     */
    public static List<JSONObject> albumEntries = new LinkedList<>();

    /**
     * Stays the full loaded set even after selectAlbum, because filtering builds a new list
     * instead of removing items from this one.
     */
    public List<JSONObject> videos = new ArrayList<>();
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * Matched with contains, which for JSONObject compares object identity, so selection works
     * only because the same item objects are kept through the thumbnail rewrite and the album
     * filter.
     */
    public List<JSONObject> selectedVideos = new ArrayList<>();//缓存已选中数据
    public int spanCount = 3;
    public RecyclerView recyclerView;
    /**
     * Album key to its entry object; each entry holds a running count of the videos that share
     * that key.
     */
    public HashMap<String,JSONObject> albumMap = new HashMap<>();

    public static SelectVideoFragment newInstance(int index) {
        SelectVideoFragment fragment = new SelectVideoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host veto a mark; outside SelectMediaActivity it returns false, so toggleSelection
     * then changes nothing.
     */
    public final boolean dispatchSelect(String checkMD5){
        if(getActivity() instanceof SelectMediaActivity){
            return ((SelectMediaActivity)getActivity()).handleSelect(checkMD5);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int index = getArguments().getInt(ARG_INDEX);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_list ;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * Item click handler: passes the value under the decoded path key and a boolean true as extras
     * to PreviewActivity; any failure is shown as a long toast instead of crashing.
     */
    private void openPreview(BaseQuickAdapter adapter, View view, int position) {
        try{
            JSONObject item = (JSONObject) adapter.getItem(position);
            String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Intent in = new Intent(getActivity(),PreviewActivity.class);
            in.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),path);
            in.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}),true);
            startActivity(in);
        }catch (Exception e){
            UiUtils.showLongToast(e.getMessage());
        }
    }


    /**
     * Child click handler for the check view: the list and the cell change only when the host
     * accepts the item's key, and the same call toggles both adding and removing.
     */
    private void toggleSelection(BaseQuickAdapter adapter, View view, int position) {
        try{
            JSONObject item = (JSONObject) adapter.getItem(position);
            if(dispatchSelect(item.optString(StringDecoder.decode(new byte[]{}, new byte[]{})))){
                if(selectedVideos.contains(item)){
                    selectedVideos.remove(item);
                }else{
                    selectedVideos.add(item);
                }

                // Rebinds just this cell, so convert redraws its CheckView from selectedVideos.
                adapter.notifyItemChanged(position);
            }
        }catch (Exception e){
            UiUtils.showLongToast(e.getMessage());
        }
    }

    /**
     * Runs inside Observable.create; it appends to the videos field, builds album entries, then
     * emits that same list once and completes.
     */
    private void loadVideos(ObservableEmitter<List<JSONObject>> emitter) throws Exception {
        ContentResolver cr = APP.context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,  new String[]{}, StringDecoder.decode(new byte[]{}, new byte[]{}), null, StringDecoder.decode(new byte[]{}, new byte[]{}));

        while (cursor.moveToNext()) {
            JSONObject vo = new JSONObject();
            long id = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String path = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            String displayName = cursor.getString(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            long duration = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
            // The put calls come before add, so a row whose put throws is logged and left out of
            // the list.
            try{
                vo.put(StringDecoder.decode(new byte[]{}, new byte[]{}),id);
                vo.put(StringDecoder.decode(new byte[]{113, 16, 114, 9, 125}, new byte[]{}), path);
                vo.put(StringDecoder.decode(new byte[]{-116, 47, -120, 38}, new byte[]{}), displayName);
                vo.put(StringDecoder.decode(new byte[]{-27, -27, -13, -15, -11, -7, -18, -2}, new byte[]{}), duration);
                videos.add(vo);
            }catch (Exception e){
				e.printStackTrace();
            }
        }
        cursor.close();
        // With no rows, the thumbnail and album steps are skipped and the emitted list is empty.
        if(videos.size() > 0){
            // 由第一个视频的缩略图路径得出所有视频共用的缩略图路径格式
            long id = videos.get(0).optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{}, StringDecoder.decode(new byte[]{}, new byte[]{}) + id, null, null);
            String patten = "";
            if (thumbCursor.moveToFirst()) {
                String v = thumbCursor.getString(thumbCursor.getColumnIndex(StringDecoder.decode(new byte[]{}, new byte[]{})));
                // Pattern is built only when the first thumbnail path contains the id's digits;
                // replace swaps every occurrence, so with id 42 and a path holding "42" in two
                // places both become the decoded replacement.
                if(!TextUtils.isEmpty(v) && v.contains(""+id)){
                    patten = v.replace(""+id,StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
            thumbCursor.close();
            if(!TextUtils.isEmpty(patten)) {
                List<JSONObject> newCollect = new ArrayList<>();
                for(JSONObject video : videos){
                    // The pattern is used as a String.format template with the video's id as the
                    // only argument, giving each video the path of the first video with its own id
                    // in place of the first id.
                    String thumnail = String.format(patten,video.optLong(StringDecoder.decode(new byte[]{}, new byte[]{})));
                    video.put(StringDecoder.decode(new byte[]{}, new byte[]{}),thumnail);
                    // The same objects are re-added, so the identity matching in selectedVideos
                    // still holds.
                    newCollect.add(video);
                }
                videos.clear();
                videos.addAll(newCollect);
            }
            // 按相册归类并计数
            for(JSONObject item : videos){
                String entryTitle = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String entryPath = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String entryIcon = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Videos with an empty album key get no album entry but stay in the grid.
                if(!TextUtils.isEmpty(entryPath)){
                    if(albumMap.containsKey(entryPath)){
                        JSONObject entry = albumMap.get(entryPath);
                        int index = entry.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        // First video of an album creates the entry with count 1 and supplies its
                        // title and icon; for example three videos with the same key end with a
                        // count of 3 and the first one's title.
                        entry.put(StringDecoder.decode(new byte[]{}, new byte[]{}),index+1);
                    }else{
                        JSONObject entry = new JSONObject();
                        entry.put(StringDecoder.decode(new byte[]{}, new byte[]{}),entryPath);
                        entry.put(StringDecoder.decode(new byte[]{}, new byte[]{}),entryTitle);
                        entry.put(StringDecoder.decode(new byte[]{}, new byte[]{}),entryIcon);
                        entry.put(StringDecoder.decode(new byte[]{}, new byte[]{}),1);
                        albumMap.put(entryPath,entry);
                    }
                }
            }
        }

        // HashMap iteration order is unspecified, so album entries are appended in no fixed order.
        for(String key:albumMap.keySet()){
            JSONObject item = albumMap.get(key);
            albumEntries.add(item);
        }

        emitter.onNext(videos);
        emitter.onComplete();
    }

    /**
     * The emitted value is ignored because the adapter already wraps the list that loadVideos
     * filled.
     */
    private void onLoadSuccess(List value) throws Exception {
        refreshList();
    }
    public final void refreshList() {
        adapter.notifyDataSetChanged();
    }
    @Override
    public void initData() {
        albumEntries.clear();
        // Subscription is tied to the fragment's DESTROY event through RxLifecycleUtils, so its
        // callbacks stop once the fragment is destroyed.
        Observable.<List<JSONObject>>create(emitter -> loadVideos(emitter))
                .compose(RxLifecycleUtils.fragmentEventTransformer (this, (FragmentEvent.DESTROY)))
                .subscribe(value -> {
                    onLoadSuccess(value);
                });
    }
    @Override
    public void initListener() {
        // Child clicks come only from the check view registered in convert; clicks anywhere else
        // in the cell reach the item listener and open the preview.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            toggleSelection(adapter1,view,position);
        });
        adapter.setOnItemClickListener((adapter12, view, position) -> {
            openPreview(adapter12,view,position);
        });
    }

    @Override
    public void initView() {
        this.recyclerView = mRootView.findViewById(R.id.recyclerView);
        // Column count and the spacing decoration both take spanCount, so changing it keeps the
        // two in step.
        this.recyclerView.setLayoutManager(new GridLayoutManager(APP.context, spanCount,RecyclerView.VERTICAL, false));
        RecyclerView.ItemDecoration decoration = new GridSpacingItemDecoration(spanCount, 8, true);
        this.recyclerView.addItemDecoration(decoration);
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_select_video, videos) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, final JSONObject item) {
                // Routes check view clicks to the item child click listener instead of the item
                // click listener.
                baseViewHolder.addOnClickListener(R.id.check_view);
                final ImageView thumbnail = baseViewHolder.getView(R.id.media_thumbnail);
                String path = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                String image = item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                long duration = item.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Without a derived thumbnail, Glide loads the video file path itself.
                if (TextUtils.isEmpty(image)) {
                    Glide.with(APP.context).load(path).into(thumbnail);
                } else {
                    // 缩略图加载失败时改为加载视频本身
                    Glide.with(APP.context)
                            .load(image)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Glide.with(APP.context).load(path).into(thumbnail);
                                    // Returning true marks the failure as handled, so Glide does
                                    // not apply its own failure handling to this target; the
                                    // fallback request loads the video file into the same view.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning false lets Glide set the loaded drawable on the
                                    // view as usual.
                                    return false;
                                }
                            }).into(thumbnail);

                }
                // Duration is stored in milliseconds; for example 125000 becomes 125 seconds,
                // which formatElapsedTime shows as 02:05.
                long seconds = duration / 1000;
                baseViewHolder.setText(R.id.video_duration, DateUtils.formatElapsedTime(seconds));
                baseViewHolder.setVisible(R.id.video_duration, true);
                CheckView checkView = baseViewHolder.getView(R.id.check_view);
                checkView.setVisibility(View.VISIBLE);
                // The checked state is set in both branches so a recycled cell never keeps the
                // previous item's mark.
                if(selectedVideos.contains(item)){
                    checkView.setChecked(true);
                }else{
                    checkView.setChecked(false);
                }
            }


        };
        recyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//这个记得要有，否则不走！
    public void selectAlbum(PathHolder holder){
        // Items are kept when their value under the decoded key equals this path; a null path
        // matches nothing and leaves the grid empty.
        String path = holder.path;
        List<JSONObject> newCollect = new ArrayList<>();
        for (JSONObject item : videos){
            if(item.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).equals(path)){
                newCollect.add(item);
            }
        }
        // The adapter now shows the filtered list, so later clicks read items from it while videos
        // keeps every loaded video for the next filter.
        adapter.setNewData(newCollect);
    }

    @Override
    public boolean useEventBus() {
        // 如果要使用eventbus请将此方法返回true
        return true;
    }
}
