/*
 * Stand-in for TapTap SDK start-up (no registry serves the SDK). init answers each callback added
 * before it once, posted to the main thread: onInitFail when the client id or token is blank,
 * else onInitSuccess. It keeps the application Context for TapTapKit.
 */
package com.taptap.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.initializer.api.TapInitCallback;
import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.kit.internal.TapTapKit;

import java.util.ArrayList;
import java.util.List;

public final class TapTapSdk {

    /** Code of onInitFail for a blank client id or token. */
    private static final int ERROR_BAD_CREDENTIALS = 1;

    private static final List<TapInitCallback> callbacks = new ArrayList<>();
    private static volatile boolean initialized;

    private TapTapSdk() {}

    public static synchronized void addInitCallback(TapInitCallback callback) {
        callbacks.add(callback);
    }

    public static void init(Context context, TapTapSdkOptions options, TapTapSdkBaseOptions[] moduleOptions) {
        final List<TapInitCallback> waiting;
        synchronized (TapTapSdk.class) {
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        final boolean ok = !isBlank(options.clientId) && !isBlank(options.clientToken);
        if (ok) {
            TapTapKit.INSTANCE.setContext(context.getApplicationContext());
            initialized = true;
        }
        TapLogger.logi("TapTapSdk", "init client=" + options.clientId + " ok=" + ok
                + " modules=" + (moduleOptions == null ? 0 : moduleOptions.length));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                for (TapInitCallback callback : waiting) {
                    if (ok) callback.onInitSuccess();
                    else callback.onInitFail(ERROR_BAD_CREDENTIALS, "client id or client token is blank");
                }
            }
        });
    }

    /** Whether an init has succeeded in this process. */
    public static boolean isInitialized() {
        return initialized;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
