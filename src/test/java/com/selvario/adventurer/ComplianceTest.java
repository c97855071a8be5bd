/*
 * Checks the onState codes and board notices the compliance bridge sends to the page. Nothing runs
 * before consent, and consent runs init, sign-in and the compliance check in that order. A second
 * start while one runs only re-emits a code, and initSdk after readiness skips init. An earlier
 * attempt's timeout does not end a retry in progress. In one test OpenWindow replaces
 * TapTapCompliance, so the check stays open until the test answers through the newest registered
 * callback.
 */
package com.selvario.adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.login.TapTapLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** AndroidCompliance as the page calls it: consent, init, sign-in, the compliance check, openId. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.RecordingWebView.class)
public class ComplianceTest {

    /** The real-name window stays open until the test answers for the player. */
    @Implements(TapTapCompliance.class)
    public static class OpenWindow {
        /**
         * Static, so callbacks registered by the activity during setup are reachable from the test
         * method.
         */
        static final List<TapTapComplianceCallback> callbacks = new ArrayList<>();

        @Implementation
        protected static void registerComplianceCallback(TapTapComplianceCallback callback) {
            callbacks.add(callback);
        }

        @Implementation
        protected static void startup(Activity activity, String openId) { }

        static void answer(int code) {
            // Answers through the most recently registered callback, the one belonging to the
            // newest attempt.
            callbacks.get(callbacks.size() - 1).onComplianceResult(code, Collections.<String, Object>emptyMap());
        }
    }

    private static List<Integer> codes(Page page) {
        // Takes the first argument of each onState script: for onState(-7, ...) the text between
        // the first '(' and the first ',' gives -7.
        Integer[] codes = page.calls("onState(").stream()
                .map(s -> Integer.valueOf(s.substring(s.indexOf('(') + 1, s.indexOf(','))))
                .toArray(Integer[]::new);
        return Arrays.asList(codes);
    }

    @Test
    public void consentRunsInitSignInAndComplianceThenCachesTheAccount() {
        Page page = new Page();
        assertEquals("", page.compliance().getOpenId());
        page.consented();
        // Consent yields -6, -10, -7 and 500, in that order, and the board is told it is ready.
        assertEquals(Arrays.asList(-6, -10, -7, 500), codes(page));
        assertEquals(Arrays.asList("window.BoardCallback.onSdkState(true, \"TapTap 已就绪\")"), page.calls("onSdkState"));
        String openId = TapTapLogin.peekCachedTapAccount().getOpenId();
        assertEquals(openId, page.compliance().getOpenId());

        // retry runs sign-in and the check again for the same, already verified account.
        page.compliance().retry();
        Page.idle(5_000);
        // The retry adds -10, -7 and 500 again without a second -6.
        assertEquals(Arrays.asList(-6, -10, -7, 500, -10, -7, 500), codes(page));
        assertEquals(openId, page.compliance().getOpenId());
    }

    @Test
    public void nothingStartsBeforeConsent() {
        Page page = new Page();
        page.compliance().initSdk();
        page.compliance().retry();
        page.board().submit(3);
        page.board().myRank();
        page.board().list(5);
        // Twenty seconds of idling still produces no state code and no TapTapSdk log line, while
        // each board call is answered at once with a failure.
        Page.idle(20_000);
        assertEquals(Arrays.asList(), codes(page));
        assertTrue(ShadowLog.getLogsForTag("TapTapSdk").isEmpty());
        assertEquals(Arrays.asList(
                "window.BoardCallback.onSdkState(false, \"请先同意隐私政策再提交排行榜\")",
                "window.BoardCallback.onRank(false, 0, 0)",
                "window.BoardCallback.onList(false, 0, '')"), page.calls("BoardCallback"));
    }

    @Test
    public void initSdkOnlyInitsOnceAndSettlesBeforeTheBoardIsReady() {
        Page page = new Page();
        page.compliance().onConsent();
        page.compliance().onConsent();
        Page.idle(0);
        // A start while one runs only re-emits -7.
        assertEquals(Arrays.asList(-7, -6), codes(page));
        page.board().list(5);
        // Lists made at 0 and 1100 ms after consent fail with ''; the one made at 1300 ms answers
        // success with an empty array within the following 2 s.
        Page.idle(1_100);
        page.board().list(5);
        Page.idle(200);
        page.board().list(5);
        Page.idle(2_000);
        assertEquals(Arrays.asList("window.BoardCallback.onList(false, 0, '')",
                "window.BoardCallback.onList(false, 0, '')",
                "window.BoardCallback.onList(true, 0, \"[]\")"), page.calls("onList"));
        page.compliance().initSdk();
        Page.idle(2_000);
        // Once ready, initSdk adds no second -6 and reruns only sign-in and the check: -10, -7,
        // 500.
        assertEquals(Arrays.asList(-7, -6, -10, -7, 500), codes(page));
    }

    @Test
    @Config(shadows = {Page.RecordingWebView.class, OpenWindow.class}, instrumentedPackages = "com.taptap.sdk.compliance")
    public void aClosedWindowsTimerLeavesTheRetryRunning() {
        Page page = new Page().consented();
        // The first window closes with code 9002 before the retry opens a new one.
        OpenWindow.answer(9002);
        Page.idle(5_000);
        page.compliance().retry();
        // The first attempt's timeout falls due here, while the retry's window is still open.
        Page.idle(11_000);
        // After 11 s only the retry's -10 and -7 have been added; the earlier timeout produced no
        // code.
        assertEquals(Arrays.asList(-6, -10, -7, 9002, -10, -7), codes(page));
        Page.idle(5_000);
        // 1200 appears only within the next 5 s, from the retry's own timer.
        assertEquals(Arrays.asList(-6, -10, -7, 9002, -10, -7, 1200), codes(page));
    }
}
