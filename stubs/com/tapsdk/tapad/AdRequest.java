/* Stand-in for the TapAd SDK's ad request (no registry serves the SDK). */
package com.tapsdk.tapad;

public final class AdRequest {
    final long spaceId;
    final String rewardName;
    final int rewardAmount;
    final String extra1;

    private AdRequest(Builder builder) {
        this.spaceId = builder.spaceId;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
        this.extra1 = builder.extra1;
    }

    public static final class Builder {
        private long spaceId;
        private String rewardName;
        private int rewardAmount;
        private String extra1;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
