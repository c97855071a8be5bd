/*
 * Stand-in for TapTap sign-in (no registry serves the SDK, and the sign-in service is not
 * rebuilt). loginWithScopes answers on the main thread with onSuccess and an account whose openId
 * is made once, at random, and kept as the cached account until logout().
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.Arrays;
import java.util.UUID;

public final class TapTapLogin {

    private static volatile TapTapAccount cached;

    private TapTapLogin() {}

    public static void loginWithScopes(Activity activity, String[] scopes,
                                       final TapTapCallback<TapTapAccount> callback) {
        final TapTapAccount account;
        synchronized (TapTapLogin.class) {
            if (cached == null) {
                String openId = UUID.randomUUID().toString().replace("-", "");
                cached = new TapTapAccount(openId, "玩家" + openId.substring(0, 6));
            }
            account = cached;
        }
        TapLogger.logi("TapTapLogin", "login scopes=" + Arrays.toString(scopes) + " openId=" + account.getOpenId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { callback.onSuccess(account); }
        });
    }

    /** The signed-in account, or null when nobody is signed in. */
    public static TapTapAccount peekCachedTapAccount() {
        return cached;
    }

    public static void logout() {
        cached = null;
    }
}
