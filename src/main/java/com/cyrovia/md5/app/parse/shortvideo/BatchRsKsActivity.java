/*
 * Shows a three-column grid of images whose addresses arrive in a KeyValueLists event, and lets
 * the user open one linked item or queue every linked item for download. handleIntent stores the
 * launch URL, and initData then passes it to a BatchKsFragment2 dialog, so handleIntent must run
 * before initData. showRs runs on the main thread through EventBus. It refills resultUrls, the
 * adapter's backing list, from the event keys and points extraUrls at the event values, so the
 * image and link for item i share index i. Item clicks and the download-all confirmation both read
 * extraUrls. The download path hands a deduplicated list to KsDownService through a static field
 * before starting it.
 */
package com.cyrovia.md5.app.parse.shortvideo;

import com.bumptech.glide.Glide;
import app.mvp.BasePresenter;
import app.util2.UiUtils;
import app.StringDecoder;
import app.model.api.KeyValueLists;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.parse.ShortVideoRsDialog;
import com.cyrovia.md5.app.parse.down.KsDownService;
import com.cyrovia.md5.app.parse.shortvideo.frag.BatchKsFragment2;
import com.cyrovia.md5.app.parse.shortvideo.plat.KsFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 批量解析
public class BatchRsKsActivity extends BaseMvpActivity {
    /**
     * Backing list of the grid adapter; showRs clears and refills it in place rather than
     * replacing it, because the adapter holds this same list object.
     */
    public List<String> resultUrls = new ArrayList<>();
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<String, BaseViewHolder> adapter;
    /**
     * Links paired by index with resultUrls; showRs replaces this reference with the last event's
     * values list.
     */
    public List<String> extraUrls = new ArrayList<>();
    public String sourceUrl;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // Looks up the link at the tapped image's position; extraUrls must be at least as long as
        // resultUrls, or get throws IndexOutOfBoundsException.
        String url = extraUrls.get(i);
        KsFragment fragment = KsFragment.newInstance(StringDecoder.decode(new byte[]{}, new byte[]{}) + url);
        fragment.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    private void startDownloadAll(DialogInterface dialog, int which) {
        // 去重
        ArrayList<String> postUrls = new ArrayList<>();
        // Keeps the first occurrence of each non-empty link in its original order, e.g. [a, "", a,
        // b] becomes [a, b].
        for (String u : extraUrls) {
            if(!TextUtils.isEmpty(u) && !postUrls.contains(u)) {
                postUrls.add(u);
            }
        }
        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The list is handed over through a static field, so it has to be set before the service
        // is started and reads it.
        KsDownService.downloadUrls = postUrls;
        Intent service = new Intent(this, KsDownService.class);
        // From API 26 (Android 8.0) background service starts are restricted, so
        // startForegroundService is used there, and the service must then call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // May be null if the extra is absent; initData passes the value on unchanged.
        sourceUrl = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_batch_rs_dy;
    }

    @Override
    public void initData() {
        BatchKsFragment2 fragment = new BatchKsFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), sourceUrl);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initView() {
        setupToolbar();
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));

        swipeRefresh = findViewById(R.id.refreshLayout);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        recyclerView = findViewById(R.id.recyclerView);
        // Three vertical columns; the staggered layout lets cells in a row have different heights.
        final StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider, null));

        // Bound to resultUrls by reference, so updating that list in place and calling
        // notifyDataSetChanged is enough to refresh the grid.
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_parse_batch, resultUrls) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                // Hides the caption so that only the image shows, and logs and swallows a failure
                // in one cell so the rest of the grid still renders.
                try {
                    ImageView img = helper.getView(R.id.img);
                    TextView title = helper.getView(R.id.text);
                    title.setVisibility(View.GONE);
                    // Using the application context keeps the Glide request from being tied to
                    // this activity's lifecycle.
                    Glide.with(APP.context).load(item).centerCrop().into(img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };//此处传入布局文件
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener((adapter, view, i) -> onItemClick(adapter, view, i));
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_parse_batch_rs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        // Any item other than download-all goes to the default handling.
        if (id != R.id.action_downall) {
            return super.onOptionsItemSelected(item);
        }
        // The message embeds the number of images shown, while the download counts distinct
        // non-empty links, so fewer items may be queued than the number shown.
        new AlertDialog.Builder(this)
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + adapter.getItemCount() + StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> startDownloadAll(dialog, which))
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .show();

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rs(SvInfo svInfo) {
        ShortVideoRsDialog dialog = ShortVideoRsDialog.newInstance(svInfo);
        dialog.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRs(KeyValueLists data) {
        // Rebuilds the grid from the event, e.g. keys [k1, k2] with values [v1, v2] show two
        // images, and tapping the second opens v2.
        resultUrls.clear();
        for (String key : data.keys) {
            resultUrls.add(key);
        }
        extraUrls = data.values;
        adapter.notifyDataSetChanged();
    }
}
