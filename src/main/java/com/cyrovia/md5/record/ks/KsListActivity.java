/*
 * Shows a titled, divided list under a banner ad and routes taps by row position. Row 0 starts
 * Ks2ParamActivity, row 1 opens BanyunParamActivity through UiUtils, and any other row does
 * nothing.
 */
package com.cyrovia.md5.record.ks;

import app.mvp.BasePresenter;
import app.StringDecoder;
import app.util2.UiUtils;
import app.ads.AdManager;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.adapter.SimpleTwoAdapter;
import com.qunxun.baselib.utils.LinearItemDecoration;
import com.szn.xmt.R;

import java.util.Arrays;

public class KsListActivity extends BaseMvpActivity {
  public RecyclerView recyclerView;
  public SimpleTwoAdapter adapter;

  @Override public void initView() {
    new AdManager(this).showBanner((ViewGroup) findViewById(R.id.bannerLl));
  }

  @Override public void initData() {
    initTitle(StringDecoder.decode(new byte[]{}, new byte[]{}));
    recyclerView = findViewById(R.id.recyclerView);
    // 设置列表样式
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // The adapter is created here, so the base class must call initData before initListener, or
    // setting the click listener would hit a null adapter.
    adapter = new SimpleTwoAdapter(Arrays.asList(new String[]{}));
    // 增加间距
    LinearItemDecoration linearItemDecoration = new LinearItemDecoration.LinearBuilder(this)
        .setPadding(getResources().getDimensionPixelSize(R.dimen.margin8))
        .setDividerSize((float) (1))
        .setColor(Color.LTGRAY)
        .setIncludeLastDivider(true)
        .build();
    recyclerView.addItemDecoration(linearItemDecoration);
    recyclerView.setAdapter(adapter);
  }

  @Override public void initListener() {
    adapter.setOnItemClickListener((adapter, view, position) -> {
      onItemClick(adapter, view, position);
    });
  }

  private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    if (position == 1) {
      UiUtils.startActivityOf(this, view, BanyunParamActivity.class);
    } else if (position == 0) {
      startActivity(Ks2ParamActivity.class);
    }
  }

  @Override
  public void handleIntent(Intent intent) {

  }
  @Override
  public int getLayoutId() {
    return R.layout.activity_ks_list;
  }
  @Override public BasePresenter createPresenter() {
    return null;
  }
}
