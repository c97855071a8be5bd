/*
 * Stand-in for the game engine's side of the JNI leaderboard bridge (the engine is not rebuilt).
 * nativeOnLeaderboardResult hands each result on to the log, under this class's tag.
 */
package com.taptap.sdk.leaderboard.internal.ue;

import android.util.Log;

public final class TapLeaderboardUERouter {
    public static final String TAG = "TapLeaderboardUERouter";

    private TapLeaderboardUERouter() {}

    public static void nativeOnLeaderboardResult(String result) {
        Log.i(TAG, result);
    }
}
