/*
 * A home screen fragment that shows a two-column grid of tool entries, keeps them in one static
 * string list, and opens a screen when an entry is tapped. initView fills the list with default
 * entries, applies removals and additions stored in SharedPreferences, then builds the grid
 * adapter and a banner ad. initListener uses the adapter that initView creates, so initView must
 * run first. JSON entries open a target taken from their content; plain entries need a permission
 * first and are then matched by exact string to an activity. An EventBus handler rebuilds the list
 * from remote JSON and sends a DiffUtil diff to the adapter.
 */
package com.cyrovia.md5.app.home.ui.home;

import app.mvp.BasePresenter;
import app.util.IntentUtils;
import app.AppInitializer;
import app.StringDecoder;
import app.cache.result.JsonHolder;
import app.jaldeza.ScreenRecorder;
import app.util2.UiUtils;
import app.util2.ConfigStore;
import app.util.DisplayUtils;
import app.util2.AppSignature;
import app.util2.AppMetaData;
import com.tbruyelle.rxpermissions2.RxPermissions;
import app.ads.AdManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qunxun.baselib.base.BaseFragment;
import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.ScanVideoActivity;
import com.cyrovia.md5.adapter.HomeGridAdapter;
import com.cyrovia.md5.app.FrameActivity;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.buyvip.InviteActivity;
import com.cyrovia.md5.app.m3u8.M3U8Activity;
import com.cyrovia.md5.app.md5.Md5Activity;
import com.cyrovia.md5.app.parse.shortvideo.ParseShortVideoActivity;
import com.cyrovia.md5.app.videoeditor.EditorEnterActivity;
import com.cyrovia.md5.app.videoeditor.OneActivity;
import com.cyrovia.md5.model.AliNative;
import com.cyrovia.md5.record.EnterRecordActivity;
import com.cyrovia.md5.util.GridSpacingItemDecoration;
import com.cyrovia.md5.util.HomeDiffCallback;
import com.szn.xmt.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Used as the tag for the trackOne call in refreshAd.
     */
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    public RecyclerView recyclerView;
    /**
     * Static, so every instance shares it and it outlives the fragment; the adapter gets it in
     * initView, the click listener reads it by position, and refreshAd changes it in place before
     * sending updates.
     */
    public static List<String> homeItems = new LinkedList<>();
    public HomeGridAdapter gridAdapter;


    @Override
    public boolean useEventBus() {
        // Registers the fragment with EventBus, which refreshAd needs in order to receive
        // JsonHolder events.
        return true;
    }

    @Override
    public int getLayoutId() {
        // The layout resource comes from AliNative by key rather than from a fixed R.layout
        // constant.
        return new AliNative().getLayout(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }


    @Override
    public void initData() {
        // The only data step; the grid list is built in initView.
        new AppInitializer().init();

    }

    @Override
    public void initListener() {

        // The position indexes homeItems directly, so the list order must match what the adapter
        // shows.
        gridAdapter.setOnItemClickListener((adapter, view, position) -> {
            final String item = homeItems.get(position);
            //透過Item type判斷不同佈局的點擊

            if (gridAdapter.getItemViewType(position) == 1) {
                try {
                    JSONObject json = new JSONObject(item);
                    // optString with a default means a missing key yields an empty string instead
                    // of throwing.
                    String target = json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");

                    // The prefix checks run in order: the first opens the target through
                    // IntentUtils, the second launches an installed package, and any other
                    // non-empty target is sent as the data Uri of a generic intent.
                    if (target.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        IntentUtils.openUri(target, getActivity());
                    } else if (target.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        PackageManager pm = APP.context.getPackageManager();
                        Intent launchIntent = pm.getLaunchIntentForPackage(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity, and then the tap does nothing.
                        if (launchIntent != null) {
                            UiUtils.startIntent(getActivity(), view, launchIntent);
                        }
                    } else if (!TextUtils.isEmpty(target)) {
                        Intent intent = new Intent(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        intent.setData(Uri.parse(target));
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            // If the permission is missing it is requested and the tap is dropped; the user must
            // tap again after granting it.
            RxPermissions mPermissionHelper = new RxPermissions(getActivity());
            if (!mPermissionHelper.isGranted(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                mPermissionHelper.request(StringDecoder.decode(new byte[]{}, new byte[]{})).subscribe(granted -> {
                    if (!granted) {
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    }
                });
                return;
            }
            // Each plain entry is compared by exact equality with fixed keys, the first match
            // wins, and an unknown string does nothing.
            if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {
                // This entry and the next both open FrameActivity and differ only in their bundle
                // values.
                Bundle bundle = new Bundle();
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                startActivity(FrameActivity.class, bundle);
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {

                Bundle bundle = new Bundle();
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                startActivity(FrameActivity.class, bundle);
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {

                UiUtils.startActivityOf(getActivity(), view, EditorEnterActivity.class);
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {
                UiUtils.startActivityOf(getActivity(), view, ParseShortVideoActivity.class);
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {
                UiUtils.startActivityOf(getActivity(), view, ScanVideoActivity.class);

            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {
                UiUtils.startActivityOf(getActivity(), view, Md5Activity.class);

            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {
                UiUtils.startActivityOf(getActivity(), view, ParseVideoActivity.class);
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {

                UiUtils.startActivityOf(getActivity(), view, M3U8Activity.class);
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {
                // This entry works as a toggle: a finished recording file of at least 100 bytes is
                // saved and a toast is shown; otherwise the recording entry screen opens. For
                // example, a 60-byte file, a null result or an exception all lead to
                // EnterRecordActivity.
                try {
                    File record = ScreenRecorder.getInstance().stopRecording();

                    if (null != record && record.exists() && record.length() >= 100) {
                        // Registers the file with the media scanner so gallery apps can list it.
                        MediaScannerConnection.scanFile(APP.context, new String[]{record.toString()}, null, null);
                        UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                UiUtils.startActivityOf(getActivity(), view, EnterRecordActivity.class);
            } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(item)) {
                startActivity(OneActivity.class);
            }
        });
    }

    @Override
    public void initView() {
        // When the view was already built, skip setup so the items are not added twice and no
        // second adapter is made.
        if (recyclerView != null) return;
        //1.设置静态数据默认值
        initDefaultItems();
        //2.读取本地缓存数据
        loadItemsFromPrefs();
        //3.初始化列表显示
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        // Two columns; GridSpacingItemDecoration below gets the same span count.
        GridLayoutManager layoutManager = new GridLayoutManager(APP.context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.invalidateItemDecorations();
        // Spacing is added only when no decoration exists, so repeated setup does not stack gaps;
        // it is 3dp and includes the outer edges.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dpToPx(APP.context, 3f), true));
        }
        gridAdapter = new HomeGridAdapter(homeItems);
        recyclerView.setAdapter(gridAdapter);

        // A new AdManager loads the banner into bannerLl each time the view is built.
        AdManager adManager = new AdManager(getActivity());

        adManager.showBannerAd(mRootView.findViewById(R.id.bannerLl));
    }

    @Override
    public void showMsg(String title, String msg) {

    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter; this fragment has no MVP layer.
        return null;
    }


    /**
     * Static so any Activity can show it. The positive button opens BuyVipActivity with one extra,
     * the negative button only closes the dialog, and the neutral button opens InviteActivity.
     */
    public static void showVipDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    Intent intent = new Intent(activity, BuyVipActivity.class);
                    intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
                    activity.startActivity(intent);
                })
                .setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null)
                .setNeutralButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> {
                    activity.startActivity(new Intent(activity, InviteActivity.class));
                })
                .show();
    }

    /**
     * Applies a JSON config saved in SharedPreferences to the default list: first a removal array,
     * then an add array of JSON objects. The whole body is in one try, so a missing nested object
     * or array throws, is logged, and the later steps are skipped.
     */
    public final void loadItemsFromPrefs() {
        try {
            SharedPreferences sp = APP.context.getSharedPreferences(StringDecoder.decode(new byte[]{-55, -99, -50, -116, -45, -106, -35}, new byte[]{}), Context.MODE_PRIVATE);
            String cfg = sp.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            // No stored config leaves the defaults as they are.
            if (cfg.isEmpty()) return;

            JSONObject root = new JSONObject(cfg).optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{}));

            JSONArray removeArr = root.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (int i = 0; i < removeArr.length(); i++) {
                try {
                    String item = removeArr.getString(i);
                    // remove(Object) drops only the first equal entry; a string that is not in the
                    // list is ignored.
                    homeItems.remove(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The same condition appears in initDefaultItems and refreshAd: on Huawei, extra
            // entries are added only when the ConfigStore flag is on.
            if (APP.isHuawei && !ConfigStore.isFlagEnabled()) return;

            JSONArray localAddArr = root.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (int j = 0; j < localAddArr.length(); j++) {
                JSONObject item = localAddArr.optJSONObject(j);
                // Stored as JSON text so the click listener can parse it back with new JSONObject.
                homeItems.add(item.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the defaults from scratch; clear comes first so repeated calls do not duplicate
     * entries. Nine entries are always added and a tenth depends on the flag; under the Huawei
     * condition, up to three of them are removed again.
     */
    public final void initDefaultItems() {
        homeItems.clear();
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (ConfigStore.isFlagEnabled())
            homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));

        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));
        homeItems.add(StringDecoder.decode(new byte[]{}, new byte[]{}));

        if (APP.isHuawei && !ConfigStore.isFlagEnabled()) {
            homeItems.remove(StringDecoder.decode(new byte[]{}, new byte[]{}));
            homeItems.remove(StringDecoder.decode(new byte[]{}, new byte[]{}));
            homeItems.remove(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Runs on the main thread, so changing the list and updating the adapter happen on the UI
     * thread.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAd(JsonHolder holder) {
        AppSignature.trackOne(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + holder + StringDecoder.decode(new byte[]{-97}, new byte[]{}));
        // The list changes only when the stored preference is true and the event carries JSON;
        // otherwise it stays as it is.
        boolean isShowed = (boolean) SPUtil.get(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        if (null != holder.json && isShowed) {
            //清空动态数据
            LinkedList<String> oldHomeItems = new LinkedList<>(homeItems);
            initDefaultItems();

            JSONArray removeArr = holder.json.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
            for (int i = 0; i < removeArr.length(); i++) {
                try {
                    String item = removeArr.getString(i);
                    homeItems.remove(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Adds are skipped under the same Huawei condition used elsewhere.
            if (!(APP.isHuawei && !ConfigStore.isFlagEnabled())) {
                String market = AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{}));
                JSONArray addArr = holder.json.optJSONArray(StringDecoder.decode(new byte[]{}, new byte[]{}));
                for (int j = 0; j < addArr.length(); j++) {
                    JSONObject item = addArr.optJSONObject(j);
                    // An item is skipped only when the channel metadata matches one value and one
                    // of the item's fields contains a given substring; all other items are added.
                    if (null != item && market.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, new byte[]{})) && item.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "").contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                        continue;
                    }

                    homeItems.add(item.toString());
                }
            }

            // The diff is computed in one pass on the main thread; gridAdapter must already exist,
            // so initView has to have run.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new HomeDiffCallback(oldHomeItems, homeItems));

            // Sends only the changed positions to the adapter instead of a full refresh.
            diffResult.dispatchUpdatesTo(gridAdapter);
        }

    }

}
