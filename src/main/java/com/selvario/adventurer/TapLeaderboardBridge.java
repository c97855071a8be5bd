/*
 * Wraps the TapTap leaderboard SDK for one fixed board: it submits a stage as a score, opens the
 * public board UI, looks up the current player's rank for the current or an earlier period, and
 * fetches the top entries of the public board as a JSON string. Every SDK call is asynchronous,
 * and each result is passed to an optional listener, which may be null. Failures are logged under
 * TAG, and the SDK error code is passed on: in the code slot for submits and score lists, and in
 * the rank slot for rank lookups. Only openPublicBoard uses the Activity and the main-thread
 * Handler.
 */
package com.selvario.adventurer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard;
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback;
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection;
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest;
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse;
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse;
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse;
import com.taptap.sdk.leaderboard.data.response.common.Leaderboard;
import com.taptap.sdk.leaderboard.data.response.common.Score;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将 TapTap Leaderboard SDK 的能力（上报 / 打开公共榜单 / 加载名次 / 加载公共榜单分数）
 * 收敛为回调风格的 Java 方法。
 */
public final class TapLeaderboardBridge {

    private static final String TAG = "AdventurerBoard";

    /** 榜单 ID。 */
    private static final String LEADERBOARD_ID = "wsm2xq879150dqmvk6";

    /**
     * The string form of the collection is used only by openLeaderboard; the loading calls use the
     * enum LeaderboardCollection.PUBLIC instead.
     */
    private static final String COLLECTION_PUBLIC = "PUBLIC";

    /** 榜单预热最长等待：超过后直接打开榜单。 */
    private static final long WARM_UP_TIMEOUT_MS = 2500L;

    /**
     * Used only as the host for openLeaderboard, so the bridge keeps this Activity alive for as
     * long as the bridge itself lives.
     */
    private final Activity activity;

