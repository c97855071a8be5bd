/* Stand-in for the TapTap leaderboard SDK's board collection (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.data.request;

public enum LeaderboardCollection {
    PUBLIC;

    /** The collection of that name; an unknown name throws IllegalArgumentException. */
    public static LeaderboardCollection from(String name) {
        return valueOf(name);
    }
}
