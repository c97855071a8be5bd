/* Stand-in for the TapTap SDK's init callback (no registry serves the SDK). */
package com.taptap.sdk.initializer.api;

public interface TapInitCallback {
    void onInitSuccess();

    void onInitFail(int code, String message);
}
