/*
 * Lazily creates a single RemoteApi from a Retrofit built on AppConstants.keyText and then reuses
 * it.
 */
package app.net.http;

import app.net.api.RemoteApi;
import app.util2.AppConstants;

public class ServiceLocator extends HttpClientFactory {
    public static RemoteApi service;

    public static RemoteApi getService() {
        // Only the first call builds a client; later calls return the cached service even if
        // createRetrofit has since been called elsewhere with another base URL.
        if (service == null) {
            service = createRetrofit(AppConstants.keyText).create(RemoteApi.class);
        }
        return service;
    }
}
