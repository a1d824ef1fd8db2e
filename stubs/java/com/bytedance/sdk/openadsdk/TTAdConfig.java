// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds, no ad is ever delivered.
package com.bytedance.sdk.openadsdk;

/** The SDK's start settings; the stand-in keeps them and uses none. */
public class TTAdConfig {
    public String appId;
    public String appName;
    public boolean debug;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * Only appId, appName and debug are kept: this and the other setters ignore their
         * argument, whereas the SDK's builder records it.
         */
        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
