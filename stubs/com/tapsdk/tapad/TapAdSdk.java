/* Stand-in for the TapAd SDK's start-up (no registry serves the SDK; the ad service is not rebuilt). */
package com.tapsdk.tapad;

import android.content.Context;
import android.util.Log;

public final class TapAdSdk {
    static volatile TapAdConfig config;

    private TapAdSdk() {}

    public static void init(Context context, TapAdConfig config) {
        TapAdSdk.config = config;
        Log.i("TapAdSdk", "init media=" + config.mediaName + " debug=" + config.debug);
    }
}
