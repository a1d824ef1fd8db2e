/*
 * Device list pane that shows the DLNA devices held by DeviceManager, keeps one of them selected
 * when any exist, and drives discovery through CastManager. A swipe or a RefreshEvent starts a
 * search plus a short timer that stops the spinner. DeviceListEvent posts redraw the list and
 * re-run selectCurrentDevice, which restores the selection, stops the spinner when there are rows
 * or no network, and cancels the pending timer.
 */
package com.cyrovia.md5.app.dlna;

import app.mvp.BasePresenter;
import app.lifecycle.RxLifecycleUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.StringDecoder;
import app.util2.UiUtils;
import lib.dlna.cast.entity.ClingDevice;
import lib.dlna.cast.event.DeviceListEvent;
import lib.dlna.cast.event.RefreshEvent;
import lib.dlna.cast.manager.CastManager;
import lib.dlna.cast.manager.DeviceManager;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.qunxun.baselib.utils.LinearItemDecoration;
import com.szn.xmt.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends BaseFragment {

    public final static String logTag = StringDecoder.decode(new byte[]{},
            new byte[]{});

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public ClingDeviceAdapter deviceAdapter;
    public List<ClingDevice> devices;
    public Disposable disposable;

    /**
     * Selecting a row replaces DeviceManager's selection; notifyDataSetChanged redraws every row
     * because both the old and the new selected rows change their checkbox.
     */
    private void onDeviceClick(BaseQuickAdapter adapter, View view, int position) {
        ClingDevice clingDevice = deviceAdapter.getItem(position);
        if (clingDevice == null) {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            DeviceManager.getInstance().setSelectedDevice(clingDevice);
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{},
                    new byte[]{}) + clingDevice.getDevice().getDetails().getFriendlyName());
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        // Relies on initView having already set recyclerView; the adapter is built over the list
        // DeviceManager returns.
        devices = DeviceManager.getInstance().getDevices();
        deviceAdapter = new ClingDeviceAdapter(devices);
        deviceAdapter.setOnItemClickListener((adapter, view, position) -> onDeviceClick(adapter, view, position));
        recyclerView.setAdapter(deviceAdapter);
        selectCurrentDevice();
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    @Override
    public void initView() {
        recyclerView = mRootView.findViewById(R.id.localRv);
        refreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // The spinner starts on creation and runs until selectCurrentDevice sees rows or no
        // network, or until a search timer fires.
        refreshLayout.setRefreshing(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        LinearItemDecoration itemDecoration = new LinearItemDecoration.LinearBuilder(APP.context)
                .setPadding(DisplayUtils.dpToPx(APP.context, 8.0f))
                .setDividerSize(1.0f)
                .setColor(Color.LTGRAY)
                .setIncludeLastDivider(true)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void onRefresh() {
        searchDevices();
    }

    @Override
    public void showMsg(String title, String msg) {

    }

    public final void searchDevices() {
        // Discovery itself runs in CastManager; the timer below is tied to this fragment's
        // lifecycle, and its Disposable is kept so selectCurrentDevice can cancel it.
        CastManager.getInstance().search();
        // stop the refresh indicator shortly after the search has been started
        Observable.timer(20L, TimeUnit.MILLISECONDS).compose(RxLifecycleUtils.lifecycleTransformer(DeviceFragment.this))
                .doOnSubscribe(tick -> setDisposable(tick)).subscribe(time -> onRefreshTimeout(time));
    }

    private void setDisposable(Disposable d) throws Exception {
        disposable = d;
    }

    private void onRefreshTimeout(Long timeout) throws Exception {
        // The timer may fire before the view is set up, so the layout is checked first.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlna_devices;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(DeviceListEvent event) {
        // The list is redrawn without fetching it again from DeviceManager, then the selection is
        // re-checked against the updated contents.
        deviceAdapter.notifyDataSetChanged();
        selectCurrentDevice();
    }

    /**
     * 选中当前设备
     */
    public final void selectCurrentDevice() {
        // reset device
        ClingDevice currentDevice = DeviceManager.getInstance().getSelectedDevice();
        // The index defaults to 0, so with no selection, or a selection no longer in the list, the
        // first device becomes selected. Example: in [A, B, C] with B selected the loop sets the
        // index to 1 and B stays selected; with D selected nothing matches and A is chosen.
        int resetIndex = 0;
        if (currentDevice == null) {
            if (devices.size() > 0) {
                DeviceManager.getInstance().setSelectedDevice(devices.get(resetIndex));
                deviceAdapter.notifyItemChanged(resetIndex);
            }
        } else {
            // 这里判断当前选中设备在不在更新之后的设备列表中，有可能已经下线了
            if (devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    ClingDevice clingDevice = devices.get(i);
                    if (clingDevice.getDevice().getIdentity().equals(currentDevice.getDevice().getIdentity())) {
                        resetIndex = i;
                        break;
                    }
                }
                // The selection is re-set to the list's own entry, and only that row is notified.
                DeviceManager.getInstance().setSelectedDevice(devices.get(resetIndex));
                deviceAdapter.notifyItemChanged(resetIndex);
            }
        }
        // 如果刷新了列表但还没有设备更新到列表中，就不用取消动画
        if (deviceAdapter.getItemCount() > 0 || !NetworkUtils.isNetworkAvailable(APP.context)) {
            refreshLayout.setRefreshing(false);
        }
        // stop refresh function.
        if (disposable != null) {
            // Cancels the pending timer from searchDevices, so with an empty list and a working
            // network the spinner keeps running instead of stopping 20 ms after the search began.
            disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only warns on resume; no search is started here.
        if (!NetworkUtils.isNetworkAvailable(APP.context)) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent resultMsg) {
        if (refreshLayout != null) {
            // The spinner is shown before searching so the refresh is visible even when no swipe
            // started it.
            refreshLayout.setRefreshing(true);
        }
        searchDevices();
    }

}
