/*
 * Shows the browsing history kept in HistoryStore, up to 500 entries, each as a title and a
 * formatted time. Tapping an entry sends its URL back to the caller as RESULT_OK with a "url"
 * extra and closes; a confirmed long press deletes one entry, and the options menu clears the
 * whole history. initView builds the adapter on the items list, loadItems fills that same list,
 * and refreshAdapter then asks the adapter to redraw.
 */
package com.cyrovia.xiutan;

import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.util2.UiUtils;
import app.video.sniffer.LayoutRes2;
import app.video.sniffer.MenuRes;
import app.video.sniffer.ResIds;
import app.video.sniffer.db.HistoryStore;
import app.video.sniffer.db.UrlRecord;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.qunxun.baselib.utils.LinearItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class XtHistoryActivity extends BaseMvpActivity {

    public RecyclerView recyclerView;
    /**
     * Backs the adapter directly, so loading adds to this list instead of assigning a new one.
     */
    public ArrayList<UrlRecord> items = new ArrayList<>();
    public BaseQuickAdapter<UrlRecord, BaseViewHolder> adapter;

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return LayoutRes2.LIST_PAGE;
    }

    @Override
    public void initData() {
        // Nothing is emitted; the source fills items and completes, the completion triggers the
        // redraw, and the transformer binds the subscription to this activity's lifecycle.
        Observable.create(this::loadItems)
                .compose(RxLifecycleUtils.lifecycleTransformer(this))
                .doOnComplete(this::refreshAdapter)
                .subscribe();
    }

    private void loadItems(ObservableEmitter emitter) throws Exception {
        HistoryStore store = new HistoryStore(getApplicationContext());
        // Asks the store for at most 500 records.
        List<UrlRecord> items = store.list(500);
        this.items.addAll(items);
        emitter.onComplete();
    }

    private void refreshAdapter() throws Exception {
        adapter.notifyDataSetChanged();
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        setTitle("浏览记录");
        recyclerView = findViewById(ResIds.RECYCLER_VIEW);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Divider padding of 8dp, converted to pixels.
        float padding = DisplayUtils.dpToPx(this, 8.0F);
        LinearItemDecoration itemDecoration = new LinearItemDecoration
                .LinearBuilder(this)
                .setPadding((int) padding)
                .setDividerSize(1.0F)
                .setColor(Color.LTGRAY)
                .setIncludeLastDivider(true)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new BaseQuickAdapter<UrlRecord, BaseViewHolder>(LayoutRes2.LIST_ITEM, items) {
            @Override
            public void convert(BaseViewHolder helper, UrlRecord item) {
                String title = item.getTitle();
                long timestamp = item.getTime();
                ((TextView) helper.getView(ResIds.TITLE_TEXT)).setText(title);
                helper.setText(ResIds.TIME_TEXT, AppUtils.formatTimestamp(timestamp));
            }
        };
        recyclerView.setAdapter(adapter);
        // Shown whenever items is empty, for example until the load completes.
        adapter.setEmptyView(LayoutRes2.EMPTY_VIEW, recyclerView);
    }

    @Override
    public void initListener() {
        adapter.setOnItemLongClickListener(this::confirmDelete);
        adapter.setOnItemClickListener(this::returnSelectedUrl);
    }

    /**
     * The row position is taken at the long press; confirming removes the record by URL from the
     * store first, then the row from the adapter. True consumes the long press.
     */
    private boolean confirmDelete(BaseQuickAdapter adapter, View view, int position) {
        new AlertDialog.Builder(XtHistoryActivity.this)
                .setTitle("提示")
                .setMessage("确定要删除这条记录吗？")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    new HistoryStore(getApplicationContext())
                            .remove(items.get(position).getUrl());
                    UiUtils.showShortToast("已删除");
                    adapter.remove(position);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void returnSelectedUrl(BaseQuickAdapter adapter, View view, int position) {
        // The result carries the chosen URL in the "url" extra of the launching intent, which
        // XiuTanActivity loads on RESULT_OK.
        setResult(RESULT_OK, getIntent().putExtra("url", this.adapter.getItem(position).getUrl()));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.CLEAR_MENU, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the clear item acts; the method returns true for any item.
        if (item.getItemId() == ResIds.CLEAR_ALL) {
            new AlertDialog.Builder(XtHistoryActivity.this)
                    .setTitle("提示")
                    .setMessage("确定要清空记录吗？")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // The history is emptied and the screen closes without setting a result.
                        new HistoryStore(getApplicationContext()).clear();
                        UiUtils.showShortToast("已清空");
                        finish();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return true;
    }
}
