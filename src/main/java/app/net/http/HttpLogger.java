package app.net.http;

import app.StringDecoder;

import com.qunxun.baselib.utils.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.a_2 {
    public static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public void b(String message) {
    }
}
