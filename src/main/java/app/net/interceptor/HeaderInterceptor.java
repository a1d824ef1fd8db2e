package app.net.interceptor;

import app.StringDecoder;

import android.util.Log;

import e.b0;
import e.u;
import e.z;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HeaderInterceptor implements u {

	public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
	
	public HashMap<String, Object> headers;

	public HeaderInterceptor(HashMap<String, Object> headers) {
		this.headers = headers;
	}
	
	@Override
	public b0 a(u.a_2 chain) throws IOException {

        z.a_2 builder = chain.f()
                .h();

        if (headers != null) {

            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                builder.a(entry.getKey(), entry.getValue().toString());
                Log.d(logTag, entry.getKey() + StringDecoder.decode(new byte[]{}, new byte[]{}) + entry.getValue().toString());
            }
        }
        z request = builder.b();
        return chain.c(request);
	}
}
