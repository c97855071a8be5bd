/* Stand-in for the TapTap leaderboard SDK's board description (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.data.response.common;

import java.util.List;

public final class Leaderboard {
    private final Period period;
    private final List<Period> availablePeriods;

    public Leaderboard(Period period, List<Period> availablePeriods) {
        this.period = period;
        this.availablePeriods = availablePeriods;
    }

    /** The current period. */
    public Period getPeriod() {
        return period;
    }

    /** Each period that holds scores, oldest first, and the current one. */
    public List<Period> getAvailablePeriods() {
        return availablePeriods;
    }

    public static final class Period {
        private final String periodToken;

        public Period(String periodToken) {
            this.periodToken = periodToken;
        }

        public String getPeriodToken() {
            return periodToken;
        }
    }
}
