// Stand-in for the YC player's VideoPlayerConfig (com.yc.video.config, not served by Maven Central):
// the app-wide player settings the callers set (logging, kernel factory).
package com.yc.video.config;

import com.yc.kernel.factory.PlayerFactory;

public final class VideoPlayerConfig {
    public final boolean logEnabled;
    public final PlayerFactory playerFactory;

    private VideoPlayerConfig(Builder builder) {
        this.logEnabled = builder.logEnabled;
        this.playerFactory = builder.playerFactory;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean logEnabled;
        private PlayerFactory playerFactory;

        public Builder setLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public Builder setPlayerFactory(PlayerFactory factory) {
            this.playerFactory = factory;
            return this;
        }

        public VideoPlayerConfig build() {
            return new VideoPlayerConfig(this);
        }
    }
}
