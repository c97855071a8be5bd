/* Stand-in for the TapTap leaderboard SDK's event callback (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.callback;

public abstract class TapTapLeaderboardCallback {
    public abstract void onLeaderboardResult(int code, String message);
}
