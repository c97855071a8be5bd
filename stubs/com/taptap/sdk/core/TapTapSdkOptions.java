/* Stand-in for the TapTap SDK's init options (no registry serves the SDK). */
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    final String clientId;
    final String clientToken;
    final int region;
    final String gameVersion;
    final boolean enableLog;
    final TapTapLanguage language;
    final int orientation;

    public TapTapSdkOptions(String clientId, String clientToken, int region, String gameVersion,
                            boolean enableLog, TapTapLanguage language, int orientation) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
        this.gameVersion = gameVersion;
        this.enableLog = enableLog;
        this.language = language;
        this.orientation = orientation;
    }
}
