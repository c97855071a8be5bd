/*
 * Checks the rewarded-ad bridge before and after consent. Before consent the page is told
 * closed('sdk-not-ready'). After consent each showRewarded call answers rewarded(), including a
 * second call on the same page.
 */
package com.selvario.adventurer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AndroidAd.showRewarded as the page calls it, on the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.RecordingWebView.class)
public class AdTest {

    @Test
    public void rewardedOncePerPlayAfterConsentOnly() {
        Page page = new Page();
        page.ad().showRewarded("coins");
        // Runs pending main-looper work so any posted callback is evaluated before the assertion
        // reads it.
        Page.idle(0);
        assertEquals(Arrays.asList("window.AdCallback.closed('sdk-not-ready')"), page.calls("AdCallback"));

        page.consented();
        page.ad().showRewarded("coins");
        Page.idle(0);
        page.ad().showRewarded("coins");
        Page.idle(0);
        // calls() returns every matching script since the page started, so the earlier closed
        // entry stays first in the list.
        assertEquals(Arrays.asList("window.AdCallback.closed('sdk-not-ready')",
                "window.AdCallback.rewarded()", "window.AdCallback.rewarded()"), page.calls("AdCallback"));
    }
}
