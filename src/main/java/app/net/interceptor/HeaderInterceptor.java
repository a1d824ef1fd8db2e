/*
 * OkHttp interceptor that copies a fixed map of headers onto each outgoing request and logs every
 * name and value before sending.
 */
package app.net.interceptor;

import app.StringDecoder;

import android.util.Log;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HeaderInterceptor implements Interceptor {

	public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
	
	public HashMap<String, Object> headers;

	public HeaderInterceptor(HashMap<String, Object> headers) {
		this.headers = headers;
	}
	
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {

        Request.Builder builder = chain.request()
                .newBuilder();

        if (headers != null) {

            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                // addHeader appends rather than replaces, so a name already on the request ends up
                // with both values. Each value goes through toString, so a null map value throws.
                builder.addHeader(entry.getKey(), entry.getValue().toString());
                Log.d(logTag, entry.getKey() + StringDecoder.decode(new byte[]{}, new byte[]{}) + entry.getValue().toString());
            }
        }
        Request request = builder.build();
        return chain.proceed(request);
	}
}
