/* Stand-in for the TapTap leaderboard SDK's submit answer (no registry serves the SDK). */
package com.taptap.sdk.leaderboard.data.response;

public final class SubmitScoresResponse {
}
