/*
 * Fetches a remote configuration over HTTP and turns the response into a JSONObject. When the URL
 * contains a decoded marker, it first pulls the JSON out of the HTML page.
 */
package app.remoteconfig;

import app.mvp.DefaultModel;
import app.StringDecoder;
import app.net.http.ServiceLocator;
import app.util2.AppConstants;

import android.text.TextUtils;

import io.reactivex.Observable;

import us.codecraft.xsoup.Xsoup;

import org.json.JSONObject;

public class RemoteConfigModelImpl extends DefaultModel implements RemoteConfigService {

    @Override
    public Observable<JSONObject> fetchConfig() {
        String url = AppConstants.headerName;

        return ServiceLocator.getService()
                .get(url)
                .map(responseBody -> {
                    try {
                        // The body can be read only once, so both parse attempts reuse this
                        // string.
                        String html = responseBody.string();
                        // Any exception, including a parse failure of the extracted text, skips
                        // the whole-body attempt below and yields an empty object; an empty body
                        // gives an empty object too.
                        if (url.contains(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                            String json = Xsoup.select(html, StringDecoder.decode(new byte[]{}, new byte[]{})).get();
                            json = json.trim();
                            if (!TextUtils.isEmpty(json)) {
                                return new JSONObject(json);
                            }
                        }

                        if (!TextUtils.isEmpty(html)) {
                            return new JSONObject(html);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return new JSONObject();
                });
    }
}