    public TapLeaderboardBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * 上报到达的关卡。
     *
     * @param stage 关卡号
     * @param cb    结果回调：{@code ok=true, code=0, msg=""} 或 {@code ok=false, code, msg}
     */
    public void submitStage(int stage, ResultListener cb) {
        List<SubmitScoresRequest.ScoreItem> items = new ArrayList<>();
        // The stage is widened to long and sent as the score of a one-item batch for the fixed
        // board.
        items.add(new SubmitScoresRequest.ScoreItem(LEADERBOARD_ID, stage));
        TapTapLeaderboard.submitScores(items, new ITapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
            @Override
            public void onSuccess(SubmitScoresResponse response) {
                Log.i(TAG, "submit ok stage=" + stage);
                // A success always reports code 0 and an empty message, so callers can branch on
                // ok alone.
                if (cb != null) cb.onResult(true, 0, "");
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.w(TAG, "submit fail code=" + code + " msg=" + msg);
                if (cb != null) cb.onResult(false, code, msg);
            }
        });
    }

    /**
     * 打开公共榜单 UI。先调用一次 {@code loadLeaderboardScores} 预热，
     * 预热成功、失败或超时后打开榜单，且只打开一次。
     */
    public void openPublicBoard() {
        // Both the warm-up callbacks and the fallback timer go through this main-looper Handler,
        // so openLeaderboard always runs on the main thread, whatever thread the SDK calls back
        // on.
        Handler handler = new Handler(Looper.getMainLooper());
        // This flag is shared by the delayed fallback and the warm-up callback, and whichever runs
        // first wins.
        AtomicBoolean opened = new AtomicBoolean(false);
        Runnable openAction = new Runnable() {
            @Override
            public void run() {
                // 原子保证只开一次；无论是预热回调还是兜底超时命中，都只会走一次，
                // 不会叠开多个 dialog。
                if (!opened.compareAndSet(false, true)) return;
                TapTapLeaderboard.openLeaderboard(activity, LEADERBOARD_ID, COLLECTION_PUBLIC);
            }
        };
        // 兜底：2.5s 后无论预热是否完成都尝试打开榜单。
        handler.postDelayed(openAction, WARM_UP_TIMEOUT_MS);
        // The warm-up response is only logged, and its scores are dropped. If it returns after 800
        // ms, the board opens then; the timer still fires at 2500 ms but finds the flag already
        // set and returns.
        TapTapLeaderboard.loadLeaderboardScores(
                LEADERBOARD_ID,
                LeaderboardCollection.PUBLIC,
                null,
                null,
                new ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>() {
                    @Override
                    public void onSuccess(LeaderboardScoresResponse response) {
                        Log.i(TAG, "warm up ok size=" + (response != null && response.getScores() != null
                                ? response.getScores().size() : 0));
                        // Posting instead of calling openAction directly keeps the UI call on the
                        // main thread.
                        handler.post(openAction);
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        // 预热失败也要打开一次榜单。
                        Log.w(TAG, "warm up fail code=" + code + " msg=" + msg);
                        handler.post(openAction);
                    }
                });
    }

    /**
     * 先拉当前玩家的榜单信息 => 取"上一周期"token => 再按该周期拉 rank。
     *
     * <p>找不到上一周期时走 cb(ok=false)。
     */
    public void loadLastPeriodRank(RankListener cb) {
        // A null period token asks for the current period. This first reply is read only for its
        // list of available periods, not for the player's score.
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(
                LEADERBOARD_ID,
                LeaderboardCollection.PUBLIC,
                null,
                new ITapTapLeaderboardResponseCallback<UserScoreResponse>() {
                    @Override
                    public void onSuccess(UserScoreResponse first) {
                        String token = findLastPeriodToken(first);
                        if (token == null) {
                            // Having no earlier period is reported like a failure, but with code 0
                            // in the rank slot.
                            if (cb != null) cb.onRank(false, 0, 0);
                            return;
                        }
                        loadRankByPeriod(token, cb);
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.w(TAG, "last period fail code=" + code + " msg=" + msg);
                        // On failure the SDK error code is passed in the rank argument, and score
                        // is 0.
                        if (cb != null) cb.onRank(false, code, 0);
                    }
                });
    }

    /**
     * 返回 availablePeriods 中最后一个不等于当前周期的 periodToken；没有则返回 null。
     */
    private String findLastPeriodToken(UserScoreResponse r) {
        // Any missing layer of the response yields null, which the caller turns into a failed rank
        // result.
        if (r == null || r.getLeaderboard() == null) return null;
        List<Leaderboard.Period> periods = r.getLeaderboard().getAvailablePeriods();
        if (periods == null || periods.isEmpty()) return null;
        // If the current period is absent, currentToken stays null, and every non-null token
        // counts as an earlier period.
        String currentToken = r.getLeaderboard().getPeriod() == null
                ? null : r.getLeaderboard().getPeriod().getPeriodToken();
        String prevToken = null;
        // The token chosen is the last one in list order, not a date comparison. For example, with
        // periods [A, B, C] and current B, prev becomes A, B is skipped, then prev becomes C, and
        // C is returned.
        for (Leaderboard.Period p : periods) {
            String pt = p.getPeriodToken();
            if (pt == null) continue;
            if (!pt.equals(currentToken)) prevToken = pt;
        }
        return prevToken;
    }

    private void loadRankByPeriod(String periodToken, RankListener cb) {
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(
                LEADERBOARD_ID,
                LeaderboardCollection.PUBLIC,
                periodToken,
                new ITapTapLeaderboardResponseCallback<UserScoreResponse>() {
                    @Override
                    public void onSuccess(UserScoreResponse response) {
                        Long rank = null;
                        Long score = null;
                        if (response != null && response.getCurrentUserScore() != null) {
                            rank = response.getCurrentUserScore().getRank();
                            score = response.getCurrentUserScore().getScore();
                        }
                        // ok depends only on whether a rank came back; a missing score is reported
                        // as 0. intValue keeps the low 32 bits, so longs outside the int range
                        // wrap.
                        if (cb != null) cb.onRank(rank != null, rank == null ? 0 : rank.intValue(),
                                score == null ? 0 : score.intValue());
                    }
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.w(TAG, "rank by period fail code=" + code + " msg=" + msg);
                        // As in loadLastPeriodRank, the error code is passed in the rank slot.
                        if (cb != null) cb.onRank(false, code, 0);
                    }
                });
    }

    /**
     * 拉当前玩家的名次。未上过榜则 ok=false（rank=0）。
     */
    public void loadMyRank(RankListener cb) {
        // A null token means the current period.
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore(
                LEADERBOARD_ID,
                LeaderboardCollection.PUBLIC,
                null,
                new ITapTapLeaderboardResponseCallback<UserScoreResponse>() {
                    @Override
                    public void onSuccess(UserScoreResponse response) {
                        Long rank = null;
                        Long score = null;
                        if (response != null && response.getCurrentUserScore() != null) {
                            rank = response.getCurrentUserScore().getRank();
                            score = response.getCurrentUserScore().getScore();
                        }
                        // A missing rank means the player has no entry in this period. A rank with
                        // a null score still reports ok, with score 0.
                        if (rank == null) {
                            // 未上榜。
                            if (cb != null) cb.onRank(false, 0, 0);
                            return;
                        }
                        if (cb != null) cb.onRank(true, rank.intValue(), score == null ? 0 : score.intValue());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Log.w(TAG, "rank fail code=" + code + " msg=" + msg);
                        if (cb != null) cb.onRank(false, code, 0);
                    }
                });
    }

    /**
     * 拉公共榜单前 limit 条。
     *
     * 结果以 JSON 数组字符串回调，每项字段：
     *   rank / rankDisplay / score / scoreDisplay，以及有用户信息时的 name / avatar / openid。
     * 空数组表示榜单无数据。
     */
    public void loadPublicScores(int limit, ScoreListListener cb) {
        // limit is not passed to the SDK; the whole page returned is trimmed locally in
        // toScoreListJson.
        TapTapLeaderboard.loadLeaderboardScores(
                LEADERBOARD_ID,
                LeaderboardCollection.PUBLIC,
                null,
                null,
                new ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>() {
                    @Override
                    public void onSuccess(LeaderboardScoresResponse response) {
                        String json = toScoreListJson(response, limit);
                        Log.i(TAG, "public scores ok len=" + json.length());
                        if (cb != null) cb.onScores(true, 0, json);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Log.w(TAG, "public scores fail code=" + code + " msg=" + msg);
                        // The payload is always the empty string on failure, never "[]", so
                        // callers can tell an error from an empty board.
                        if (cb != null) cb.onScores(false, code, "");
                    }
                });
    }

    /** 把 SDK 返回的 scores 列表抽成需要的字段：rank / rankDisplay / score /
     *  scoreDisplay / name / avatar / openid。 */
    private String toScoreListJson(LeaderboardScoresResponse resp, int limit) {
        JSONArray arr = new JSONArray();
        // A null response or score list gives "[]", which onSuccess still reports as ok.
        if (resp == null || resp.getScores() == null) return arr.toString();
        List<Score> scores = resp.getScores();
        // The limit counts only entries actually added. For example, with limit 3 and scores [s1,
        // null, s2, s3, s4], the result is s1, s2, s3. A limit of zero or below gives "[]".
        for (int i = 0; i < scores.size() && arr.length() < limit; i++) {
            Score s = scores.get(i);
            if (s == null) continue;
            JSONObject o = new JSONObject();
            try {
                // Missing numbers become 0 and missing display strings become "", so these four
                // keys are present in every item.
                o.put("rank", s.getRank() == null ? 0L : s.getRank());
                o.put("rankDisplay", s.getRankDisplay() == null ? "" : s.getRankDisplay());
                o.put("score", s.getScore() == null ? 0L : s.getScore());
                o.put("scoreDisplay", s.getScoreDisplay() == null ? "" : s.getScoreDisplay());
                Score.User u = s.getUser();
                // When there is no user, the name, avatar and openid keys are left out entirely
                // rather than set to "".
                if (u != null) {
                    o.put("name", u.getName() == null ? "" : u.getName());
                    o.put("avatar", u.getAvatar() == null ? "" : u.getAvatar());
                    o.put("openid", u.getOpenid() == null ? "" : u.getOpenid());
                }
                arr.put(o);
            } catch (JSONException e) {
                Log.w(TAG, "score item json fail: " + e.getMessage());
            }
        }
        return arr.toString();
    }

    /** 上报结果回调。 */
    public interface ResultListener {
        void onResult(boolean ok, int code, String msg);
    }

    /** 名次查询回调。 */
    public interface RankListener {
        /**
         * On failure, rank holds the SDK error code, or 0 when no rank or earlier period exists.
         */
        void onRank(boolean ok, int rank, int score);
    }

    /** 排行榜拉取回调。jsonArrayStr 在失败时为空串。 */
    public interface ScoreListListener {
        void onScores(boolean ok, int code, String jsonArrayStr);
    }
}
