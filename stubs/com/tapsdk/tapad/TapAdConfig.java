/* Stand-in for the TapAd SDK's configuration (no registry serves the SDK). */
package com.tapsdk.tapad;

public final class TapAdConfig {
    final long mediaId;
    final String mediaName;
    final String mediaKey;
    final boolean debug;

    private TapAdConfig(Builder builder) {
        this.mediaId = builder.mediaId;
        this.mediaName = builder.mediaName;
        this.mediaKey = builder.mediaKey;
        this.debug = builder.debug;
    }

    public static final class Builder {
        private long mediaId;
        private String mediaName;
        private String mediaKey;
        private boolean debug;

        public Builder withMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mediaName = mediaName;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mediaKey = mediaKey;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
