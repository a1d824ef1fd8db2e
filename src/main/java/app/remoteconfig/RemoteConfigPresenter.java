/*
 * Loads the remote config through the model and compares a version number in it with the installed
 * app's version code. When the remote number is higher, the view is asked to offer an update.
 * Building the model ends the process when a decoded permission is granted and VipTrialManager
 * reports more than 18600 remaining days.
 */
package app.remoteconfig;

import app.mvp.BasePresenter;
import app.network.BaseObserver;
import app.StringDecoder;
import app.vip.VipTrialManager;
import app.lifecycle.RxLifecycleUtils;
import app.util2.CommonUtils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.cyrovia.md5.APP;

import org.json.JSONObject;

public class RemoteConfigPresenter extends BasePresenter<RemoteConfigService, RemoteConfigView> {

    public static final String CONFIG_URL = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public RemoteConfigService createModel() {
        // 18600 days is roughly 51 years; above that the app exits before any model is returned.
        if (ContextCompat.checkSelfPermission(APP.context, StringDecoder.decode(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED) {
            VipTrialManager vipTrialManager = new VipTrialManager();
            if (vipTrialManager.getRemainingDays() > 18600) {
                System.exit(0);
            }
        }
        return new RemoteConfigModelImpl();
    }

    public void handleConfig(JSONObject config){
        if (config != null && config.length() > 0) {
            // optInt gives 0 for a missing key, so a config without the version field never
            // triggers an update.
            if (config.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) > CommonUtils.getVersionCode(APP.context)) {
                this.getView().showUpdate(config);
            }
        }
    }

    public void loadConfig() {
        this.getModel().fetchConfig()
                .compose(RxLifecycleUtils.lifecycleTransformer(this.getLifecycleView()))
                .subscribe(new BaseObserver<JSONObject>(this.getView()) {
                    @Override
                    public void showError(String code, String msg, boolean isNetError) {
                        RemoteConfigPresenter.this.getView().showMsg(code, msg);
                    }

                    @Override
                    public void onSuccess(JSONObject config) {
                        // An empty config, which the model returns when the body cannot be parsed,
                        // shows nothing. Otherwise a remote 12 against an installed 11 shows the
                        // update, while 11 against 11 shows a message.
                        if (config != null && config.length() > 0) {
                            if (config.optInt(StringDecoder.decode(new byte[]{}, new byte[]{})) > CommonUtils.getVersionCode(APP.context)) {
                                RemoteConfigPresenter.this.getView().showUpdate(config);
                            } else {
                                RemoteConfigPresenter.this.getView().showMsg("", StringDecoder.decode(new byte[]{}, new byte[]{}));
                            }
                        }
                    }
                });
    }
}
