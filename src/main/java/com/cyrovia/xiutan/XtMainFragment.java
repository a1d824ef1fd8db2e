/*
 * Shows a five-column grid of shortcut sites plus a search box. The grid is built from a JSON
 * array saved under preference key "xt_res", or from the bundled asset xt_sites.json when nothing
 * is saved, and tapping an item opens its "link". The search button either opens a URL or an
 * engine query built from the typed text, or fetches a site list on a background thread, saves it
 * under "xt_res" and rebuilds the grid on the UI thread.
 */
package com.cyrovia.xiutan;

import com.bumptech.glide.Glide;
import app.mvp.BasePresenter;
import app.util.HttpUtils;
import app.util2.UiUtils;
import app.main.ui.ResIds;
import app.main.ui.LayoutRes2;
import app.util.IntentUtils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;

import us.codecraft.xsoup.Xsoup;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class XtMainFragment extends BaseFragment {

    public RecyclerView siteList;
    public EditText searchEdit;
    public RadioGroup engineGroup;
    /**
     * 参数
     */
    public String argument1, argument2;

    public static String extractUrl(String link) {

        String regex = "https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(link);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return link; // 不存在URL，返回原始字符串
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutRes2.fragment_xt_main;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initData() {
        loadSites();
    }

    @Override
    public void initListener() {
        mRootView.findViewById(ResIds.btn_search).setOnClickListener(v -> {
            onSearchClick(v);
        });
    }

    @Override
    public void initView() {
        siteList = mRootView.findViewById(ResIds.rv_sites);
        searchEdit = mRootView.findViewById(ResIds.et_search);
        engineGroup = mRootView.findViewById(ResIds.rg_engine);
    }

    public class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter(List<JSONObject> data) {
            super(LayoutRes2.item_site, data);
        }

        @Override
        public void convert(BaseViewHolder holder, JSONObject item) {
            String name = item.optString("name");
            holder.setText(ResIds.tv_name, name);
            ImageView imageView = holder.getView(ResIds.iv_thumb);
            Glide.with(mContext).load(item.optString("thumb"))
                    .into(imageView);
        }

    }


    public final boolean isUrl(String content) {

        return URLUtil.isNetworkUrl(content) ||
                // pattern like this: www.google.com
                content.matches("www.\\S{2,}.com\\S*");
    }

    public final String buildSearchUrl(int radioId, String content) {

        if (isUrl(content)) {
            if (content.startsWith("www.")) {
                content = "https://" + content;
            }
            return content;
        }
        String eContent = extractUrl(content);
        // extractUrl echoes its input when nothing matches, so a difference means an embedded URL
        // was found.
        if (!content.equals(eContent)) {
            return eContent;
        }
        String url = null;
        if (radioId == ResIds.rb_so) {
            url = "https://m.so.com/s?q=%s";
        } else if (radioId == ResIds.rb_sogou) {
            url = "https://m.sogou.com/web/searchList.jsp?keyword=%s";
        } else if (radioId == ResIds.rb_baidu_video) {
            url = "http://m.v.baidu.com/search?word=%s";
        } else {
            url = "https://m.baidu.com/s?word=%s";
        }
        url = String.format(url, content);
        return url;
    }

    private static final long VERSION = 1684027539186L;

    public final void loadSites() {
        try {
            // A list saved by fetchAndSaveSites takes priority over the asset; asset lines are
            // joined without separators, which JSON parsing tolerates.
            String secret = SPUtil.getString("xt_res", "");
            if (TextUtils.isEmpty(secret)) {
                InputStream inputStream = getActivity().getAssets().open("xt_sites.json");
                StringBuilder stringBuilder = new StringBuilder();
                Scanner scanner = new Scanner(inputStream);
                while (scanner.hasNextLine()) {
                    stringBuilder.append(scanner.nextLine());
                }
                scanner.close();
                secret = stringBuilder.toString();
            }
            // 创建网格布局管理器
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
            siteList.setLayoutManager(gridLayoutManager);
            JSONArray jsonArray = new JSONArray(secret);
            List<JSONObject> jsonObjectList = new LinkedList<>();
            // 仅在该时间点之后才填充站点列表
            if (VERSION < System.currentTimeMillis()) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObjectList.add(jsonArray.optJSONObject(i));
                }
            }
            MyAdapter adapter = new MyAdapter(jsonObjectList);
            siteList.setAdapter(adapter);
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                onSiteClick(adapter, adapter1, view, position);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optString gives an empty string when the clicked entry has no "link".
     */
    private void onSiteClick(MyAdapter adapter, com.chad.library.adapter.base.BaseQuickAdapter adapter1, View view, int position) {
        JSONObject item = adapter.getItem(position);
        IntentUtils.openUri(item.optString("link"), getActivity());
    }

    /**
     * Called on the UI thread after a fetch; rebuilding reads the newly saved "xt_res" list and
     * replaces the grid's adapter.
     */
    private void showLoadedToast() {
        loadSites();
        UiUtils.showShortToast("已加载快捷入口");
    }

    /**
     * Runs on a worker thread. The page's textarea text, found by XPath, is saved only when it is
     * non-empty after trimming and starts with "[", so other pages leave the stored list
     * unchanged; the refresh is skipped when the fragment has no activity.
     */
    public final void fetchAndSaveSites(String url) {
        String content = HttpUtils.getCached(url, true);
        String s = content == null ? null : Xsoup.select(content, "//textarea/text()").get();
        s = s == null ? null : s.trim();
        if (!TextUtils.isEmpty(s) && s.startsWith("[")) {
            SPUtil.put("xt_res", s);
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    showLoadedToast();
                });
            }
        }
    }

    private void fetchSitesAsync(String url) {
        this.fetchAndSaveSites(url);
    }

    /**
     * A trimmed key that starts with "http", ends in ".json" and contains "gitee" is taken as a
     * site-list source; its toast shows before the fetch, which runs on a new thread.
     */
    public final void onSearchClick(View v) {
        String key = searchEdit.getText().toString().trim();
        if (key.startsWith("http") && key.endsWith(".json") && key.contains("gitee")) {
            UiUtils.showShortToast("已加载快捷入口");
            new Thread(() -> fetchSitesAsync(key)).start();
        } else {
            String searchUrl = buildSearchUrl(engineGroup.getCheckedRadioButtonId(), key);
            IntentUtils.openUri(searchUrl, getActivity());
        }
    }

    /**
     * Both arguments stay null when the fragment is created without arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public boolean useEventBus() {
        return false;
    }
}
