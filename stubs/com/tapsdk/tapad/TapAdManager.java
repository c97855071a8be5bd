/* Stand-in for the TapAd SDK's entry point (no registry serves the SDK; the ad service is not rebuilt). */
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    private TapAdManager() {}

    public static TapAdManager get() {
        return INSTANCE;
    }

    public TapAdNative createAdNative(Activity activity) {
        return new TapAdNative();
    }
}
