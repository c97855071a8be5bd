/* Stand-in for the TapTap SDK's init options (no registry serves the SDK); init reads the credentials. */
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    final String clientId;
    final String clientToken;

    public TapTapSdkOptions(String clientId, String clientToken, int region, String gameVersion,
                            boolean enableLog, TapTapLanguage language, int orientation) {
        this.clientId = clientId;
        this.clientToken = clientToken;
    }
}
