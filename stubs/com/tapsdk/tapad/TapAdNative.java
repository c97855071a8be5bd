/*
 * Stand-in for the TapAd SDK's ad loader (no registry serves the SDK; the ad service is not
 * rebuilt). Loading answers on the main thread: onError before TapAdSdk.init, else
 * onRewardVideoAdLoad and then onRewardVideoCached with an ad for that request.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

public final class TapAdNative {
    /** onError code when TapAdSdk.init has not run. */
    private static final int ERROR_NOT_INITIALIZED = -1;

    TapAdNative() {}

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);

        void onError(int code, String message);
    }

    public void loadRewardVideoAd(final AdRequest request, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (TapAdSdk.config == null) {
                    listener.onError(ERROR_NOT_INITIALIZED, "TapAdSdk.init has not run");
                    return;
                }
                TapRewardVideoAd ad = new TapRewardVideoAd(request);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }
}
