package com.selvario.adventurer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start on this machine, where Robolectric is the Android host: launches the activity
 * of the package's launcher intent, as a phone's launcher would, and prints what came back.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher intent: " + launch);
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        System.out.println("title: " + activity.getTitle());
        System.out.println("loaded: " + page.getLastLoadedUrl());
        for (String name : new String[] {"AndroidCompliance", "AndroidBoard", "AndroidSave", "AndroidAd"}) {
            Object bridge = page.getJavascriptInterface(name);
            System.out.println("bridge " + name + ": " + (bridge == null ? "not registered" : bridge.getClass().getName()));
        }
    }
}
