/*
 * Stand-in for a loaded rewarded video ad (no registry serves the SDK; the ad service is not
 * rebuilt). Showing plays no video: it reports, in order, onAdShow, onAdValidShow,
 * onVideoComplete, onRewardVerify with the request's reward, and onAdClose.
 */
package com.tapsdk.tapad;

import android.app.Activity;

public final class TapRewardVideoAd {
    private final AdRequest request;
    private RewardAdInteractionListener listener;
    private boolean disposed;

    TapRewardVideoAd(AdRequest request) {
        this.request = request;
    }

    public interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        void onAdClose(TapRewardVideoAd ad);

        void onRewardVerify(TapRewardVideoAd ad, boolean rewardValid, int rewardAmount,
                            String rewardName, int code, String message);
    }

    public boolean isValid() {
        return !disposed;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null || disposed) return;
        l.onAdShow(this);
        l.onAdValidShow(this);
        l.onVideoComplete(this);
        l.onRewardVerify(this, true, request.rewardAmount, request.rewardName, 0, "reward for space " + request.spaceId);
        l.onAdClose(this);
    }

    public void dispose() {
        disposed = true;
        listener = null;
    }
}
