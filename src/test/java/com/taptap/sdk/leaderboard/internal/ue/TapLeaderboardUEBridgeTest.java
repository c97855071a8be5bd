/*
 * Drives the engine-facing bridge with the JSON strings an engine would pass, and checks two kinds
 * of answer: the string each call returns at once, and the results the router logs under its tag.
 * TapTapLeaderboard posts every answer and page event to the main thread, so results() idles the
 * main looper before reading the log. signIn runs before each test because leaderboard calls fail
 * with nobody signed in. It also varies the period length, because TapTapLeaderboard keeps its
 * scores in static maps.
 */
package com.taptap.sdk.leaderboard.internal.ue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** TapLeaderboardUEBridge as the game engine calls it over JNI, on the leaderboard replacement. */
@RunWith(RobolectricTestRunner.class)
public class TapLeaderboardUEBridgeTest {

    /**
     * Left open so each call can append its own keys and then the closing brace.
     */
    private static final String BOARD = "{\"leaderboardId\":\"ue-board\",\"leaderboardCollection\":\"PUBLIC\"";
    /**
     * The immediate answer of an accepted call; the operation's own outcome arrives later as a
     * router log entry.
     */
    private static final String OK = "{\"success\":true}";

    private Activity activity;

    @Before
    public void signIn() {
        // The period length is one day plus up to a million milliseconds, varied by nanoTime, so
        // the current period token is unlikely to match one that already holds scores in the
        // static boards.
        System.setProperty(TapTapLeaderboard.PERIOD_PROPERTY, String.valueOf(86_400_000L + System.nanoTime() % 1_000_000));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any earlier account before signing in again; the callbacks ignore the outcome.
        TapTapLogin.logout();
        TapTapLogin.loginWithScopes(activity, new String[] {"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override public void onSuccess(TapTapAccount result) { }
            @Override public void onCancel() { }
            @Override public void onFail(TapTapException exception) { }
        });
    }

    /** The router results delivered so far, after letting the answers through. */
    private static List<JSONObject> results() throws Exception {
        // Runs the answers and events posted to the main thread, which write the router's log
        // entries.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> results = new ArrayList<>();
        // ShadowLog keeps every entry of the current test, so a second call also returns the
        // entries the first call read.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TapLeaderboardUERouter.TAG)) results.add(new JSONObject(item.msg));
        return results;
    }

    @Test
    public void submitAndLoadReachTheRouterWithTheirOps() throws Exception {
        // Both scores are for the same player on one board, so only the best, 70, is kept, and
        // later loads see one entry.
        assertEquals(OK, TapLeaderboardUEBridge.submitScores(
                "{\"scores\":\"[{\\\"leaderboardId\\\":\\\"ue-board\\\",\\\"score\\\":70},{\\\"leaderboardId\\\":\\\"ue-board\\\",\\\"score\\\":40}]\"}"));
        assertEquals(OK, TapLeaderboardUEBridge.loadLeaderboardScores(BOARD + "}"));
        assertEquals(OK, TapLeaderboardUEBridge.loadCurrentPlayerLeaderboardScore(BOARD + ",\"periodToken\":\"\"}"));
        assertEquals(OK, TapLeaderboardUEBridge.loadPlayerCenteredScores(BOARD + ",\"maxCount\":5}"));
        List<JSONObject> results = results();
        String[] ops = {"submitScores", "loadScores", "loadCurrentPlayerScore", "loadPlayerCenteredScores"};
        for (int i = 0; i < ops.length; i++) {
            assertEquals(ops[i], results.get(i).getString("op"));
            assertEquals("success", results.get(i).getString("state"));
        }
        // data is itself a JSON string, so it is parsed a second time here.
        JSONArray scores = new JSONObject(results.get(1).getString("data")).getJSONArray("scores");
        assertEquals(1, scores.length());
        assertEquals(70, scores.getJSONObject(0).getLong("score"));
        JSONObject mine = new JSONObject(results.get(2).getString("data"));
        // The only entry ranks first, and it belongs to the signed-in account.
        assertEquals(1, mine.getJSONObject("currentUserScore").getLong("rank"));
        assertEquals(TapTapLogin.peekCachedTapAccount().getOpenId(),
                mine.getJSONObject("currentUserScore").getJSONObject("user").getString("openid"));
        // maxCount 5 around index 0 of a one-score list gives end = min(1, max(0, 0 - 2) + 5) = 1,
        // so the sublist from 0 to 1 holds one score.
        assertEquals(1, new JSONObject(results.get(3).getString("data")).getJSONArray("scores").length());
    }

    @Test
    public void missingKeysFailSynchronouslyAndThroughTheRouter() throws Exception {
        // Without leaderboardCollection the open fails at once and adds no router entry, which is
        // why ops lists only four calls.
        assertTrue(TapLeaderboardUEBridge.openLeaderboard(activity, "{\"leaderboardId\":\"ue-board\"}").startsWith("{\"success\":false,"));
        assertTrue(TapLeaderboardUEBridge.submitScores("{}").startsWith("{\"success\":false,"));
        assertTrue(TapLeaderboardUEBridge.loadLeaderboardScores("{\"leaderboardCollection\":\"PUBLIC\"}").startsWith("{\"success\":false,"));
        assertTrue(TapLeaderboardUEBridge.loadCurrentPlayerLeaderboardScore("{}").startsWith("{\"success\":false,"));
        // The board keys are present, so only the non-numeric maxCount makes this call fail.
        assertTrue(TapLeaderboardUEBridge.loadPlayerCenteredScores(BOARD + ",\"maxCount\":\"many\"}").startsWith("{\"success\":false,"));
        List<JSONObject> results = results();
        String[] ops = {"submitScores", "loadScores", "loadCurrentPlayerScore", "loadPlayerCenteredScores"};
        assertEquals(ops.length, results.size());
        for (int i = 0; i < ops.length; i++) {
            assertEquals(ops[i], results.get(i).getString("op"));
            assertEquals("failure", results.get(i).getString("state"));
            // -1 is neither of TapTapLeaderboard's failure codes, 401 and 400.
            assertEquals(-1, results.get(i).getInt("errCode"));
        }
    }

    @Test
    public void pageEventsReachTheRouterOnlyWhileRegistered() throws Exception {
        assertEquals(OK, TapLeaderboardUEBridge.setShareCallback());
        assertEquals(OK, TapLeaderboardUEBridge.registerLeaderboardCallback());
        // Registering twice still gives one event per page shown, as the count of two below
        // checks.
        assertEquals(OK, TapLeaderboardUEBridge.registerLeaderboardCallback());
        assertEquals(OK, TapLeaderboardUEBridge.openLeaderboard(activity, BOARD + "}"));
        assertEquals(OK, TapLeaderboardUEBridge.openUserProfile(activity, "{\"openId\":\"abc\"}"));
        // Delivers the two page events while the callback is still registered.
        results();
        assertEquals(OK, TapLeaderboardUEBridge.unregisterLeaderboardCallback());
        // With the callback removed, this open reports no event, so the total stays at two.
        assertEquals(OK, TapLeaderboardUEBridge.openLeaderboard(activity, BOARD + "}"));
        List<JSONObject> results = results();
        assertEquals(2, results.size());
        assertEquals("leaderboardCallback", results.get(0).getString("op"));
        assertEquals("event", results.get(0).getString("state"));
        assertEquals("leaderboard shown: ue-board", results.get(0).getString("message"));
        assertEquals("user profile shown: abc", results.get(1).getString("message"));
    }
}
