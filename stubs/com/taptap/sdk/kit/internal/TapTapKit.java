/* Stand-in for the TapTap SDK's kit holder (no registry serves the SDK): the init Context. */
package com.taptap.sdk.kit.internal;

import android.content.Context;

public final class TapTapKit {
    public static final TapTapKit INSTANCE = new TapTapKit();

    private volatile Context context;

    private TapTapKit() {}

    /** The application Context kept by TapTapSdk.init, or null before it. */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
