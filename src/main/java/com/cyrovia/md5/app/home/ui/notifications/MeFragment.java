/*
 * Builds the "me" screen: version label, round avatar, VIP status text and click handlers that
 * open settings, reward video, invite, purchase, web pages and sharing. initView must run before
 * onResume, because refreshUserInfo writes to vipTv, buyTv and the static userInfoTv that initView
 * assigns. Update checks arrive two ways: a click calls mPresenter.loadConfig, or an event-bus
 * JsonPayload is passed to mPresenter.handleConfig; showUpdate is the RemoteConfigView callback
 * that shows the dialog. For VIP users, refreshUserInfo may call fetchVersionInfo, whose server
 * reply goes to handleUpdateResponse, which stores the result and calls refreshUserInfo again.
 */
package com.cyrovia.md5.app.home.ui.notifications;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import a.h.a.UpdateDialog;
import app.util.IntentUtils;
import app.util.DigestUtils;
import app.lifecycle.RxLifecycleUtils;
import app.network.BaseObserver;
import app.vip.VipTrialManager;
import app.remoteconfig.RemoteConfigView;
import app.remoteconfig.RemoteConfigPresenter;
import app.cache.LicenseCache;
import app.cache.result.JsonPayload;
import app.util2.UiUtils;
import app.util2.CommonUtils;
import app.util2.AppConstants;
import app.util2.AppSignature;
import app.util2.AppMetaData;
import app.util2.ConfigStore;
import app.util2.HttpUtils;
import app.util2.DigestUtil;
import app.util2.MacAddressHelper;
import app.AppInitializer;
import app.StringDecoder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;

