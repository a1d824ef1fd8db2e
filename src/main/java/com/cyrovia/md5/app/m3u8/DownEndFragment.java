/*
 * Shows the downloads that the Aria download manager has finished, as a vertical list, and lets
 * the user play or delete each one. initView builds the RecyclerView and the LowVideoAdapter, and
 * initListener then wires a tap to playback and a long press to a delete dialog, so initView must
 * run first. loadData reads all completed tasks, reverses them, keeps only files that exist with a
 * nonzero length, cancels the tasks whose files are gone, and hands the result to the adapter. The
 * list reloads from initData, whenever the fragment becomes visible, and on a FileMeta event.
 */
package com.cyrovia.md5.app.m3u8;

import app.mvp.BasePresenter;
import app.lifecycle.RxLifecycleUtils;
import app.StringDecoder;
import app.file.model.FileMeta;
import app.files.PlayerLauncher;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.see_get.LowVideoAdapter;
import com.szn.xmt.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * desc      : 已下载完成的视频列表
 */
public class DownEndFragment extends BaseFragment {
    /**
     * Initial backing list given to the adapter in initView; later loads replace the adapter's
     * data through setNewData instead of editing this list.
     */
    public List<File> files = new ArrayList();

    public LowVideoAdapter adapter;//专用适配器


    /**
     * Bundle key under which newInstance stores the tab index.
     */
    public static final String argKey = StringDecoder.decode(new byte[]{}, new byte[]{});
    public RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_m3_u8;
    }

    @Override
    public boolean useEventBus() {
        return false;
    }


    @Override
    public BasePresenter createPresenter() {
        return null;
    }


    @Override
    public void initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        //设置整齐布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false));
        //设置recyclerView的分割线
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Loads the divider drawable that replaces the decoration's default line between rows.
        Drawable drawable = getResources().getDrawable(R.drawable.divider, null);
        itemDecoration.setDrawable(drawable);

        recyclerView.addItemDecoration(itemDecoration);
        adapter = new LowVideoAdapter(R.layout.item_video, files, StringDecoder.decode(new byte[]{}, new byte[]{}));
        recyclerView.setAdapter(adapter);

    }



    /**
     * Puts the tab index in the fragment arguments rather than a field, so Android restores it
     * when the fragment is recreated.
     */
    public static DownEndFragment newInstance(int tabIndex) {
        DownEndFragment fragment = new DownEndFragment();
        Bundle args = new Bundle();
        args.putInt(argKey, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initListener() {


        //打开文件
        adapter.setOnItemClickListener((adapter, view, position) -> openFile(adapter, view, position));

        /**
         * item长按删除
         */
        adapter.setOnItemLongClickListener((adapter, view, position) -> showDeleteDialog(adapter, view, position));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made without newInstance, so they are read only
        // after a null check.
        if (getArguments() != null) {
            getArguments().getInt(argKey);
        }
    }


    /**
     * Logs an analytics event, then passes the clicked row's File name and absolute path to
     * PlayerLauncher.playUrl; it reads through the adapter field, not the lambda parameter.
     */
    private void openFile(BaseQuickAdapter adapter, View view, int position) {
        // 列表中某一条文件的点击事件
        MobclickAgent.onEvent(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{}));
        PlayerLauncher.playUrl(getActivity(), this.adapter.getItem(position).getName(), this.adapter.getItem(position).getAbsolutePath());//本地文件播放
    }


    /**
     * 长按弹出删除菜单
     */
    private boolean showDeleteDialog(BaseQuickAdapter adapter, View view, int position) {
        String[] items = new String[]{};
        // The File is captured at long-press time, so the dialog's choice acts on that file even
        // if the list changes before the user picks.
        final File file = this.adapter.getItem(position);
        new AlertDialog.Builder(getActivity()).setItems(items, (dialog, which) -> deleteFile(file, position, dialog, which)).show();
        // Returning true marks the long press as consumed.
        return true;
    }

    /**
     * 删除文件并移除列表项
     */
    private void deleteFile(final File file, final int position, final DialogInterface dialog, final int which)
    {

        //删除文件
        if (which == 0) {
            // Only choice 0 deletes; any other choice leaves the file and the row alone.
            if (file.exists()) {
                file.delete();
            }

            // Removes the row by the position captured at long press, after the file itself is
            // gone.
            this.adapter.remove(position);
            // Cleans up Aria records whose file is now missing, including the one just deleted, so
            // it does not come back on the next load.
            cancelMissingTasks();
        }

    }

    /**
     * 取消缺失任务
     */
    public final void cancelMissingTasks() {
        // Runs on a plain background thread and does not refresh the list afterwards. A task is
        // cancelled under the same rule filterExistingFiles uses: its file is missing or has a
        // length of zero.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DownloadEntity entity : Aria.download(this).getAllCompleteTask()) {
                    String path = entity.getFilePath();
                    File file = new File(path);
                    if (!file.exists() || file.length() <= 0) {
                        Aria.download(this).load(entity.getId()).cancel(true);
                    }
                }
            }
        }).start();
    }


    /**
     * The seed value only triggers the chain and is ignored by getCompleteTasks. Each map step
     * runs in order: it fetches the tasks, filters them to existing files, and the subscriber then
     * pushes the list into the adapter.
     */
    public final void loadData() {
        Observable.<String>just("")
                //获取所有完成任务
                .<List<DownloadEntity>>map((token) ->
                        getCompleteTasks(token))
                //过滤不存在的文件
                .<List<File>>map((tasks) -> filterExistingFiles(tasks))
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe((result) -> setFiles(result));

    }

    /**
     * 获取完成任务，最新的在前
     */
    private List<DownloadEntity> getCompleteTasks(String token) throws Exception {
        // A null result from Aria becomes an empty list, so the filter step never needs a null
        // check.
        List<DownloadEntity> entities = Aria.download(this).getAllCompleteTask();
        if (entities == null) {
            entities = new ArrayList<DownloadEntity>();
        }
        // Reverses in place: tasks returned as [A, B, C] are shown as C, B, A, so the last one
        // returned comes first.
        Collections.reverse(entities);
        return entities;
    }

    /**
     * 过滤缺失任务
     */
    private List<File> filterExistingFiles(List<DownloadEntity> entities) throws Exception{
        // A new local list that shadows the files field; the adapter gets it through setFiles.
        List<File> files = new LinkedList<>();

        for (DownloadEntity entity : entities) {
            String path = entity.getFilePath();
            File file = new File(path);
            // For example, a finished task whose file has zero bytes is left out of the list and
            // its Aria task is cancelled, so loading the list also purges stale records.
            if (file.exists() && file.length() > 0) {
                files.add(file);
            } else {
                Aria.download(this).load(entity.getId()).cancel(true);
            }
        }
        return files;
    }

    private void setFiles(List<File> result) throws Exception {
        // Skips the update if initView has not yet created the adapter.
        if (adapter != null) {
            adapter.setNewData(result);
        }
    }

    /**
     * The event payload is unused; any FileMeta event just triggers a full reload on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downEnd(FileMeta meta) {
        loadData();
    }


    @Override
    public void initData() {
        loadData();
    }

    /**
     * Reloads each time the fragment becomes visible, so the list reflects downloads that finished
     * while it was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData();
        }

    }


}
