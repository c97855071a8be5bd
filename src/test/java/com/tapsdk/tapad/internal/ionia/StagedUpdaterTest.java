/*
 * Tests StagedUpdater's gating and file helpers with a small temporary file offered by a file:
 * URL, so downloads finish without a network. Each test clears the singleton, so getInstance
 * builds a new updater. awaitDownload polls the downloading flag, which the download listener
 * clears on both success and failure. The helper methods build packages and staged paths in the
 * same form the updater and listener use.
 */
package com.tapsdk.tapad.internal.ionia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StagedUpdater as the ad SDK's runtime calls it, on the download replacement. */
@RunWith(RobolectricTestRunner.class)
public class StagedUpdaterTest {

    private static final byte[] BYTES = "ionia package v12".getBytes(StandardCharsets.UTF_8);

    private Context context;
    private StagedUpdater updater;
    private File source;
    private String sha;

    @Before
    public void setUp() throws Exception {
        // Without this, getInstance would return the updater built for an earlier test.
        StagedUpdater.INSTANCE = null;
        context = RuntimeEnvironment.getApplication();
        updater = StagedUpdater.getInstance(context);
        source = File.createTempFile("ionia", ".bin");
        Files.write(source.toPath(), BYTES);
        // The checksum comes from the same file, so packages built with sha match what is
        // downloaded.
        sha = StagedUpdater.sha256Hex(source);
    }

    private UpdatePackage pkg(long version, String checksum) {
        return new UpdatePackage(true, 50000000, 60000000, version, source.toURI().toString(), checksum);
    }

    private File staged(long version) {
        return new File(context.getFilesDir(), "dirichlet/security-staging/ionia-" + version + ".part");
    }

    private void awaitDownload() throws InterruptedException {
        // Polls at most 500 times 10 ms, about 5 s, and stops as soon as the flag clears; the
        // assertion fails the test if it never does.
        for (int i = 0; i < 500 && updater.downloading; i++) Thread.sleep(10);
        assertFalse(updater.downloading);
    }

    @Test
    public void maybeDownloadStagesThePackage() throws Exception {
        updater.maybeDownload(pkg(12, sha));
        awaitDownload();
        assertArrayEquals(BYTES, Files.readAllBytes(staged(12).toPath()));
        assertEquals(12, updater.store.prefs.getLong("staged_version", 0));
    }

    @Test
    public void gatesRefuseDisabledOutOfRangeOldAndConcurrentPackages() throws Exception {
        // Refused in turn: disabled, a minSdkVersion of 50302001, and a maxSdkVersion of 50301999.
        updater.maybeDownload(new UpdatePackage(false, 50000000, 60000000, 20, source.toURI().toString(), sha));
        updater.maybeDownload(new UpdatePackage(true, 50302001, 60000000, 21, source.toURI().toString(), sha));
        updater.maybeDownload(new UpdatePackage(true, 50000000, 50301999, 22, source.toURI().toString(), sha));
        updater.store.prefs.edit().putLong("rollback_floor", 23).putLong("current_version", 24).putLong("staged_version", 25).commit();
        // With rollback_floor 23, current_version 24 and staged_version 25 stored, versions 23 to
        // 25 are all refused.
        for (long version = 23; version <= 25; version++) updater.maybeDownload(pkg(version, sha));
        updater.downloading = true;
        // While the flag is set, even version 26, above every stored version, is refused.
        updater.maybeDownload(pkg(26, sha));
        updater.downloading = false;
        // Gives any download that had started time to write a file before the checks below.
        Thread.sleep(200);
        for (long version = 20; version <= 26; version++) assertFalse(staged(version).exists());

        // With the flag clear, the same version 26 is staged, so the earlier refusal came from the
        // flag alone.
        updater.maybeDownload(pkg(26, sha));
        awaitDownload();
        assertTrue(staged(26).exists());
    }

    @Test
    public void checksumMismatchLeavesNoFileAndReleasesTheGuard() throws Exception {
        // Replaces every occurrence of the first hex digit with another, so the checksum cannot
        // match; for example, if it starts with 'a', every 'a' becomes 'b'.
        updater.maybeDownload(pkg(30, sha.replace(sha.charAt(0), sha.charAt(0) == 'a' ? 'b' : 'a')));
        awaitDownload();
        assertFalse(staged(30).exists());
        // staged_version keeps its default of 0 because only the completion path writes it.
        assertEquals(0, updater.store.prefs.getLong("staged_version", 0));
    }

    @Test
    public void readFileBytesRefusesEmptyAndOversizedFiles() throws Exception {
        assertArrayEquals(BYTES, StagedUpdater.readFileBytes(source));
        File empty = File.createTempFile("empty", ".part");
        File big = File.createTempFile("big", ".part");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 16 MiB plus one byte, 16777217 bytes, is refused just like the 0-byte file.
            f.setLength(16 * 1024 * 1024 + 1);
        }
        for (File refused : new File[] {empty, big}) {
            try {
                StagedUpdater.readFileBytes(refused);
                fail(refused.getName());
            } catch (IOException expected) {
                assertTrue(expected.getMessage().startsWith("invalid package size"));
            }
        }
    }

    @Test
    public void sha256HexIsLowerCaseHexOrEmpty() throws Exception {
        File abc = File.createTempFile("abc", ".txt");
        Files.write(abc.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // The standard SHA-256 digest of "abc", in 64 lowercase hex characters.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", StagedUpdater.sha256Hex(abc));
        // A missing file yields an empty string rather than an exception.
        assertEquals("", StagedUpdater.sha256Hex(new File(abc.getPath() + ".missing")));
    }
}
