/*
 * Shows parsed short-video entries in a two-column staggered grid and turns the user's choices
 * into downloads. On start it may show a one-time tip, then it opens FrameActivity with the source
 * link read from the launching intent. ApiResponse events refill the items list that the adapter
 * renders. Tapping an entry opens a DyFragment, and SvInfo events lead either to a picture
 * download dialog or to a video result dialog. The download-all menu action collects the URL of
 * every entry and hands the list to DownloadService through a static field before starting the
 * service.
 */
package com.cyrovia.md5.app.parse.shortvideo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.mvp.BasePresenter;
import app.StringDecoder;
import app.util2.UiUtils;
import app.model.api.ApiResponse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseActivity;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.parse.CustomFragmentDialog;
import com.cyrovia.md5.app.parse.PicFilterListActivity;
import com.cyrovia.md5.app.parse.ShortVideoRsDialog;
import com.cyrovia.md5.app.parse.down.DownloadService;
import com.cyrovia.md5.app.parse.shortvideo.plat.DyFragment;
import com.cyrovia.md5.app.parse.shortvideo.plat.SvInfo;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BatchRsDyActivity extends BaseMvpActivity {
    public RecyclerView recyclerView;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    /**
     * This list is passed to the adapter by reference, so it must be changed in place rather than
     * reassigned.
     */
    public List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Collects one URL per picture result across all SvInfo events; nothing here clears it.
     */
    public ArrayList<String> picUrls = new ArrayList<String>();
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set from the launching intent in handleIntent and passed on to FrameActivity.
     */
    public String sourceUrl;

    @Override
    public void initView() {
        // The stored tip value is compared with a default, and the dialog is shown only when the
        // two match.
        String tip = (String) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        String tipDefVal = StringDecoder.decode(new byte[]{}, new byte[]{});
        boolean notice = tip.equals(tipDefVal);
        // Shows the tip once; the negative button stores that it was seen.
        if (notice) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Choosing OK saves nothing, so the tip appears again on the next visit.
                        openFrame();
                    }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                        // Writing this value makes later reads differ from the default, which
                        // skips the dialog from then on.
                        SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                        openFrame();
                    }).show();
        } else {
            openFrame();
        }
    }

    public final void openFrame() {
        Bundle bundle = new Bundle();
        // FrameActivity receives the source link and two fixed string values.
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), sourceUrl);
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        startActivity(FrameActivity.class, bundle);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPage(ApiResponse apiResp) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + apiResp.message + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Clearing and refilling, rather than assigning, keeps the adapter bound to the same list.
        // A response with null items leaves the current entries as they are.
        if (apiResp.items != null) {
            items.clear();
            items.addAll(apiResp.items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        try {
            // Any failure is printed and leaves sourceUrl unchanged, so it can remain null.
            sourceUrl = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void initData() {
        initToolbar();
        setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pulling to refresh only shows a toast; no data is reloaded here.
        refreshLayout.setOnRefreshListener(() -> {
            String msg = StringDecoder.decode(new byte[]{}, new byte[]{});
            UiUtils.showShortToast(msg);
        });
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns scrolling vertically, with each cell sized by its own content.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = getResources().getDrawable(R.drawable.divider, null);
        dividerItemDecoration.setDrawable(divider);
        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_parse_batch, items) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, JSONObject info) {
                try {
                    // optString gives an empty string for a missing key, so a row with missing
                    // fields binds blank text and an empty image URL instead of throwing.
                    String text = info.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    String imgUrl = info.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    baseViewHolder.setText(R.id.text, text);
                    final ImageView leftImg = baseViewHolder.getView(R.id.img);
                    RequestBuilder requestBuilder = (RequestBuilder) Glide.with(APP.context).load(imgUrl);
                    requestBuilder.into(leftImg);
                } catch (Exception e) {
                    // A failure in one row is printed and does not stop other rows from binding.
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The lambda parameter named adapter shadows the field, so the explicit this reads
            // entries from the activity's adapter.
            JSONObject info = this.adapter.getItem(position);
            String downLink = info.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // When the separator is absent, lastIndexOf returns -1 and substring(0) keeps the
            // whole link; otherwise only the text after its last occurrence remains.
            int lastSlashIndex = downLink.lastIndexOf(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String vid = downLink.substring(lastSlashIndex + 1);
            String coverUrl = info.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Only the download link is passed to the fragment.
            DyFragment.newInstance(downLink).show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_batch_rs_dy;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_parse_batch_rs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first for every item and its result is discarded; the switch then
        // decides the return value.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_downall:
                // The prompt shows how many entries the adapter currently holds.
                String msg = StringDecoder.decode(new byte[]{}, new byte[]{}) + adapter.getItemCount()
                        + StringDecoder.decode(new byte[]{}, new byte[]{});
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(msg).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    ArrayList<String> urlList = new ArrayList<String>();
                    // Entries of type 2 are images whose link needs a prefix.
                    for (JSONObject info : this.items) {
                        // optInt gives 0 for a missing key, so entries without a type take the
                        // direct-URL branch. For type 2, a stored value x becomes the fixed prefix
                        // followed by x.
                        if (info.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) != 2) {
                            String url = info.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                            urlList.add(url);
                            continue;
                        }
                        String imgStr = info.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        String imgUrlPrefix = StringDecoder.decode(new byte[]{}, new byte[]{});
                        imgStr = imgUrlPrefix + imgStr;
                        urlList.add(imgStr);
                    }

                    // The list reaches the service through a static field rather than the intent,
                    // so it must be set before the service starts.
                    DownloadService.urlList = urlList;
                    Intent intent = new Intent(this, DownloadService.class);
                    // From Android 8.0 a service started this way must be started with
                    // startForegroundService, and it must then call startForeground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rs(SvInfo event) {
        // A picture result adds its music URL to picUrls and shows the download dialog for every
        // URL gathered so far. It then opens PicFilterListActivity with the title and the picture
        // list.
        if (event.isPic()) {
            picUrls.add(event.getMusicUrl());
            this.showDownloadDialog(picUrls, event.getTitle());
            Bundle bundle = new Bundle();
            // Appending an empty string turns a null title into the text null.
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), event.getTitle() + "");
            bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), event.getPicList());
            startActivity(PicFilterListActivity.class, bundle);
        } else {
            // Any other result is shown in a ShortVideoRsDialog built from the event.
            ShortVideoRsDialog videoRsDialog = ShortVideoRsDialog.newInstance(event);
            videoRsDialog.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public final void showDownloadDialog(ArrayList<String> imgUrls, String title) {
        int resSize = imgUrls.size();
        // An empty list shows a toast instead of an empty dialog.
        if (resSize == 0) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            CustomFragmentDialog customDialog = new CustomFragmentDialog();
            Bundle bundle = new Bundle();
            // The list and the title reach the dialog through its arguments bundle.
            bundle.putStringArrayList(StringDecoder.decode(new byte[]{}, new byte[]{}), imgUrls);
            bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), title);
            customDialog.setArguments(bundle);
            customDialog.show(getSupportFragmentManager(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

}
