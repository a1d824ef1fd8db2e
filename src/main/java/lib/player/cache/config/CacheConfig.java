/*
 * Plain mutable holder of cache settings; only enabled and context have getters, and those two are
 * all that CacheManager.init reads.
 */
package lib.player.cache.config;

import android.content.Context;

/**
 * Settings of the player's video cache: on/off, cache level, the context whose cache folder holds it, the
 * progress interval in ms and debug logging.
 */
public class CacheConfig {
    private boolean enabled;
    private int level;
    /**
     * A context held here stays alive as long as the config does; its getCacheDir is where init
     * makes the cache folder.
     */
    private Context context;
    private long interval;
    private boolean debug;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
