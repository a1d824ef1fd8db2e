/*
 * Singleton whose init creates a video-cache folder under the config context's cache folder, but
 * only when the cache is enabled and a context is set; the config itself is not stored.
 */
package lib.player.cache.config;

import java.io.File;

/**
 * The player's video cache: {@link #init} takes its settings and, when the cache is on, makes its folder in the
 * app's cache folder.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void init(CacheConfig config) {
        if (config.isEnabled() && config.getContext() != null) {
            // mkdirs returns false for a folder that already exists, and its result is ignored, so
            // calling init again is harmless.
            new File(config.getContext().getCacheDir(), "video-cache").mkdirs();
        }
    }
}
