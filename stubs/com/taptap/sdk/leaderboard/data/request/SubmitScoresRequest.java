/* Stand-in for the TapTap leaderboard SDK's submit request (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.data.request;

public final class SubmitScoresRequest {
    private SubmitScoresRequest() {}

    /** One score for one board; read from JSON as {"leaderboardId":"…","score":123}. */
    public static final class ScoreItem {
        private final String leaderboardId;
        private final long score;

        public ScoreItem(String leaderboardId, long score) {
            this.leaderboardId = leaderboardId;
            this.score = score;
        }

        public String getLeaderboardId() {
            return leaderboardId;
        }

        public long getScore() {
            return score;
        }
    }
}
