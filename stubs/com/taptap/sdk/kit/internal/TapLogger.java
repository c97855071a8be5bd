/* Stand-in for the TapTap SDK's logger (no registry serves the SDK): writes to android.util.Log. */
package com.taptap.sdk.kit.internal;

import android.util.Log;

public final class TapLogger {
    private TapLogger() {}

    public static void logi(String tag, String message) {
        Log.i(tag, message);
    }

    public static void loge(String tag, String message) {
        Log.e(tag, message);
    }

    public static void loge(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
