/*
 * Shows the items that CacheStore holds with status 1000 as a swipe-to-refresh list. Each row
 * gives the name, size, modification time and a thumbnail of a file on disk. scanVideos queries
 * the store inside an Rx Observable bound to the fragment's lifecycle and hands the result to
 * onVideosLoaded, which refills videoList in place and notifies the adapter. The first load comes
 * from onResume, and a pull to refresh runs the same scan. A tap hands the item to PlayerLauncher.
 * A long press opens a dialog in which choice 0 deletes the file and its row, and choice 1 copies
 * the item's getThumbPath text.
 */
package com.cyrovia.md5.app.parse.shortvideo.frag;

import com.bumptech.glide.Glide;
import app.StringDecoder;
import app.cache.store.CacheStore;
import app.cache.store.model.CacheItem;
import app.files.PlayerLauncher;
import app.lifecycle.RxLifecycleUtils;
import app.util2.CommonUtils;
import app.util2.FileUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.szn.xmt.R;
import com.trello.rxlifecycle3.components.support.RxFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShortVideoListFrag extends RxFragment {

    public static final String dateFormatPattern = StringDecoder.decode(new byte[]{}, new byte[]{});
    public SwipeRefreshLayout refreshLayout;
    /**
     * Passed to the adapter at construction; the code here changes it in place with clear, addAll
     * and the adapter's remove rather than assigning a new list.
     */
    public List<CacheItem> videoList = new ArrayList<>();
    public BaseQuickAdapter<CacheItem, BaseViewHolder> videoAdapter;

    private void reloadVideos() {
        scanVideos();
    }

    /**
     * The spinner is stopped only when the adapter already exists; before onCreateView builds the
     * adapter, the list is still refilled.
     */
    private void onVideosLoaded(List<CacheItem> list) throws Exception{
        videoList.clear();
        videoList.addAll(list);
        if (null != videoAdapter) {
            videoAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CacheItem item = videoList.get(position);
        // getThumbPath is passed as the address to play and getMimeType as the second argument,
        // the same pair the row uses for its name and its file path.
        PlayerLauncher.playUrl(getActivity(), item.getThumbPath(), item.getMimeType());
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        String[] actions = new String[] {};
        new AlertDialog.Builder(getActivity())
                .setItems(actions,
                        (dialog, which) -> onItemActionSelected(position, dialog, which))
                .show();
        // Returning true marks the long press as handled.
        return true;
    }

    private void onItemActionSelected(int position, DialogInterface dialog, int which) {
        if (which == 0) {
            try {
                // Deletes the file at the getMimeType path and removes the row even when delete
                // returns false; an exception is printed and leaves the row in place.
                new File(videoList.get(position).getMimeType()).delete();
                videoAdapter.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (which == 1) {
            CommonUtils.copyToClipboard(videoList.get(position).getThumbPath());
        }
    }

    public final void scanVideos() {
        Observable.<List<CacheItem>>create(e -> {
            CacheStore cacheStore = new CacheStore();
            // Runs inside create, so the query happens only when the Observable is subscribed.
            List<CacheItem> items = cacheStore.queryByStatus(1000);
            e.onNext(items);
            e.onComplete();
        })
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(list -> onVideosLoaded(list));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_video, container, false);

        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(() -> reloadVideos());
        RecyclerView listview = v.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        listview.setLayoutManager(layoutManager);

        videoAdapter = new BaseQuickAdapter<CacheItem, BaseViewHolder>(R.layout.item_short_video, videoList) {
            // One formatter per adapter instance, built with a decoded pattern and reused for
            // every bound row.
            public SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
            @Override
            public void convert(BaseViewHolder holder, CacheItem cacheItem) {
                ImageView cover = holder.getView(R.id.img);
                TextView nameTv = holder.getView(R.id.nameTv);
                nameTv.setText(cacheItem.getThumbPath());
                // A missing file gives a length of 0 and a lastModified of 0, so the row shows a
                // zero size and the Unix epoch as its time, in the device's time zone.
                File cacheFile = new File(cacheItem.getMimeType());
                holder.setText(R.id.sizeTv, FileUtils.formatFileSize(cacheFile.length()))
                        .setText(R.id.timeTv, dateFormat.format(new Date(cacheFile.lastModified())));
                Glide.with(mContext)
                        .load(cacheFile)
                        .placeholder(R.mipmap.default_img)
                        .centerCrop()
                        .into(cover);
            }
        };

        // Must come after the adapter is built, since showEmptyView calls setEmptyView on it;
        // bindItemListeners below needs the adapter for the same reason.
        showEmptyView();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(
                R.drawable.divider, null));
        listview.addItemDecoration(dividerItemDecoration);
        listview.setAdapter(videoAdapter);
        bindItemListeners();
        return v;
    }

    public final void showEmptyView() {
        // Inflated without a parent and handed to the adapter as its empty view, showing only the
        // hint text because the link and button are hidden.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_video_layout, null);
        TextView hintTv = emptyView.findViewById(R.id.hintTv);
        TextView linkTv = emptyView.findViewById(R.id.linkTv);
        TextView clickTv = emptyView.findViewById(R.id.downBtn);
        hintTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        linkTv.setVisibility(View.GONE);
        clickTv.setVisibility(View.GONE);
        videoAdapter.setEmptyView(emptyView);
    }

    public final void bindItemListeners() {
        videoAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        videoAdapter.setOnItemLongClickListener((adapter, view, position) -> onItemLongClick(adapter, view, position));
    }

    //生命周期
    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so the list picks up cache changes made while the fragment was
        // in the background; this is also the first load, since onCreateView does not scan.
        scanVideos();
    }
}
