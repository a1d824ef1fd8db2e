package app.remoteconfig;

import app.mvp.MvpView;

import org.json.JSONObject;

public interface RemoteConfigView extends MvpView {
    void showUpdate(JSONObject config);
}
