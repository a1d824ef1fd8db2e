/*
 * Shows a three-column grid of 13 image sources and returns the one the user picks, or a file
 * picked through SelectMediaActivity, as a result extra. initData builds the path list and the
 * adapter; initListener attaches click handlers to that adapter, so it relies on initData having
 * run first. Both the grid click and the local-pick result reuse the launching intent, add the
 * chosen string and finish with RESULT_OK.
 */
package com.cyrovia.md5.app.videoeditor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import app.mvp.BasePresenter;
import app.StringDecoder;
import app.util.DisplayUtils;
import app.util2.ImageLoader;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.select.SelectMediaActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPicActivity extends BaseMvpActivity {

    /**
     * Backs the adapter directly, so positions from item clicks index straight into this list.
     */
    public List<String> paths = new ArrayList<>();

    public RecyclerView recyclerView;

    public BaseQuickAdapter<String, BaseViewHolder> adapter;

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_pic;
    }

    @Override
    public void initView() {
        initTitle(StringDecoder.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void initData() {
        recyclerView = findViewById(R.id.recyclerView);
        //创建layoutManager，并作为参数传入recyclerview
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Fills in the numbers 71 through 83, producing 13 entries from one format template.
        for (int i = 71; i < 84; i++) {
            String format = String.format(StringDecoder.decrypt(new byte[]{}, new byte[]{})
                    , i);
            paths.add(format);
        }
        // Spacing of 1 dp converted to pixels, for the same 3 columns as the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3
                , DisplayUtils.dpToPx(APP.context, 1), true));
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_single_img, paths) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                ImageView img = helper.getView(R.id.img);
                // Items containing the marker substring are loaded through a GlideUrl from
                // ImageLoader; all others load the raw string, and both cache on disk.
                if (item.contains(StringDecoder.decrypt(new byte[]{}, new byte[]{}))) {
                    GlideUrl glideUrl = ImageLoader.getGlideUrl(item);
                    Glide.with(mContext)
                            .load(glideUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(img);
                } else {
                    Glide.with(mContext)
                            .load(item)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(img);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public void initListener() {
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            onItemClick(adapter1, view, position);
        });
        findViewById(R.id.sltLocalBtn).setOnClickListener(this::onLocalPickClick);
    }

    private void onLocalPickClick(View view) {
        SelectMediaActivity.selectAll(this, 301);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String s = paths.get(position);
        // Returning the launching intent sends its original extras back along with the chosen
        // path.
        Intent intent = getIntent();
        intent.putExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), s);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 301 is handled; a cancelled local pick leaves this screen open.
        if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                String s = SelectMediaActivity.obtainRs(data);
                Intent intent = getIntent();
                intent.putExtra(StringDecoder.decrypt(new byte[]{}, new byte[]{}), s);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
