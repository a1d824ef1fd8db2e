/*
 * Shows the device identifier and the user's invite statistics, and lets the user spend invites or
 * open the share screen. initView binds the views and initListener wires the clicks; initData then
 * shows the device id and, if a remote config switch matches, calls loadInviteInfo. loadInviteInfo
 * posts the device id, a metadata value and the version code, then shows the three counts it gets
 * back. It enables consuming once enough invites are available and calls checkVip once enough VIP
 * credits exist. checkVip compares the server end time with the local VIP state, and consumeInvite
 * reloads the counts after a successful spend.
 */
package com.cyrovia.md5.app.buyvip;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.lifecycle.RxLifecycleUtils;
import app.util.DigestUtils;
import app.util.HttpUtils;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.cache.LicenseCache;
import app.cache.StatsReporter;
import app.util2.AppConstants;
import app.util2.AppMetaData;
import app.util2.CommonUtils;
import app.util2.ConfigStore;
import app.util2.UiUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.Observable;

import com.qunxun.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.szn.xmt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class drives setup through getLayoutId, initView, initData and initListener, and the
 * layout must contain every id looked up here.
 */
public class InviteActivity extends BaseMvpActivity {
    /**
     * These views are set in initView and written later from the network callbacks, so they must
     * be bound before loadInviteInfo runs.
     */
    public TextView uuidText;
    public TextView inviteInfoText;
    public Button consumeButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite;
    }

    /**
     * Runs from the dialog's negative button: it reads an end time from the same stats object the
     * dialog was built with and goes the same way as the no-dialog branch of checkVip.
     */
    private void onNegativeClicked(JSONObject jsStats, DialogInterface dialogInterface, int which) {
        long newEndTime = jsStats.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
        showRemainingDays(jsStats, newEndTime);
    }

    @Override
    public void initData() {
        // The label text is prefixed to the id that onUuidClicked copies, so the clipboard gets
        // the bare id without the prefix.
        uuidText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + DigestUtils.getDeviceId(this));
        // Reads the time of the last successful load from this activity's private preferences; the
        // default 0 puts a first visit far outside the window.
        long lastLoadTime = getPreferences(Context.MODE_PRIVATE).getLong(StringDecoder.decode(new byte[]{}, new byte[]{}), 0L);
        // The window is 2 × 60 × 1000 = 120000 ms; a recent load only produces a toast, and
        // loading still goes ahead below.
        if (System.currentTimeMillis() - lastLoadTime < 2 * 60 * 1000) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        String inviteSwitch = ConfigStore.getConfigValueOrDefault(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Any config value other than the one compared here, the default included, hides the
        // invite section and makes no request.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(inviteSwitch)) {
            loadInviteInfo();
        } else {
            findViewById(R.id.inviteLl).setVisibility(View.GONE);
        }

    }


    @Override
    public void initView() {
        uuidText = findViewById(R.id.uuidTv);
        inviteInfoText = findViewById(R.id.inviteInfoTv);
        consumeButton = findViewById(R.id.consumeBtn);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initListener() {
        // The share and consume buttons are looked up by id here, while consumeButton is also kept
        // as a field so the callback can toggle it.
        findViewById(R.id.uuidTv).setOnClickListener(this::onUuidClicked);
        findViewById(R.id.shareBtn).setOnClickListener(this::openShare);
        findViewById(R.id.consumeBtn).setOnClickListener(this::onConsumeClicked);
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; all requests are made directly in this activity.
        return null;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    private void onUuidClicked(View view) {
        CommonUtils.copyToClipboard(DigestUtils.getDeviceId(this));
    }

    private void openShare(View view) {
        startActivity(ShareActivity.class);
    }

    private void onConsumeClicked(View view) {
        consumeInvite();
    }

    /**
     * Posts device id, metadata value and version code as form fields, parses the reply as JSON
     * and updates the invite text and button.
     */
    public final void loadInviteInfo() {
        Observable.<JSONObject>create(emitter -> {
            try {
                Map<String, String> pmt = new HashMap<>();
                pmt.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DigestUtils.getDeviceId(APP.context));
                pmt.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})));
                pmt.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + CommonUtils.getVersionCode(APP.context));
                // The endpoint is AppConstants.defaultKey followed by a path, so the key must hold
                // the base address.
                String ret = HttpUtils.postFormData(AppConstants.defaultKey + StringDecoder.decode(new byte[]{}, new byte[]{}), pmt);
                JSONObject data = new JSONObject(ret);
                emitter.onNext(data);
                emitter.onComplete();
            } catch (JSONException e) {
                e.printStackTrace();
                JSONObject data = new JSONObject();
                emitter.onNext(data);
                emitter.onComplete();
            }


        }).compose(RxLifecycleUtils.lifecycleTransformer(InviteActivity.this)).subscribe(new BaseObserver<JSONObject>(InviteActivity.this, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // 记录上次加载邀请信息的时间
                getPreferences(Context.MODE_PRIVATE).edit().putLong(StringDecoder.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis()).commit();

                // optInt returns 0 for a missing field, which also sends an incomplete reply into
                // the zero-invites branch.
                int inviteCount = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                int vipCount = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                int availableCount = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (inviteCount == 0) {
                    inviteInfoText.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else {
                    inviteInfoText.setText(String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), inviteCount, availableCount, vipCount));
                    // The button is enabled at 9 or more, so 8 leaves it disabled and 9 enables
                    // it; with no invites at all its state is left unchanged.
                    if (availableCount >= 9) {
                        consumeButton.setEnabled(true);
                    } else {
                        consumeButton.setEnabled(false);
                    }

                    // 检查一下VIP时间是否有更新
                    if (vipCount >= 9) {
                        // The VIP check only runs for invited users whose VIP count reaches 9.
                        checkVip();
                    }
                }

            }
        });
    }

    /**
     * Fetches the stats JSON and decides between a confirmation dialog, a remaining-days toast and
     * an expiry toast from the end time it holds.
     */
    public final void checkVip() {
        Observable.<JSONObject>create(emitter -> {
                    StatsReporter stats = new StatsReporter();

                    JSONObject jsStats = stats.fetchStatsJson();

                    emitter.onNext(jsStats);
                    emitter.onComplete();

                }
        ).compose(RxLifecycleUtils.lifecycleTransformer(InviteActivity.this)).subscribe(new BaseObserver<JSONObject>(InviteActivity.this, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                long endTime = jsonObject.optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // A future end time is valid, a past positive one counts as expired, and 0, which
                // is also what a missing field gives, shows nothing.
                if (endTime > System.currentTimeMillis()) {
                    // The dialog appears only when the local VIP is active, not locked, and ends
                    // later than the server time, that is, when the server time would shorten it.
                    if (new VipTrialManager().isVip() && !new LicenseCache().isLocked() && new VipTrialManager().getVipEndTime() > endTime) {
                        showConsumeDialog(jsonObject);
                    } else {
                        showRemainingDays(jsonObject, endTime);
                    }
                } else if (endTime > 0) {
                    // Shown only when the end time is positive but already past.
                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        });
    }

    /**
     * Hands the stats to LicenseCache.saveRecordAsync with an empty first argument, then toasts
     * the days left until newEndTime.
     */
    public final void showRemainingDays(JSONObject jsStats, long newEndTime) {
        LicenseCache cache = new LicenseCache();
        cache.saveRecordAsync("", jsStats);

        long nowTime = System.currentTimeMillis();
        // The integer division rounds down and 1 is added: 36 hours left gives 1 + 1 = 2 days, and
        // 1 hour left gives 0 + 1 = 1.
        long vipDays = (newEndTime - nowTime) / (24 * 3600 * 1000) + 1;
        UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + vipDays + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public final void showConsumeDialog(JSONObject jsStats) {
        // The positive button has no listener and only closes the dialog; only the negative button
        // goes on to save the stats.
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(StringDecoder.decode(new byte[]{}, new byte[]{})).setMessage(StringDecoder.decode(new byte[]{}, new byte[]{})).setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), null).setNegativeButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) ->{
            onNegativeClicked( jsStats, dialog, which);
        }).show();
    }

    /**
     * Sends the same three fields as loadInviteInfo to a different path, then reports the outcome.
     */
    public final void consumeInvite() {
        Observable.<JSONObject>create(emitter -> {
            try {
                Map<String, String> pmt = new HashMap<>();
                pmt.put(StringDecoder.decode(new byte[]{}, new byte[]{}), DigestUtils.getDeviceId(APP.context));
                pmt.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{})));
                pmt.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + CommonUtils.getVersionCode(APP.context));
                String ret = HttpUtils.postFormData(AppConstants.defaultKey + StringDecoder.decode(new byte[]{}, new byte[]{}), pmt);
                JSONObject data = new JSONObject(ret);
                emitter.onNext(data);
                emitter.onComplete();
            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike loadInviteInfo, a bad reply here goes to the observer's error path, so no
                // success toast or reload follows.
                emitter.onError(e);
            }
        }).compose(RxLifecycleUtils.lifecycleTransformer(this)).subscribe(new BaseObserver<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int code = jsonObject.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
                // Only code 200 counts as success; it reloads the counts so the text and button
                // reflect the spent invites.
                if (200 == code) {
                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    loadInviteInfo();
                } else {
                    // The server's own description is shown as the failure message, and an absent
                    // field gives an empty toast.
                    String desc = jsonObject.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    UiUtils.showShortToast(desc);
                }
            }
        });
    }
}
