/* Stand-in for the TapTap leaderboard SDK's player score answer (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.data.response;

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard;
import com.taptap.sdk.leaderboard.data.response.common.Score;

public final class UserScoreResponse {
    private final Leaderboard leaderboard;
    private final Score currentUserScore;

    public UserScoreResponse(Leaderboard leaderboard, Score currentUserScore) {
        this.leaderboard = leaderboard;
        this.currentUserScore = currentUserScore;
    }

    public Leaderboard getLeaderboard() {
        return leaderboard;
    }

    /** The player's score in the asked period, or null when the player has none there. */
    public Score getCurrentUserScore() {
        return currentUserScore;
    }
}
