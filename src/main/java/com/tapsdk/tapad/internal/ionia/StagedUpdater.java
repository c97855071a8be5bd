/*
 * Keeps one process-wide instance built from the application Context, and uses it to decide
 * whether an offered update package should be downloaded into a staging directory. maybeDownload
 * checks the package's enabled flag and SDK range, compares its version with the versions stored
 * in VersionStore prefs, and allows only one download at a time before queuing it with
 * DownloadManager. A StagingDownloadListener created per request receives the outcome. The static
 * helpers read a staged file into memory with a size cap, and compute its SHA-256 as hex.
 */
package com.tapsdk.tapad.internal.ionia;

import android.content.Context;

import com.tapsdk.tapad.internal.runtime.download.DownloadManager;
import com.tapsdk.tapad.internal.runtime.download.DownloadRequest;
import com.tapsdk.tapad.internal.runtime.download.DownloadRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 把更新包下载到独立目录 {@code dirichlet/security-staging},文件名为
 * {@code ionia-<version>.part}。
 */
public final class StagedUpdater {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile StagedUpdater INSTANCE;

    public final Context context;
    public final VersionStore store;
    public final DownloadManager downloader;

    /**
     * The single-download guard. It is set just before enqueueing and cleared here only when
     * enqueueing fails.
     */
    public volatile boolean downloading = false;

    public StagedUpdater(Context context) {
        this.context = context;
        this.store = new VersionStore(context);
        this.downloader = DownloadManager.getInstance(context);
    }

    public static StagedUpdater getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (StagedUpdater.class) {
                if (INSTANCE == null) {
                    // Only the first caller's Context is used, reduced to the application Context.
                    // Later calls return the same instance whatever Context they pass.
                    INSTANCE = new StagedUpdater(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 门控 + 去重 + 单并发;满足条件则提交一个下载任务。
     */
    public final synchronized void maybeDownload(UpdatePackage pkg) {
        // The rejection reason is computed but used only to decide whether to return.
        String reject = !pkg.enabled ? "disabled"
            : 50302000 >= pkg.minSdkVersion && 50302000 <= pkg.maxSdkVersion ? null : "sdk_out_of_range";
        if (reject != null) {
            return;
        }
        // The baseline is the highest of the floor, current and staged versions. For example, with
        // 5, 7 and 9 it is 9, so version 9 is ignored and version 10 proceeds.
        long baseline = Math.max(
            store.prefs.getLong("rollback_floor", 0L),
            Math.max(store.prefs.getLong("current_version", 0L),
                     store.prefs.getLong("staged_version", 0L)));
        if (pkg.version <= baseline) {
            return;                                        // 已有/已暂存同等或更新版本
        }
        // The method is synchronized, so two calls cannot both see false here and both enqueue.
        if (downloading) {
            return;                                        // 单并发
        }

        File dir = new File(context.getFilesDir(), "dirichlet/security-staging");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Version 12, for example, is staged as ionia-12.part inside dir.
        String part = "ionia-" + pkg.version + ".part";

        DownloadRequestBuilder builder = new DownloadRequestBuilder()
            .setUrl(pkg.url, Long.MAX_VALUE);
        builder.fileName = part;
        builder.directory = dir.getAbsolutePath();
        builder.checksum = pkg.checksum;
        builder.constrained = true;
        DownloadRequest req = builder.build();

        // The flag is raised before enqueue, so a re-entrant or concurrent call made during
        // enqueue is already blocked.
        downloading = true;
        int id = downloader.enqueue(req, 0, null, new StagingDownloadListener(this, pkg));
        // An id of zero or below is treated as a failed enqueue, and clearing the flag lets a
        // later call retry.
        if (id <= 0) {
            downloading = false;
        }
    }

    /** 读文件字节,大小封顶 16 MiB。 */
    public static byte[] readFileBytes(File file) throws IOException {
        long len = file.length();
        // An empty file or one over 16 MiB (16777216 bytes) is rejected, which also keeps the cast
        // to int below within range.
        if (len <= 0 || len > 16 * 1024 * 1024) {
            throw new IOException("invalid package size " + len);
        }
        byte[] data = new byte[(int) len];
        try (FileInputStream fis = new FileInputStream(file)) {
            int off = 0;
            // read may return fewer bytes than asked, so the loop fills the buffer. Reaching end
            // of stream early means the file shrank after length() was taken.
            while (off < data.length) {
                int read = fis.read(data, off, data.length - off);
                if (read < 0) {
                    throw new IOException("short read");
                }
                off += read;
            }
        }
        return data;
    }

    /** 流式 SHA-256,16 进制小写;失败时返回空串。 */
    public static String sha256Hex(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buf = new byte[16 * 1024];
                int count;
                while ((count = fis.read(buf)) != -1) {
                    md.update(buf, 0, count);
                }
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x formats each signed byte as two unsigned hex digits, so a 32-byte digest
                // becomes 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }
}
