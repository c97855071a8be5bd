/*
 * Stand-in for the TapTap real-name and anti-addiction service (no registry serves the SDK, and
 * the service is not rebuilt). startup(activity, openId) passes every account: it answers every
 * registered callback with 500, posted to the main thread. From then on the age range is positive
 * and the access token is tied to that openId; before, the range is 0 and the token null.
 */
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.TapLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TapTapCompliance {

    private static final int PASSED = 500;
    /** Age range of a passed account: an adult. */
    private static final int AGE_ADULT = 18;

    private static final List<TapTapComplianceCallback> callbacks = new ArrayList<>();
    private static volatile String passedOpenId;

    private TapTapCompliance() {}

    public static synchronized void registerComplianceCallback(TapTapComplianceCallback callback) {
        callbacks.add(callback);
    }

    public static void startup(Activity activity, final String openId) {
        final List<TapTapComplianceCallback> targets;
        synchronized (TapTapCompliance.class) {
            targets = new ArrayList<>(callbacks);
        }
        TapLogger.logi("TapTapCompliance", "startup openId=" + openId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                passedOpenId = openId;
                for (TapTapComplianceCallback callback : targets) {
                    callback.onComplianceResult(PASSED, Collections.<String, Object>emptyMap());
                }
            }
        });
    }

    /** A token tied to the passed openId, or null before any pass. */
    public static String getCurrentAccessToken() {
        String openId = passedOpenId;
        return openId == null ? null : "compliance-" + openId;
    }

    /** Seconds of play left; a passed adult has no limit. */
    public static int getRemainingTime() {
        return passedOpenId == null ? 0 : Integer.MAX_VALUE;
    }

    public static int getAgeRange() {
        return passedOpenId == null ? 0 : AGE_ADULT;
    }
}
