/*
 * Shows the downloads that Aria reports as not complete. Tapping a row pauses or resumes that
 * download, and a long press asks before cancelling it. The list is loaded through a
 * single-emission Observable into the adapter. Task callbacks, which reach this fragment through
 * the listener proxy, replace the matching row by key, and completion reloads the whole list. Aria
 * registration happens in onCreate, and the adapter exists only after initView. Starting a
 * download also starts DownM3u8Service when it is not running, and deleting the last row stops it.
 */
package com.cyrovia.md5.app.m3u8;

import app.mvp.BasePresenter;
import app.lifecycle.RxLifecycleUtils;
import app.util.PackageUtils;
import app.StringDecoder;
import app.m3u8.M3u8Helper;
import app.util2.UiUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.task.DownloadTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

public class DowningFragment extends BaseFragment {

    public static final String ARG_POSITION = StringDecoder.decode(new byte[]{}, new byte[]{});

    public static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Created in initView and null before then, which is why refreshList checks it.
     */
    public M3u8DownAdapter adapter;

    public RecyclerView recyclerView;

    /**
     * Passed to the adapter as its starting data; later loads go through adapter.setNewData
     * instead of this field.
     */
    public List<DownloadEntity> downloadEntities = new ArrayList<>();

    /**
     * Stores the position in the argument bundle under ARG_POSITION so it is kept with the
     * fragment's arguments.
     */
    public static DowningFragment newInstance(int position) {
        DowningFragment fragment = new DowningFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        // There is no presenter; this fragment reads its data directly from Aria.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_m3_u8;
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // 点击暂停/下载
            toggleDownload(adapter, view, position);
        });

        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            // The result of showDeleteDialog, which is always true, marks the long press as
            // handled.
            return showDeleteDialog(adapter, view, position);
        });
    }

    @Override
    public void initData() {
        loadData();
    }

    @Override
    public void initView() {
        // mRootView must already be inflated by BaseFragment before this lookup.
        recyclerView = mRootView.findViewById(R.id.recyclerView);

        // 设置RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The null theme argument makes the divider drawable resolve without a theme.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // 设置适配器
        adapter = new M3u8DownAdapter(downloadEntities);
        recyclerView.setAdapter(adapter);
    }

    public final void loadData() {
        // Without subscribeOn, the emitter runs on the thread that calls loadData.
        // RxLifecycleUtils ties the subscription to this fragment's lifecycle.
        Observable.<List<DownloadEntity>>create(e -> {
            loadUnfinishedTasks(e);
        })
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(res -> {
                    refreshList(res);
                });
    }

    /**
     * 加载所有未完成的任务
     */
    private void loadUnfinishedTasks(ObservableEmitter<List<DownloadEntity>> e) throws Exception {
        List<DownloadEntity> all = Aria.download(this).getAllNotCompleteTask();
        // RxJava 2 rejects null in onNext, so a null result is replaced with an empty list and the
        // adapter simply shows no rows.
        if (all == null) {
            all = new ArrayList<>();
        }
        e.onNext(all);
        // Completing after one emission ends the stream, so each loadData call delivers a single
        // snapshot.
        e.onComplete();
    }

    private void refreshList(List<DownloadEntity> res) throws Exception {
        // loadData can be reached before initView has built the adapter; in that case the result
        // is dropped.
        if (adapter != null) {
            adapter.setNewData(res);
        }
    }

    public void onTaskWait(DownloadTask task) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Every state callback below follows this pattern: log, then update only the row whose key
        // matches.
        refreshTask(task);
    }

    public void onTaskPre(DownloadTask task) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        refreshTask(task);
    }

    public void onTaskStart(DownloadTask task) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task.isComplete() + StringDecoder.decode(new byte[]{}, new byte[]{}) + task.getState());
        refreshTask(task);
    }

    public void onTaskStop(DownloadTask task) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        refreshTask(task);
    }

    public void onTaskResume(DownloadTask task) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        refreshTask(task);
    }

    public void onTaskRunning(DownloadTask task) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        refreshTask(task);
    }

    public void onTaskFail(DownloadTask task, Exception e) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}) + e + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // A toast is shown only when an exception is present; the row is refreshed either way.
        if (e != null) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + e.getMessage());
        }
        refreshTask(task);
    }

    public void onTaskComplete(DownloadTask task) {
        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // A full reload is used here because only incomplete tasks are fetched, so the finished
        // task drops out of the list.
        loadData();
    }

    // 删除
    private boolean showDeleteDialog(BaseQuickAdapter adapter, View view, int position) {
        // The entity is captured when the dialog opens, so the confirmation acts on that same
        // entity.
        DownloadEntity entity = this.adapter.getItem(position);

        new AlertDialog.Builder(getActivity())
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> deleteItem(entity, position, dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();
        return true;
    }

    // dialog 删除
    private void deleteItem(DownloadEntity entity, int postion, DialogInterface dialog, int which) {
        // The count is read before removal; a count of 1 means the row being deleted is the last
        // one.
        int itemCount = adapter.getItemCount();
        // Cancels the download in Aria, looked up by the entity's id.
        Aria.download(this)
                .load(entity.getId())
                .cancel(true);
        if (itemCount == 1) {
            // 最后一个
            PackageUtils.stopService(getActivity(), DownM3u8Service.class);
        }
        adapter.remove(postion);

    }

    private void toggleDownload(BaseQuickAdapter adapter, View view, int position) {
        DownloadEntity downloadEntity = this.adapter.getItem(position);
        // The key is reused both for the VOD option and for the service intent extra.
        String key = downloadEntity.getKey();
        // state 4: running
        if (downloadEntity.getState() == 4) {
            // A running task is stopped.
            Aria.download(this).load(downloadEntity.getId()).stop();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            // Every other state takes this branch and resumes with a fresh M3U8VodOption built
            // from the key.
            M3U8VodOption m3u8VodOption = new M3u8Helper().createVodOption(key);
            Aria.download(this).load(downloadEntity.getId()).m3u8VodOption(m3u8VodOption).resume();
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        // Starting is skipped when DownM3u8Service is already running, which is checked by class
        // name, so a second tap does not launch it again.
        if (!PackageUtils.isServiceRunning(APP.context, DownM3u8Service.class.getName())) {
            Intent intent = new Intent(getActivity(), DownM3u8Service.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), key);

            // From Android O onward, a service started this way must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    /**
     * Replaces every row whose key equals the task's key with the task's entity. For example, with
     * row keys A, B, A and a task keyed A, rows 0 and 2 are updated. A key not in the list changes
     * nothing until the next loadData.
     */
    public final void refreshTask(DownloadTask dTask) {
        // A null task is ignored.
        if (dTask == null) {
            return;
        }

        String key = dTask.getKey();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (key.equals(adapter.getItem(i).getKey())) {
                adapter.setData(i, dTask.getEntity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering with Aria lets its callbacks reach the onTask methods through the listener
        // proxy.
        Aria.download(this)
                .register();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + isVisibleToUser + StringDecoder.decode(new byte[]{}, new byte[]{}));

        // The list is reloaded each time the page becomes visible, so it reflects tasks started or
        // finished elsewhere.
        if (isVisibleToUser) {
            loadData();
        }
    }
}
