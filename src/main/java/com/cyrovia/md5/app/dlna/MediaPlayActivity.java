/*
 * Screen shown while casting. At start it reads the current item from CastManager and the selected
 * renderer from DeviceManager, then shows the item's title and the device's friendly name. The
 * stop button stops playback and closes the screen. It has no presenter and reads nothing from its
 * intent.
 */
package com.cyrovia.md5.app.dlna;

import app.mvp.BasePresenter;
import lib.dlna.cast.entity.ClingDevice;
import lib.dlna.cast.manager.CastManager;
import lib.dlna.cast.manager.DeviceManager;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.szn.xmt.R;

import org.fourthline.cling.support.model.item.Item;

/**
 * What is being cast, and to which renderer; stop ends playback there.
 */
public class MediaPlayActivity extends BaseMvpActivity {

    public static void startSelf(Context context) {
        Intent intent = new Intent(context, MediaPlayActivity.class);
        // Starting an activity from a context that is not an activity, such as an application or
        // service, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_play;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        Item item = CastManager.getInstance().getCurrentItem();
        // Either may be null when nothing is being cast or no device is chosen; the matching view
        // then shows an empty string.
        ClingDevice device = DeviceManager.getInstance().getSelectedDevice();
        ((TextView) findViewById(R.id.titleTv)).setText(item == null ? "" : item.getTitle());
        ((TextView) findViewById(R.id.deviceTv)).setText(device == null ? "" : device.getDevice().getDetails().getFriendlyName());
    }

    @Override
    public void initListener() {
        findViewById(R.id.stopBtn).setOnClickListener(v -> {
            // Stop is sent before finishing, so the renderer is told to stop even though this
            // screen goes away.
            CastManager.getInstance().stop();
            finish();
        });
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created for this screen.
        return null;
    }
}
