package com.selvario.adventurer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard;
import com.taptap.sdk.login.TapTapLogin;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the page's part: launches MainActivity from the launcher intent, hands out the bridges it
 * registered and reads back, in order, the JavaScript it evaluates. Each page starts signed out,
 * in a board period of its own, since the stand-ins keep their state for the whole run.
 */
final class Page {
    private static final AtomicLong periods = new AtomicLong();

    /** Records every evaluateJavascript call; tests using Page name it in @Config(shadows). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;

    Page() {
        TapTapLogin.logout();
        System.setProperty(TapTapLeaderboard.PERIOD_PROPERTY,
                String.valueOf(Duration.ofDays(300).toMillis() + periods.incrementAndGet() * 7_919));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    MainActivity.ComplianceBridge compliance() {
        return (MainActivity.ComplianceBridge) shadowOf(webView).getJavascriptInterface("AndroidCompliance");
    }

    MainActivity.BoardBridge board() {
        return (MainActivity.BoardBridge) shadowOf(webView).getJavascriptInterface("AndroidBoard");
    }

    MainActivity.SaveBridge save() {
        return (MainActivity.SaveBridge) shadowOf(webView).getJavascriptInterface("AndroidSave");
    }

    MainActivity.AdBridge ad() {
        return (MainActivity.AdBridge) shadowOf(webView).getJavascriptInterface("AndroidAd");
    }

    /** Consents and lets init, sign-in and the compliance check finish. */
    Page consented() {
        compliance().onConsent();
        idle(2_000);
        return this;
    }

    /** The scripts evaluated so far that contain the given text, e.g. "onState(". */
    List<String> calls(String part) {
        List<String> found = new ArrayList<>();
        for (String s : ((RecordingWebView) Shadow.extract(webView)).scripts) {
            if (s.contains(part)) found.add(s.substring(s.lastIndexOf(" && ") + 4));
        }
        return found;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
