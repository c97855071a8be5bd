/* Stand-in for the TapTap leaderboard SDK's ranked score (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.data.response.common;

/**
 * Holds one ranked score and the player who made it; the constructor fills each display string
 * from its number with String.valueOf, so rank 3 shows as "3".
 */
public final class Score {
    private final Long rank;
    private final String rankDisplay;
    private final Long score;
    private final String scoreDisplay;
    private final User user;

    public Score(long rank, long score, User user) {
        this.rank = rank;
        this.rankDisplay = String.valueOf(rank);
        this.score = score;
        this.scoreDisplay = String.valueOf(score);
        this.user = user;
    }

    public Long getRank() {
        return rank;
    }

    public String getRankDisplay() {
        return rankDisplay;
    }

    public Long getScore() {
        return score;
    }

    public String getScoreDisplay() {
        return scoreDisplay;
    }

    public User getUser() {
        return user;
    }

    public static final class User {
        private final String name;
        private final String avatar;
        private final String openid;

        public User(String name, String avatar, String openid) {
            this.name = name;
            this.avatar = avatar;
            this.openid = openid;
        }

        public String getName() {
            return name;
        }

        /** The avatar's URL; the sign-in stand-in has none, so it is null. */
        public String getAvatar() {
            return avatar;
        }

        public String getOpenid() {
            return openid;
        }
    }
}
