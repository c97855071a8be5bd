/* Stand-in for the TapTap leaderboard SDK's page of scores (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.data.response;

import com.taptap.sdk.leaderboard.data.response.common.Score;

import java.util.List;

public final class LeaderboardScoresResponse {
    private final List<Score> scores;

    public LeaderboardScoresResponse(List<Score> scores) {
        this.scores = scores;
    }

    public List<Score> getScores() {
        return scores;
    }
}
