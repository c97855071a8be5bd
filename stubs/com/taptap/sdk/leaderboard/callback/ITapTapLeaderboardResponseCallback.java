/* Stand-in for the TapTap leaderboard SDK's response callback (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.callback;

public interface ITapTapLeaderboardResponseCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
