/*
 * Drives the leaderboard bridge the way native engine code would, passing JSON text and printing
 * each synchronous answer. Sign-in runs first, and the main looper is drained after every call.
 * That lets results the bridge posts asynchronously reach TapLeaderboardUERouter before the next
 * call. The router's log lines are then listed in the order they were written.
 */
package com.taptap.sdk.leaderboard.internal.ue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays TapLeaderboardUEBridge's caller, the game engine over JNI: signs in through the stand-in,
 * registers the leaderboard callback, submits scores, loads them, opens the board, and prints each
 * synchronous answer and every result that reached TapLeaderboardUERouter.
 * Run: mvn -q test -Dtest=UEBridgeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UEBridgeExample {

    /**
     * Robolectric's paused main looper runs posted work only when told to, so idling here delivers
     * each call's callbacks before the next call starts.
     */
    private static void call(String what, String answer) {
        System.out.println(what + " -> " + answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapTapLogin.loginWithScopes(activity, new String[] {"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override public void onSuccess(TapTapAccount account) { System.out.println("signed in: " + account.getOpenId()); }
            @Override public void onCancel() { }
            @Override public void onFail(TapTapException exception) { }
        });
        // Runs the login callback so an account exists before the first bridge call.
        shadowOf(Looper.getMainLooper()).idle();
        // Left without its closing brace so each call can close it directly or first append extra
        // fields such as maxCount.
        String board = "{\"leaderboardId\":\"stage_board\",\"leaderboardCollection\":\"PUBLIC\"";
        call("registerLeaderboardCallback", TapLeaderboardUEBridge.registerLeaderboardCallback());
        // The scores field is a JSON array carried as a string, hence the double escaping: the
        // bridge receives {"scores":"[{\"leaderboardId\":\"stage_board\",\"score\":42}]"}.
        call("submitScores", TapLeaderboardUEBridge.submitScores(
                "{\"scores\":\"[{\\\"leaderboardId\\\":\\\"stage_board\\\",\\\"score\\\":42}]\"}"));
        call("loadLeaderboardScores", TapLeaderboardUEBridge.loadLeaderboardScores(board + "}"));
        call("loadCurrentPlayerLeaderboardScore", TapLeaderboardUEBridge.loadCurrentPlayerLeaderboardScore(board + "}"));
        call("loadPlayerCenteredScores", TapLeaderboardUEBridge.loadPlayerCenteredScores(board + ",\"maxCount\":3}"));
        call("openLeaderboard", TapLeaderboardUEBridge.openLeaderboard(activity, board + "}"));
        // Same board without leaderboardCollection, to print the answer when that field is absent.
        call("openLeaderboard without collection",
                TapLeaderboardUEBridge.openLeaderboard(activity, "{\"leaderboardId\":\"stage_board\"}"));
        System.out.println("router results:");
        // ShadowLog keeps log lines per tag, so this lists everything the router logged during the
        // run, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TapLeaderboardUERouter.TAG)) {
            System.out.println("  " + item.msg);
        }
    }
}
