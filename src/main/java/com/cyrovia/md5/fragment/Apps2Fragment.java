/*
 * Shows a vertical list of app entries parsed from a JSON config in shared preferences, and lets
 * the user open an entry's link or fetch its file into the public Downloads folder. initView
 * prepares the RecyclerView and calls initList once. initList also runs on the main thread for
 * each EmptyResult event, replacing the adapter each time. Both item clicks and child-view clicks
 * can reach promptDownload, which either asks first or calls download at once. download reuses or
 * fetches the file in an Observable chain and passes it to openFile on success.
 */
package com.cyrovia.md5.fragment;

import app.lifecycle.RxLifecycleUtils;
import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.StringDecoder;
import app.cache.result.EmptyResult;
import app.util2.FileUtils;
import app.util2.HttpUtils;
import app.util2.UiUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.adapter.GameAdapter;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class Apps2Fragment extends BaseFragment {

    public RecyclerView appList;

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


    /**
     * Starts an activity for the file, choosing the URI form by API level. Any exception is
     * printed and reported by a long toast instead of being thrown; this covers a failure from
     * FileProvider, or from startActivity when no activity matches.
     */
    public static void openFile(Context context, File file) {
        try {
            Intent intent = new Intent();
            //设置intent的Action属性
            intent.setAction(StringDecoder.decode(new byte[]{}, new byte[]{}));
            //设置intent的category属性
            intent.addCategory(StringDecoder.decode(new byte[]{}, new byte[]{}));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 7.0 以上使用内容提供者方式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + StringDecoder.decode(new byte[]{}, new byte[]{}), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //设置intent的data和Type属性。
                intent.setDataAndType(/*数据*/uri, /*类型*/StringDecoder.decode(new byte[]{}, new byte[]{}));
            } else {
                //设置intent的data和Type属性。
                intent.setDataAndType(/*数据*/Uri.fromFile(file), /*类型*/StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            //跳转
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }


    @Override
    public void initView() {
        appList = mRootView.findViewById(R.id.listView);

        appList.setLayoutManager(new LinearLayoutManager(APP.context, RecyclerView.VERTICAL, false));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                APP.context, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.divider, null);
        dividerItemDecoration.setDrawable(drawable);
        appList.addItemDecoration(dividerItemDecoration);

        // initList ignores its argument, so passing null fills the list once before any bus event
        // arrives.
        initList(null);
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void initList(EmptyResult event) {
        // A missing preference gives an empty string, which the JSONObject constructor rejects;
        // the catch then leaves apps as an empty array, and the list is shown empty.
        String config = getActivity().getSharedPreferences(StringDecoder.decode(new byte[]{}, new byte[]{})
                , 0).getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        JSONArray apps = new JSONArray();
        try {
            JSONObject object = new JSONObject(config);
            // optJSONArray returns null for a missing or non-array key, and the loop guard below
            // handles that.
            apps = object.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<JSONObject> objs = new ArrayList<>();
        for (int i = 0; apps != null && i < apps.length(); i++) {
            objs.add(apps.optJSONObject(i));
        }

        // Each call makes a new adapter, so an event fully replaces the old list and its
        // listeners.
        BaseQuickAdapter adapter = new GameAdapter(R.layout.item_home_game, objs);
        appList.setAdapter(adapter);

        // objs is the same list the adapter shows, so a click position indexes it directly.
        adapter.setOnItemClickListener((adapter1, view, position) -> onItemClick(objs, adapter1, view, position));

        // Child-view clicks go to onItemLongClick, which skips the confirmation dialog.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> onItemLongClick(objs, adapter1, view, position));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    private void onItemClick(List<JSONObject> objs, BaseQuickAdapter adapter, View view, int position) {
        // Entries with the decoded key are treated as downloads and confirmed by a dialog; any
        // other entry is opened as a URI with an intent whose action is decoded.
        if (objs.get(position).has(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            promptDownload(true, objs.get(position));
        } else {
            String uri = objs.get(position).optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            Intent viewIntent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
            viewIntent.setData(Uri.parse(uri));
            this.startActivity(viewIntent);
        }
    }

    private void onItemLongClick(List<JSONObject> objs, BaseQuickAdapter adapter, View view, int position) {
        promptDownload(false, objs.get(position));
    }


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


    public final void download(JSONObject obj) {
        Observable.just(obj.optString(StringDecoder.decode(new byte[]{}, new byte[]{}))).map(url -> {
            try {
                String parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                // Naming the file by the absolute URL hash code plus a decoded suffix maps one URL
                // to one file; for example, a hash of -1234 gives 1234 followed by the suffix.
                File file = new File(parent, Math.abs(url.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                // A file at that name that passes FileUtils.isValidApk is returned as is, so
                // nothing is fetched.
                if (FileUtils.isValidApk(file)) {
                    return file;
                } else {
                    return HttpUtils.downloadFile(url, parent, Math.abs(url.hashCode()) + StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception; a File with an empty path does not exist, so
            // onSuccess returns without toasting or opening anything.
            return new File("");
        }).compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<File>(this) {
            @Override
            public void onSuccess(File file) {
                if (file == null || !file.exists())
                    return;
                UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                openFile(getActivity(), file);
            }

        });
    }

}
