package app.net.interceptor;

import app.util.NetworkUtils;
import app.StringDecoder;

import android.content.Context;

import e.b0;
import e.d_2;
import e.u;
import e.z;

import java.io.IOException;

public class CacheControlInterceptor implements u {

    public Context context;
    public CacheControlInterceptor(Context context) {
        this.context = context;
    }
    
    @Override
    public b0 a(u.a_2 chain) throws IOException {

        z request = chain.f();
        boolean netWorkReachable = NetworkUtils.isNetworkAvailable(context);
        if (!netWorkReachable) {
        	request = request.h().c(d_2.b).b();
        }

        b0 response = chain.c(request);
        if (!netWorkReachable) {
            response = response.D()
                    .p(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .p(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .i(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + "")
                    .c();
        } else {
            int suffix = 60;
        	response = response.D()
                    .p(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .p(StringDecoder.decode(new byte[]{}, new byte[]{}))
                    .i(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}) + suffix)
                    .c();
        }
        return response;
    }
}