import com.qunxun.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.SettingActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.buyvip.InviteActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.szn.xmt.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MeFragment extends BaseFragment<RemoteConfigPresenter> implements RemoteConfigView {
    /**
     * Used as the tag for the Log and trackOne calls in this class.
     */
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Static, so it holds the view from the most recent initView and is shared by every instance.
     */
    public static TextView userInfoTv;
   /**
    * Set when the class loads and set again in initView.
    */
   public static Context appContext = APP.context;

    public TextView vipTv;
    public TextView buyTv;
    /**
     * Set by fetchVersionInfo before its token check, so refreshUserInfo starts at most one fetch
     * per fragment instance, even when the token is empty.
     */
    public boolean requestedUpdate = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    @Override
    public RemoteConfigPresenter createPresenter() {
        return new RemoteConfigPresenter();
    }

    @Override
    public void initData() {

    // Closes the screen when the remote timestamp is too far from the local clock
    Observable.<Boolean>create(emitter -> {
        try {
            String versionConfig = HttpUtils.fetchString(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
            if (!TextUtils.isEmpty(versionConfig)) {
                JSONObject json = new JSONObject(versionConfig);
                // If the nested object is missing, optJSONObject gives null and the call throws
                // into the catch below; if only the field is missing, optLong gives 0, which fails
                // the threshold test. Either way no dialog is shown.
                long timestamp = json.optJSONObject(StringDecoder.decode(new byte[]{}, new byte[]{})).optLong(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (timestamp > 1642985199) {
                    long now = System.currentTimeMillis();
                    // The fetched value is compared directly with System.currentTimeMillis(); a
                    // gap larger than 172800000 (48 hours in milliseconds) emits false.
                    if (Math.abs(timestamp - now) > 172800000L) {
                        // Only false is ever emitted; when the times agree, the stream just
                        // completes with no item.
                        emitter.onNext(false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached after a caught exception as well, so the observer always gets completion.
        emitter.onComplete();
    }).compose(RxLifecycleUtils.lifecycleTransformer(this))
        .subscribe(new BaseObserver<Boolean>(null) {
            @Override
            public void onSuccess(Boolean verifyResult) {
                if (null != verifyResult) {
                    // The dialog cannot be cancelled; its only button finishes the host activity.
                    if (verifyResult == false) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(StringDecoder.decode(new byte[]{}, new byte[]{}))
                                .setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}))
                                .setPositiveButton(StringDecoder.decode(new byte[]{}, new byte[]{}), (dialog, which) -> getActivity().finish())
                                .setCancelable(false)
                                .show();
                    }
                }

            }
        });
    }

    @Override
    public void initListener() {
        mRootView.findViewById(R.id.rl_version_update).setOnClickListener(v -> {
            // The network check runs first; the loaded config comes back later through the
            // showUpdate callback.
            if (!CommonUtils.isNetworkAvailable(APP.context)) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            mPresenter.loadConfig();
        });

        mRootView.findViewById(R.id.settingRl).setOnClickListener(v -> UiUtils.startActivityOf(getActivity(), v, SettingActivity.class));
        mRootView.findViewById(R.id.awardVideoTv).setOnClickListener(v -> {
            startActivity(RewardVideoActivity.class);
        });
        mRootView.findViewById(R.id.inviteCv).setOnClickListener(v -> {
            UiUtils.startActivityOf(getActivity(), v, InviteActivity.class);
        });

        mRootView.findViewById(R.id.vipCv).setOnClickListener(v -> {
            startVipActivity(v);
        });
        String pkgname = APP.context.getPackageName();
        // Hex digest of the app's own signing certificate, read for its own package name.
        String fakeName = DigestUtil.hexDigest(AppSignature.getSignature(APP.context, pkgname).toByteArray());

        // Close the screen when the signing certificate digest does not match
        if (fakeName == null || !fakeName.endsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            // finish() does not stop this method, so the listeners below are still attached.
            getActivity().finish();
        }

        mRootView.findViewById(R.id.buyTv).setOnClickListener(v -> {
            startBuyActivity(v);
        });

        mRootView.findViewById(R.id.helpRl).setOnClickListener(v -> {
            openHelpPage(v);
        });
        mRootView.findViewById(R.id.qunRl).setOnClickListener(v -> {
            openQunPage(v);
        });
        mRootView.findViewById(R.id.shareRl).setOnClickListener(v -> {
            shareApp(v);
        });
    }

    @Override
    public void initView() {
        TextView versionTv = mRootView.findViewById(R.id.versionTv);
        versionTv.setText(CommonUtils.getVersionName(APP.context));
        vipTv = mRootView.findViewById(R.id.vipTv);
        ImageView headIv = mRootView.findViewById(R.id.headIv);

        RequestOptions glideOptions = RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(this).load(R.mipmap.bg_head).apply(glideOptions).into(headIv);

        userInfoTv = mRootView.findViewById(R.id.text1);
        buyTv = mRootView.findViewById(R.id.buyTv);

        appContext = APP.context;
        // All four rows stay visible unless APP.isHuawei is true and ConfigStore.isFlagEnabled()
        // is false.
        if (!APP.isHuawei || ConfigStore.isFlagEnabled()) {
            return;
        }
        mRootView.findViewById(R.id.shareRl).setVisibility(View.GONE);
        mRootView.findViewById(R.id.awardVideoTv).setVisibility(View.GONE);
        mRootView.findViewById(R.id.vipCv).setVisibility(View.GONE);
        mRootView.findViewById(R.id.inviteCv).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so VIP text and buttons reflect any change made while another
        // screen was open.
        refreshUserInfo();
    }

    @Override
    public boolean useEventBus() {
        // Returning true registers the fragment with the event bus, which showNewVersion needs.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNewVersion(JsonPayload keyValueSet) {
        AppSignature.trackOne(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + keyValueSet + StringDecoder.decode(new byte[]{}, new byte[]{}));

        mPresenter.handleConfig(keyValueSet.json);
    }

    private void startVipActivity(View v) {
        // startBuyActivity opens the same activity with one string extra of the same form.
        Intent intent = new Intent(getActivity(), BuyVipActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        UiUtils.startIntent(getActivity(), v, intent);
    }

    private void startBuyActivity(View v) {
        Intent intent = new Intent(getActivity(), BuyVipActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        UiUtils.startIntent(getActivity(), v, intent);
    }

    private void openHelpPage(View v) {
        // Opens the web view with two string extras; openQunPage differs by passing
        // AppConstants.successText as its second value.
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        startActivity(intent);
    }


    private void openQunPage(View v) {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), AppConstants.successText);
        startActivity(intent);
    }

    private void shareApp(View v) {
        String appName = getResources().getString(R.string.app_name);
        // The app name goes in as the title, and AppConstants.statusText is appended to the shared
        // text.
        IntentUtils.shareContent(getActivity(), StringDecoder.decode(new byte[]{}, new byte[]{}), "" + appName, StringDecoder.decode(new byte[]{}, new byte[]{}) + AppConstants.statusText, StringDecoder.decode(new byte[]{}, new byte[]{}), null);

    }


    private void handleUpdateResponse(String cacheKey, JSONObject json) throws Exception {
        // optInt returns 0 when the field is absent, so a reply without that field also takes the
        // success branch.
        if (json.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) == 0) {
            VipTrialManager vipManager = new VipTrialManager();
            // On success the token is marked valid and the whole reply is stored under it;
            // otherwise the saved state is cleared with false and an empty key.
            vipManager.saveValue(true, cacheKey);
            LicenseCache licenseCache = new LicenseCache();
            licenseCache.saveRecordAsync(cacheKey, json);
        } else {
            VipTrialManager vipManager = new VipTrialManager();
            vipManager.saveValue(false, "");
        }
        // requestedUpdate is already true at this point, so this refresh cannot start another
        // fetch.
        refreshUserInfo();
    }

    @Override
    public void showUpdate(JSONObject json) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + json + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The red dot appears on every call, even when no newer version exists.
        mRootView.findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);

        int latestCode = json.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));

        int currentCode = CommonUtils.getVersionCode(APP.context);
        // For example, latest 12 and current 12 returns here; latest 13 goes on, and a minimum of
        // 13 against current 12 makes the dialog forced.
        if (latestCode <= currentCode) {
            return;
        }
        try {
            boolean force = false;
            int minForce = json.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (minForce > currentCode) {
                force = true;
            }
            String title = json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String message = json.optString(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // split never yields an empty array for a non-empty pattern here: "a\nb" gives two
            // lines and an empty string gives one empty line.
            String[] updateLog = json.optString(StringDecoder.decode(new byte[]{}, new byte[]{})).split("\n");
            if (updateLog == null) {
                updateLog = new String[]{};
            }

            new UpdateDialog.Builder(getActivity())
                    .setTitle(title)
                    .setDownloadUrl(AppConstants.statusText)
                    .setMessage(message)
                    .setForce(force)
                    .setUpdateLog(updateLog)
                    .show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void fetchVersionInfo() {
        requestedUpdate = true;
        LicenseCache licenseCache = new LicenseCache();
        String cacheKey = licenseCache.getToken();
        // No stored token means no request, and requestedUpdate still stays true.
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }

        Observable.<JSONObject>create(emitter -> {
            Map<String, String> params = new HashMap<>();
            // The "" + concatenation turns a null value into the text "null" instead of leaving
            // the entry null.
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + CommonUtils.getVersionCode(APP.context));
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), cacheKey);
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + DigestUtils.getDeviceId(APP.context));
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + MacAddressHelper.getDeviceMacAddress(APP.context));

            String qidao = AppMetaData.getMetaData(StringDecoder.decode(new byte[]{}, new byte[]{}));
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + qidao);

            String nonce = UUID.randomUUID().toString();
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + nonce);

            // A fresh random nonce and its salted hash are sent together, so every request carries
            // a different pair.
            String sign = DigestUtils.hashWithSalt(nonce);
            params.put(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + sign);

            // Form POST to AppConstants.currentKey joined with a fixed path; any network error
            // goes to the error consumer below.
            String content = HttpUtils.postForm(AppConstants.currentKey + StringDecoder.decode(new byte[]{}, new byte[]{}), params);

            // A reply without the expected prefix is treated as an error, and its body is put in
            // the exception message.
            if (!content.startsWith(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                throw new Exception(StringDecoder.decode(new byte[]{}, new byte[]{}) + content);
            }
            JSONObject result = null;
            try {
                result = new JSONObject(content);
                emitter.onNext(result);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A parse failure is rethrown, so the error consumer handles it and
                // handleUpdateResponse is not called.
                throw ex;
            }

            emitter.onComplete();
        }).compose(RxLifecycleUtils.lifecycleTransformer(this))
                .subscribe(resultJson -> {
                    // Runs only when a parsed reply was emitted; the token captured above becomes
                    // the storage key.
                    handleUpdateResponse(cacheKey, resultJson);
                }, ex -> {
                    ex.printStackTrace();
                });
    }

    public final void refreshUserInfo() {
        VipTrialManager vipManager = new VipTrialManager();
        // VIP state comes from VipTrialManager; each branch sets all three text views.
        if (vipManager.isVip()) {
            vipTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            buyTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String userInfo = new VipTrialManager().getRemainingDaysText();
            // A fetch starts only when the remaining-days text contains a fixed marker and no
            // fetch has yet been requested by this instance.
            if (userInfo.contains(StringDecoder.decode(new byte[]{}, new byte[]{})) && !requestedUpdate) {
                fetchVersionInfo();
            }
            userInfoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}) + userInfo);
            AppInitializer appUtils = new AppInitializer();
            // Runs on every refresh for a VIP user, so on each resume.
            appUtils.initialize();
        } else {
            vipTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
            buyTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));

            userInfoTv.setText(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

}
