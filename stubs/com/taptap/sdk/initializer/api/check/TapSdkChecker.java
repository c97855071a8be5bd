/* Stand-in for the TapTap SDK's init check (no registry serves the SDK). */
package com.taptap.sdk.initializer.api.check;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.TapLogger;

public final class TapSdkChecker {
    public static final TapSdkChecker INSTANCE = new TapSdkChecker();

    private TapSdkChecker() {}

    /** Whether TapTapSdk.init has succeeded; logs it when not and {@code logMissing} is set. */
    public boolean checkInitialize(boolean logMissing) {
        boolean ok = TapTapSdk.isInitialized();
        if (!ok && logMissing) TapLogger.loge("TapSdkChecker", "TapTapSdk is not initialized");
        return ok;
    }
}
