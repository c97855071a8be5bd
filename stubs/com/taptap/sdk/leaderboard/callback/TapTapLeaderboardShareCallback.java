/* Stand-in for the TapTap leaderboard SDK's share callback (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.callback;

public abstract class TapTapLeaderboardShareCallback {
    public abstract void onShareSuccess(String localPath);

    public abstract void onShareFailed(Throwable error);
}
