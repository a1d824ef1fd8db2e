/*
 * Builds the shared OkHttpClient and Retrofit instance held in static fields. createRetrofit
 * rebuilds the client on every call, then wraps it with RxJava 2 call adaptation and a Gson
 * converter. The client chains body-level logging, fixed headers and a cache-control interceptor,
 * and it has a disk cache under the app cache directory. Its TLS setup hands certificate and
 * hostname checks to the platform defaults through the two nested classes.
 */
package app.net.http;

import app.StringDecoder;
import app.network.gson.GsonConverterFactory;
import app.net.interceptor.CacheControlInterceptor;
import app.net.interceptor.HeaderInterceptor;

import android.os.Build;

import com.qunxun.baselib.app.BaseApplication;
import okhttp3.logging.HttpLoggingInterceptor;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClientFactory {
    /**
     * Written by initClient; unlike retrofit, it is not volatile.
     */
    public static OkHttpClient client;
    public static volatile Retrofit retrofit;
    public static final String defaultLabel = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Returns null if the protocol name is unknown or init fails, and the result goes straight
     * into the builder in initClient.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Null key managers mean no client certificate is offered; trust decisions go to
            // SystemTrustManager.
            sslContext.init(null, new TrustManager[]{new SystemTrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }

    public static void initClient() {
        // Added as a network interceptor, so it sees requests and replies as sent on the wire,
        // after the application interceptors added below.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLogger());
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        File cacheDir = new File(BaseApplication.getContext().getCacheDir(), StringDecoder.decode(new byte[]{}, new byte[]{}));
        // 52428800 bytes is 50 × 1024 × 1024, i.e. 50 MiB.
        Cache cache = new Cache(cacheDir, 52428800L);
        // This SystemTrustManager is a separate instance from the one inside the SSLContext, but
        // both read the same system trust store.
        OkHttpClient.Builder builder = (new OkHttpClient.Builder()).addNetworkInterceptor(interceptor).addInterceptor(new HeaderInterceptor(createHeaders())).addInterceptor(new CacheControlInterceptor(BaseApplication.getContext())).sslSocketFactory(createSslSocketFactory(), new SystemTrustManager()).hostnameVerifier(new SystemHostnameVerifier()).cache(cache);
        TimeUnit unit = TimeUnit.SECONDS;
        // Connecting waits up to 15 s, and reads and writes up to 30 s each; failed connections
        // are retried.
        client = builder.connectTimeout(15L, unit).readTimeout(30L, unit).writeTimeout(30L, unit).retryOnConnectionFailure(true).build();
    }

    /**
     * Builds a new map on each call; the second header carries the Android release string.
     */
    public static HashMap<String, Object> createHeaders() {
        HashMap<String, Object> headers = new HashMap<>();
        headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        headers.put(StringDecoder.decode(new byte[]{}, new byte[]{}), Build.VERSION.RELEASE);
        return headers;
    }

    public static Retrofit createRetrofit(String baseUrl) {
        // Each call replaces both static fields, so earlier Retrofit instances keep their own
        // older client.
        initClient();
        retrofit = (new Retrofit.Builder()).baseUrl(baseUrl).client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.createDefault()).build();
        return retrofit;
    }

    public static class SystemHostnameVerifier implements HostnameVerifier {
        public SystemHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Hands the check to the platform's default HTTPS hostname verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * 使用系统默认信任库校验证书；无法取得系统信任库时拒绝所有证书。
     */
    public static class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        public SystemTrustManager() {
            X509TrustManager found = null;
            try {
                // Initialising with a null KeyStore loads the platform's default CA set, and the
                // first X509 manager found is kept.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            delegate = found;
        }

        private X509TrustManager requireDelegate() throws CertificateException {
            if (delegate == null) {
                // Throwing CertificateException makes the handshake abort.
                throw new CertificateException("No system trust manager available");
            }
            return delegate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            requireDelegate().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            requireDelegate().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than null when there is no delegate.
            if (delegate == null) {
                return new X509Certificate[0];
            }
            return delegate.getAcceptedIssuers();
        }
    }
}
