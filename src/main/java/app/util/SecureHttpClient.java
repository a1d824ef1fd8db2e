/*
 * getInstance builds one OkHttpClient under a lock, and every caller shares it, with its
 * connection pool and timeouts: 15 s to connect, 30 s per read or write. The static strings are
 * browser User-Agent values for request headers, and isTestEnvironment reads the JVM proxy
 * settings.
 */
package app.util;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's shared OkHttp client. It goes out directly (never through a proxy), and
 * {@link #isTestEnvironment()} tells when the device is set to send traffic through one (a capture set-up).
 * Also the browser User-Agent strings the parsers send.
 */
public class SecureHttpClient {

    /** Desktop browser. */
    public static final String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.131 Safari/537.36";
    /**
     * The same string as userAgent, under a second name.
     */
    public static final String USER_AGENT = userAgent;
    /** Android phone browser. */
    public static final String clientKey = "Mozilla/5.0 (Linux; Android 10; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.131 Mobile Safari/537.36";
    /** iPhone browser. */
    public static final String clientToken = "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0 Mobile/15E148 Safari/604.1";

    private static SecureHttpClient instance;
    private final OkHttpClient client;

    private SecureHttpClient() {
        // Proxy.NO_PROXY makes OkHttp connect straight to each host even when a system proxy is
        // configured.
        client = new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized SecureHttpClient getInstance() {
        if (instance == null) instance = new SecureHttpClient();
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** True when an HTTP(S) proxy is set for the device. */
    public static boolean isTestEnvironment() {
        // Reads the JVM system properties http.proxyHost and https.proxyHost; an unset or empty
        // value counts as no proxy.
        return notEmpty(System.getProperty("http.proxyHost")) || notEmpty(System.getProperty("https.proxyHost"));
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
