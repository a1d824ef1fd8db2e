/*
 * Logger handed to the body-level HTTP logging interceptor; log discards every message, so nothing
 * is printed.
 */
package app.net.http;

import app.StringDecoder;

import okhttp3.logging.HttpLoggingInterceptor;

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    public static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    @Override
    public void log(String message) {
    }
}
