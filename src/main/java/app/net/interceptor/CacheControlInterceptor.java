/*
 * OkHttp interceptor that makes requests cache-only while the device has no network and rewrites
 * caching headers on every response. Reachability is checked once per call, and that one flag
 * drives both the request change and which header value the response gets.
 */
package app.net.interceptor;

import app.util.NetworkUtils;
import app.StringDecoder;

import android.content.Context;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

public class CacheControlInterceptor implements Interceptor {

    public Context context;
    public CacheControlInterceptor(Context context) {
        this.context = context;
    }
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        boolean netWorkReachable = NetworkUtils.isNetworkAvailable(context);
        if (!netWorkReachable) {
        	// FORCE_CACHE makes OkHttp answer from its cache only, without contacting the server.
        	request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }

        Response response = chain.proceed(request);
        if (!netWorkReachable) {
            // Both header removals happen before header() sets the new value, so the response
            // carries only that value. Offline the value is the decoded string alone; online it
            // has 60 appended.
            response = response.newBuilder()
                    .removeHeader(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .removeHeader(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .header(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + "")
                    .build();
        } else {
            int suffix = 60;
        	response = response.newBuilder()
                    .removeHeader(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .removeHeader(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .header(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + suffix)
                    .build();
        }
        return response;
    }
}
