package app.remoteconfig;

import app.mvp.Model;

import io.reactivex.Observable;

import org.json.JSONObject;

public interface RemoteConfigService extends Model {
    Observable<JSONObject> fetchConfig();
}
