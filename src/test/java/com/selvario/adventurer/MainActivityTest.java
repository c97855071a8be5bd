/*
 * Tests what MainActivity itself handles, each on a fresh Page launched from the launcher intent:
 * start, save export and import, back, and exit. Export is read back through MediaStore's
 * Downloads collection. Import goes through the activity-result flow that Robolectric records
 * instead of showing a picker. Back is checked through the WebView shadow's history, and exit
 * through ShadowProcess. Page.idle advances the main looper's clock to reach delayed work.
 */
package com.selvario.adventurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The jobs that run on MainActivity's own code: start, save export and import, back, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.RecordingWebView.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheGamePageWithItsBridges() throws Exception {
        Page page = new Page();
        // The game page is loaded from the app's assets, and that asset must contain
        // window.ComplianceCallback.
        assertEquals("file:///android_asset/index.html", shadowOf(page.webView).getLastLoadedUrl());
        try (InputStream html = page.activity.getAssets().open("index.html")) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("window.ComplianceCallback"));
        }
        // All four bridges are registered under the names Page looks up.
        assertNotNull(page.compliance());
        assertNotNull(page.board());
        assertNotNull(page.save());
        assertNotNull(page.ad());
    }

    @Test
    public void exportWritesTheTextToDownloads() throws Exception {
        Page page = new Page();
        page.save().export("save.txt", "{\"stage\":7}");
        Page.idle(0);
        // The reported path is Download/save.txt, with its slash escaped as \/ in the evaluated
        // script.
        assertEquals(Arrays.asList("window.SaveCallback.onExported(true, \"Download\\/save.txt\")"),
                page.calls("onExported"));
        // Finds the exported row by display name, then builds its content URI from _ID to read the
        // bytes back.
        try (Cursor c = page.activity.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                null, MediaStore.Downloads.DISPLAY_NAME + "=?", new String[] {"save.txt"}, null)) {
            assertTrue(c.moveToFirst());
            Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    c.getString(c.getColumnIndexOrThrow(MediaStore.Downloads._ID)));
            try (InputStream in = page.activity.getContentResolver().openInputStream(uri)) {
                assertEquals("{\"stage\":7}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void importReadsTheChosenTextOrReportsNoFile() {
        Page page = new Page();
        page.save().pickImport();
        // Robolectric records the started intent rather than opening a picker, so the test can
        // check it and answer it.
        Intent pick = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("text/*", pick.getType());
        Uri chosen = Uri.parse("content://com.example.docs/save.txt");
        // Makes the resolver return these bytes for the chosen URI when the activity opens it.
        shadowOf(page.activity.getContentResolver()).registerInputStream(chosen,
                new ByteArrayInputStream("{\"stage\":9}".getBytes(StandardCharsets.UTF_8)));
        shadowOf(page.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));

        // A cancelled pick with no data must give empty text plus the message.
        page.save().pickImport();
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        Page.idle(0);
        assertEquals(Arrays.asList(
                "window.SaveCallback.onImported(\"{\\\"stage\\\":9}\", \"\")",
                "window.SaveCallback.onImported(\"\", \"没有选中文件\")"), page.calls("onImported"));
    }

    @Test
    public void backGoesBackInTheWebViewElseFinishes() {
        Page page = new Page();
        // With two history entries the first back press goes back once and keeps the activity; the
        // second press finds no history and finishes it.
        shadowOf(page.webView).pushEntryToHistory("file:///android_asset/index.html");
        shadowOf(page.webView).pushEntryToHistory("file:///android_asset/index.html#map");
        page.activity.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void exitAppFinishesThenEndsTheProcess() {
        Page page = new Page();
        // Clears kills recorded earlier in the run so wasKilled reflects only this exit.
        ShadowProcess.clearKilledProcesses();
        page.compliance().exitApp();
        assertTrue(page.activity.isFinishing());
        // Not killed at 299 ms but killed at 300 ms, so the process kill runs 300 ms after finish.
        Page.idle(299);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Page.idle(1);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
