/*
 * Retrofit GET that takes a full URL per call and emits the raw response body as an Observable.
 */
package app.net.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RemoteApi {
    @GET
    Observable<ResponseBody> get(@Url String url);
}
