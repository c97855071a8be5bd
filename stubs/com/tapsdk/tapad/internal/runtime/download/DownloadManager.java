/*
 * Replacement for the ad SDK runtime's download manager (no registry serves the SDK). It fetches
 * a request's url (file:, http:, anything java.net.URL opens) off the main thread into
 * directory/fileName, checks the SHA-256 hex checksum when one is given (a mismatch is a failure
 * and leaves no file), and tells the listener, on callbackHandler when one is given, else on the
 * download thread.
 */
package com.tapsdk.tapad.internal.runtime.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static volatile DownloadManager instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger ids = new AtomicInteger();

    private DownloadManager() {}

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    /** Queues the request and returns its id, above 0. Requests run one at a time, in order. */
    public int enqueue(final DownloadRequest request, int priority, final Handler callbackHandler,
                       final DownloadListener listener) {
        final int id = ids.incrementAndGet();
        worker.execute(new Runnable() {
            @Override public void run() {
                final File file = new File(request.directory, request.fileName);
                String failure = fetch(request, file);
                if (failure != null) {
                    file.delete();
                    Log.w(TAG, "download " + id + " failed: " + failure);
                }
                final String reason = failure;
                Runnable tell = new Runnable() {
                    @Override public void run() {
                        if (reason == null) listener.onDownloadComplete(id, file);
                        else listener.onDownloadFailed(id, reason);
                    }
                };
                if (callbackHandler == null) tell.run();
                else callbackHandler.post(tell);
            }
        });
        return id;
    }

    /** Writes the url's bytes to file; null when done, else why it failed. */
    private static String fetch(DownloadRequest request, File file) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            long total = 0;
            try (InputStream in = new URL(request.url).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    total += n;
                    if (total > request.maxBytes) return "larger than " + request.maxBytes + " bytes";
                    sha256.update(buf, 0, n);
                    out.write(buf, 0, n);
                }
            }
            if (request.checksum != null && !request.checksum.isEmpty()) {
                StringBuilder hex = new StringBuilder();
                for (byte b : sha256.digest()) hex.append(String.format("%02x", b));
                if (!hex.toString().equalsIgnoreCase(request.checksum)) return "checksum mismatch: " + hex;
            }
            return null;
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return e.toString();
        }
    }
}
