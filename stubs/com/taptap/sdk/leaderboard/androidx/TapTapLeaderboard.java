/*
 * Replacement for the TapTap leaderboard service (no registry serves the SDK, and the service is
 * a game's server that can't be had). It keeps the scores in memory: each board keeps, for each
 * period, each player's best score. A period is a span of fixed length, one week unless the
 * system property taptap.leaderboard.periodMillis says otherwise; its token names the span as
 * "start-end" in epoch milliseconds, and the board's periods are those of the current length. Scores belong to the player signed in through TapTapLogin; with nobody
 * signed in a call fails. Answers are posted to the main thread. TapTap's own pages (the board,
 * a user's profile) are not rebuilt: opening one logs what it would show and reports one event.
 */
package com.taptap.sdk.leaderboard.androidx;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.TapLogger;
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback;
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardShareCallback;
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection;
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest;
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse;
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse;
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse;
import com.taptap.sdk.leaderboard.data.response.common.Leaderboard;
import com.taptap.sdk.leaderboard.data.response.common.Score;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TapTapLeaderboard {

    private static final String TAG = "TapTapLeaderboard";
    public static final String PERIOD_PROPERTY = "taptap.leaderboard.periodMillis";
    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;
    public static final int CODE_NOT_SIGNED_IN = 401;
    public static final int CODE_BAD_PERIOD = 400;
    /** Event code of a TapTap page that was shown. */
    public static final int EVENT_PAGE_SHOWN = 0;

    /** board id -> period token -> openId -> that player's best entry. */
    private static final Map<String, Map<String, Map<String, Entry>>> boards = new HashMap<>();
    private static final List<TapTapLeaderboardCallback> callbacks = new CopyOnWriteArrayList<>();
    private static volatile TapTapLeaderboardShareCallback shareCallback;
    private static long submitted;

    private TapTapLeaderboard() {}

    private static final class Entry {
        final String openId;
        final String name;
        final long score;
        final long order;

        Entry(TapTapAccount account, long score, long order) {
            this.openId = account.getOpenId();
            this.name = account.getName();
            this.score = score;
            this.order = order;
        }
    }

    public static void submitScores(List<SubmitScoresRequest.ScoreItem> items,
                                    ITapTapLeaderboardResponseCallback<SubmitScoresResponse> callback) {
        TapTapAccount account = TapTapLogin.peekCachedTapAccount();
        if (account == null) {
            fail(callback, CODE_NOT_SIGNED_IN, "not signed in");
            return;
        }
        synchronized (boards) {
            String period = currentPeriod();
            for (SubmitScoresRequest.ScoreItem item : items) {
                Map<String, Entry> entries = period(item.getLeaderboardId(), period);
                Entry best = entries.get(account.getOpenId());
                if (best == null || item.getScore() > best.score) {
                    entries.put(account.getOpenId(), new Entry(account, item.getScore(), submitted++));
                }
            }
        }
        succeed(callback, new SubmitScoresResponse());
    }

    /** The period's scores (the current one when periodToken is null), best first; one page holds them all. */
    public static void loadLeaderboardScores(String leaderboardId, LeaderboardCollection collection,
                                             String nextPage, String periodToken,
                                             ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> callback) {
        List<Score> ranked = ranked(leaderboardId, periodToken, callback);
        if (ranked != null) succeed(callback, new LeaderboardScoresResponse(ranked));
    }

    /** The player's score and rank in the period, with the board's current and available periods. */
    public static void loadCurrentPlayerLeaderboardScore(String leaderboardId, LeaderboardCollection collection,
                                                         String periodToken,
                                                         ITapTapLeaderboardResponseCallback<UserScoreResponse> callback) {
        List<Score> ranked = ranked(leaderboardId, periodToken, callback);
        if (ranked == null) return;
        int index = indexOfPlayer(ranked);
        List<Leaderboard.Period> periods = new ArrayList<>();
        String current;
        synchronized (boards) {
            current = currentPeriod();
            TreeMap<Long, String> spans = new TreeMap<>();
            for (Map.Entry<String, Map<String, Entry>> period : board(leaderboardId).entrySet()) {
                long[] span = span(period.getKey());
                if (span[1] - span[0] == periodLength() && !period.getValue().isEmpty()) {
                    spans.put(span[0], period.getKey());
                }
            }
            spans.put(span(current)[0], current);
            for (String token : spans.values()) periods.add(new Leaderboard.Period(token));
        }
        Leaderboard board = new Leaderboard(new Leaderboard.Period(current), periods);
        succeed(callback, new UserScoreResponse(board, index < 0 ? null : ranked.get(index)));
    }

    /** Up to maxCount ranked scores around the player (all of them when maxCount is null). */
    public static void loadPlayerCenteredScores(String leaderboardId, LeaderboardCollection collection,
                                                String periodToken, Integer maxCount,
                                                ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse> callback) {
        List<Score> ranked = ranked(leaderboardId, periodToken, callback);
        if (ranked == null) return;
        int index = indexOfPlayer(ranked);
        int max = maxCount == null ? ranked.size() : Math.max(0, maxCount);
        List<Score> around = new ArrayList<>();
        if (index >= 0 && max > 0) {
            int end = Math.min(ranked.size(), Math.max(0, index - (max - 1) / 2) + max);
            around.addAll(ranked.subList(Math.max(0, end - max), end));
        }
        succeed(callback, new LeaderboardScoresResponse(around));
    }

    /** Stands for TapTap's board page: logs what it would show and reports one event. */
    public static void openLeaderboard(Activity activity, String leaderboardId, String collection) {
        int count;
        synchronized (boards) {
            count = period(leaderboardId, currentPeriod()).size();
        }
        TapLogger.logi(TAG, "board page: " + leaderboardId + " (" + collection + "), "
                + count + " players this period");
        report(EVENT_PAGE_SHOWN, "leaderboard shown: " + leaderboardId);
    }

    /** Stands for TapTap's user profile page: logs what it would show and reports one event. */
    public static void showTapUserProfile(Activity activity, String openId, String unionId) {
        TapLogger.logi(TAG, "user profile page: openId=" + openId + " unionId=" + unionId);
        report(EVENT_PAGE_SHOWN, "user profile shown: " + openId);
    }

    public static void registerLeaderboardCallback(TapTapLeaderboardCallback callback) {
        callbacks.add(callback);
    }

    public static void unregisterLeaderboardCallback(TapTapLeaderboardCallback callback) {
        callbacks.remove(callback);
    }

    /** Kept for the board page's share button; the stand-in draws no page, so nothing is shared. */
    public static void setShareCallback(TapTapLeaderboardShareCallback callback) {
        shareCallback = callback;
    }

    private static long periodLength() {
        return Long.getLong(PERIOD_PROPERTY, WEEK_MS);
    }

    private static String currentPeriod() {
        long length = periodLength();
        long now = System.currentTimeMillis();
        long start = now - now % length;
        return start + "-" + (start + length);
    }

    /** The start and end of a period token; NumberFormatException when it names none. */
    private static long[] span(String token) {
        int dash = token.indexOf('-');
        if (dash < 0) throw new NumberFormatException(token);
        return new long[] {Long.parseLong(token.substring(0, dash)), Long.parseLong(token.substring(dash + 1))};
    }

    private static Map<String, Map<String, Entry>> board(String leaderboardId) {
        Map<String, Map<String, Entry>> board = boards.get(leaderboardId);
        if (board == null) {
            board = new HashMap<>();
            boards.put(leaderboardId, board);
        }
        return board;
    }

    private static Map<String, Entry> period(String leaderboardId, String token) {
        Map<String, Map<String, Entry>> board = board(leaderboardId);
        Map<String, Entry> entries = board.get(token);
        if (entries == null) {
            entries = new HashMap<>();
            board.put(token, entries);
        }
        return entries;
    }

    /** The period's scores best first, or null after failing the callback. */
    private static List<Score> ranked(String leaderboardId, String periodToken,
                                      ITapTapLeaderboardResponseCallback<?> callback) {
        if (TapTapLogin.peekCachedTapAccount() == null) {
            fail(callback, CODE_NOT_SIGNED_IN, "not signed in");
            return null;
        }
        List<Entry> entries;
        synchronized (boards) {
            String token = periodToken == null ? currentPeriod() : periodToken;
            try {
                span(token);
            } catch (NumberFormatException e) {
                fail(callback, CODE_BAD_PERIOD, "unknown period token " + periodToken);
                return null;
            }
            entries = new ArrayList<>(period(leaderboardId, token).values());
        }
        entries.sort((a, b) -> a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.order, b.order));
        List<Score> ranked = new ArrayList<>();
        for (Entry e : entries) {
            ranked.add(new Score(ranked.size() + 1, e.score, new Score.User(e.name, null, e.openId)));
        }
        return ranked;
    }

    private static int indexOfPlayer(List<Score> ranked) {
        TapTapAccount account = TapTapLogin.peekCachedTapAccount();
        for (int i = 0; account != null && i < ranked.size(); i++) {
            if (account.getOpenId().equals(ranked.get(i).getUser().getOpenid())) return i;
        }
        return -1;
    }

    private static void report(final int code, final String message) {
        post(new Runnable() {
            @Override public void run() {
                for (TapTapLeaderboardCallback callback : callbacks) callback.onLeaderboardResult(code, message);
            }
        });
    }

    private static <T> void succeed(final ITapTapLeaderboardResponseCallback<T> callback, final T data) {
        post(new Runnable() {
            @Override public void run() { callback.onSuccess(data); }
        });
    }

    private static void fail(final ITapTapLeaderboardResponseCallback<?> callback, final int code, final String message) {
        TapLogger.loge(TAG, "failed " + code + ": " + message);
        post(new Runnable() {
            @Override public void run() { callback.onFailure(code, message); }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
