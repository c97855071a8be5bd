/*
 * Exercises the page's leaderboard bridge, with each test on a fresh Page that reads back the
 * BoardCallback scripts MainActivity evaluated. Covered cases are submits made before init
 * settles, opening the board while signed out, reading the previous period's rank, list size
 * clamping, and a signed-out list. Other players' scores are added by calling the login and
 * leaderboard APIs directly. Page.idle advances the main looper's clock so queued sends and timers
 * run.
 */
package com.selvario.adventurer;

import static org.junit.Assert.assertEquals;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard;
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback;
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest;
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** AndroidBoard as the page calls it, on the leaderboard replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.RecordingWebView.class)
public class BoardTest {

    /** Another player signs in through the stand-in and submits a stage; then nobody is signed in. */
    private static void otherPlayerSubmits(Page page, int stage) {
        TapTapLogin.logout();
        TapTapLogin.loginWithScopes(page.activity, new String[] {"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override public void onSuccess(TapTapAccount result) { }
            @Override public void onCancel() { }
            @Override public void onFail(TapTapException exception) { }
        });
        TapTapLeaderboard.submitScores(Collections.singletonList(new SubmitScoresRequest.ScoreItem("wsm2xq879150dqmvk6", stage)),
                new ITapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
                    @Override public void onSuccess(SubmitScoresResponse data) { }
                    @Override public void onFailure(int code, String message) { }
                });
        TapTapLogin.logout();
    }

    /** The JSON text that a call's last argument, a quoted string, holds. */
    private static JSONArray jsonArgument(String call) throws Exception {
        // For window.BoardCallback.onList(true, 0, "[{\"score\":61}]") the substring runs from the
        // first quote to just before the closing parenthesis. Wrapping it in [ ] and calling
        // getString(0) unescapes it to [{"score":61}], which is then parsed as the array.
        return new JSONArray(new JSONArray("[" + call.substring(call.indexOf('"'), call.length() - 1) + "]").getString(0));
    }

    @Test
    public void submitBeforeReadyIsQueuedAndSentThenRanked() {
        Page page = new Page();
        // Another player scores 4 in this page's period, giving the rank below something to
        // compare against.
        otherPlayerSubmits(page, 4);
        page.compliance().onConsent();
        page.board().submit(2);
        page.board().submit(5);
        // Three seconds lets init settle and the queued stage go out; submit(3) after that is sent
        // right away.
        Page.idle(3_000);
        page.board().submit(3);
        Page.idle(0);
        // Only the latest queued stage is kept; the best score of the period counts.
        assertEquals(Arrays.asList("window.BoardCallback.onSubmit(true, 5, 0)",
                "window.BoardCallback.onSubmit(true, 3, 0)"), page.calls("onSubmit"));
        page.board().myRank();
        Page.idle(0);
        // Rank 1 with 5: this player's best of the period, 5, beats the other player's 4, and the
        // later 3 does not lower it.
        assertEquals(Arrays.asList("window.BoardCallback.onRank(true, 1, 5)"), page.calls("onRank"));
    }

    @Test
    public void openSignsInFirstAndOpensTheBoardOnce() {
        Page page = new Page();
        page.compliance().onConsent();
        page.board().open();
        Page.idle(2_000);
        // After signing out, the second open has to sign in before opening the board. The log
        // count below shows one board page in total, so the first open, made before init settled,
        // opened none.
        TapTapLogin.logout();
        page.board().open();
        Page.idle(5_000);
        List<String> tips = page.calls("onSdkState(");
        assertEquals("window.BoardCallback.onSdkState(false, \"TapTap 尚未初始化完成，稍后再点\")", tips.get(0));
        assertEquals(1, ShadowLog.getLogsForTag("TapTapLeaderboard").stream()
                .filter(l -> l.msg.startsWith("board page: wsm2xq879150dqmvk6 (PUBLIC)")).count());
    }

    @Test
    public void lastSeasonRankReadsTheLatestEarlierPeriod() throws Exception {
        Page page = new Page().consented();
        // No earlier period holds a score yet, so this call yields onLastRank(false, 0, 0).
        page.board().lastSeasonRank();
        Page.idle(0);
        // A period length between 1500 and 1999 ms, set through the property the leaderboard
        // reads, so consecutive periods pass within the test.
        long length = 1_500 + System.nanoTime() % 500;
        System.setProperty(TapTapLeaderboard.PERIOD_PROPERTY, String.valueOf(length));
        for (int stage : new int[] {8, 6}) {
            // Sleeps to 10 ms past the next period boundary. With length 1600 and the clock at
            // 1000 ms into a period, it sleeps 610 ms, so stage 8 and stage 6 land in consecutive
            // periods.
            Thread.sleep(length - System.currentTimeMillis() % length + 10);
            page.board().submit(stage);
            Page.idle(0);
        }
        // lastSeasonRank now reads the period holding 8, while myRank reads the current one
        // holding 6.
        page.board().lastSeasonRank();
        Page.idle(0);
        page.board().myRank();
        Page.idle(0);
        assertEquals(Arrays.asList("window.BoardCallback.onLastRank(false, 0, 0)",
                "window.BoardCallback.onLastRank(true, 1, 8)"), page.calls("onLastRank"));
        assertEquals(Arrays.asList("window.BoardCallback.onRank(true, 1, 6)"), page.calls("onRank"));
    }

    @Test
    public void listIsClampedToOneToSixtyBestFirstAndEmptyOnFailure() throws Exception {
        Page page = new Page();
        // Sixty-one other players score 1 to 61, one more than the largest list allowed.
        for (int score = 1; score <= 61; score++) otherPlayerSubmits(page, score);
        page.consented();
        // list(100) is clamped to 60 entries, best first, so the last entry is score 2 at rank 60;
        // list(0) is raised to 1 entry.
        page.board().list(100);
        page.board().list(0);
        Page.idle(0);
        List<String> lists = page.calls("onList(true, 0, ");
        JSONArray top = jsonArgument(lists.get(0));
        assertEquals(60, top.length());
        assertEquals(61, top.getJSONObject(0).getLong("score"));
        assertEquals("2", top.getJSONObject(59).getString("scoreDisplay"));
        assertEquals(60, top.getJSONObject(59).getLong("rank"));
        assertEquals(1, jsonArgument(lists.get(1)).length());

        // Signed out, the list answers failure code 401 with an empty quoted string.
        TapTapLogin.logout();
        page.board().list(5);
        Page.idle(0);
        assertEquals("window.BoardCallback.onList(false, 401, \"\")", page.calls("onList(false").get(0));
    }
}
