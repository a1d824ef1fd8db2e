/*
 * Shows a three-column grid of HxGameSection items with a banner ad in its footer. On the first
 * EmptyResult event it adds a header holding a vertical list of app entries parsed from a JSON
 * config in shared preferences. Entries flagged by a decoded boolean key work only when
 * VipTrialManager reports VIP. Allowed entries either open a URI through IntentUtils or go through
 * promptDownload and download, which reuse or fetch a file in the public Downloads folder and open
 * it with FileUtils.openFile. initList and initListener both use gridAdapter, so initView must run
 * first.
 */
package com.cyrovia.md5.fragment;

import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.util.IntentUtils;
import app.StringDecoder;
import app.cache.result.EmptyResult;
import app.util2.FileUtils;
import app.util2.HttpUtils;
import app.util2.UiUtils;
import app.ads.AdManager;
import app.vip.VipTrialManager;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.GameAdapter;
import com.cyrovia.md5.app.hxad.GameGridAdapter;
import com.cyrovia.md5.app.hxad.HxGameSection;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFragment extends BaseFragment {

    public RecyclerView gridView;
    public GameGridAdapter gridAdapter;

    /**
     * The same list instance is given to gridAdapter, so changes to it appear after the adapter is
     * notified.
     */
    public List<HxGameSection> sections = new LinkedList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_apps;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void showMsg(String type, String msg) {
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    public static final String fragmentTag = StringDecoder.decode(new byte[]{}, new byte[]{});


    @Override
    public void initView() {
        gridView = mRootView.findViewById(R.id.listView);

        int spanCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(APP.context, spanCount);
        gridView.setLayoutManager(layoutManager);

        gridAdapter = new GameGridAdapter(sections);
        gridView.setAdapter(gridAdapter);

        // The footer is inflated without a parent and AdManager places a banner inside it, so the
        // ad sits after the last grid item.
        ViewGroup footerView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.home_footer, null);
        gridAdapter.addFooterView(footerView);

        AdManager adManager = new AdManager(getActivity());
        adManager.showBanner(footerView);
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void initList(EmptyResult event) {
        // Only the first EmptyResult event builds the header; later events return here, so the
        // header list is never rebuilt or reloaded from preferences.
        if (gridAdapter.getHeaderLayoutCount() > 0)
            return;
        View head = getLayoutInflater().inflate(R.layout.layout_head_myapp_list, null);
        RecyclerView listView = head.findViewById(R.id.recyclerView);

        listView.setLayoutManager(new LinearLayoutManager(APP.context, RecyclerView.VERTICAL, false));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                APP.context, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.divider, null);
        dividerItemDecoration.setDrawable(drawable);
        listView.addItemDecoration(dividerItemDecoration);

        gridAdapter.addHeaderView(head);

        // A missing preference gives an empty string, which the JSONObject constructor rejects,
        // and the catch keeps apps empty. A missing key makes optJSONArray return null, which the
        // loop guard covers.
        String config = getActivity().getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{})
                , 0).getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        JSONArray apps = new JSONArray();
        try {
            JSONObject object = new JSONObject(config);
            apps = object.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<JSONObject> objs = new ArrayList<>();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            objs.add(apps.optJSONObject(i));
        }
        GameAdapter adapter = new GameAdapter(R.layout.item_home_game, objs);
        listView.setAdapter(adapter);
        // GameAdapter was built over objs, so the click position selects the same entry from
        // either of them.
        adapter.setOnItemClickListener((adapter1, view, position) -> onItemClick(adapter, objs, adapter1, view, position));
        // Child-view clicks go to onItemLongClick, which downloads without a dialog.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> onItemLongClick(adapter, objs, adapter1, view, position));

        // Refreshes the grid so the newly added header is laid out.
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

        gridAdapter.setOnItemClickListener((adapter, view, position) -> onSectionClick(adapter, view, position));
    }

    private void onSectionClick(BaseQuickAdapter adapter, View view, int position) {
        HxGameSection item = (HxGameSection) gridAdapter.getItem(position);
        boolean hasHeader = item.isHeader;
    }

    private void onItemClick(GameAdapter gameAdapter, List<JSONObject> objs, BaseQuickAdapter adapter, View view, int position) {
        JSONObject item = gameAdapter.getItem(position);
        // When the decoded boolean flag is true and the user is not VIP, a short toast is shown
        // and the click ends here; a missing flag counts as false.
        if (item.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false)) {
            if (!new VipTrialManager().isVip()) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
        }
        // Entries with the decoded key are offered for download behind a confirmation dialog. For
        // other entries, the URI field, or an empty string if it is absent, is handed to
        // IntentUtils.openUri.
        if (item.has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            promptDownload(true, objs.get(position));
        } else {
            String uri = objs.get(position).optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            IntentUtils.openUri(uri, getActivity());
        }
    }

    /**
     * Applies the same VIP check as onItemClick, then downloads with no confirmation.
     */
    private void onItemLongClick(GameAdapter gameAdapter, List<JSONObject> objs, BaseQuickAdapter adapter, View view, int position) {
        JSONObject item = gameAdapter.getItem(position);
        if (item.optBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false)) {
            if (!new VipTrialManager().isVip()) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
        }
        promptDownload(false, objs.get(position));
    }


    /**
     * When isOpen is true, the user is asked first: the positive button reaches download through
     * confirmDownload, and the negative one only closes the dialog. When it is false, the download
     * starts at once.
     */
    public final void promptDownload(boolean isOpen, JSONObject obj) {
        if (isOpen) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialogInterface, i) -> {
                        confirmDownload(obj, dialogInterface, i);
                    })
                    .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                    .show();
        } else {
            download(obj);
        }
    }


    private void confirmDownload(JSONObject obj, DialogInterface dialogInterface, int i) {
        download(obj);
    }


    /**
     * The URL comes from a decoded field, or an empty string when it is absent. It is processed in
     * a single map step, and the stream passes through the transformer RxLifecycleUtils builds for
     * this fragment.
     */
    public final void download(JSONObject obj) {
        Observable.just(obj.optString(StringDecoder.decode(new byte[]{}, new byte[]{}))).map(url -> {
            try {
                String parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                // The file name is the absolute URL hash code plus a decoded suffix, so a repeat
                // click on the same URL targets the same file; a hash of -1234 becomes 1234
                // followed by the suffix.
                File file = new File(parent, Math.abs(url.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // A file there that passes FileUtils.isValidApk is reused and nothing is fetched;
                // otherwise HttpUtils.downloadFile writes to the same directory and name.
                if (FileUtils.isValidApk(file)) {
                    return file;
                } else {
                    return HttpUtils.downloadFile(url, parent, Math.abs(url.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception; this empty-path File does not exist, so onSuccess
            // returns without a toast.
            return new File("");
        }).compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<File>(this) {
            @Override
            public void onSuccess(File file) {
                if (file == null || !file.exists())
                    return;
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Opening is delegated to FileUtils.openFile, with the hosting activity as the
                // Context.
                FileUtils.openFile(getActivity(), file);
            }

        });
    }

}
