package com.tapsdk.tapad.internal.ionia;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays StagedUpdater's caller, the ad SDK's runtime: offers a small package by a file: url with
 * its checksum, waits for the staged file and prints it; then offers the same version again.
 * Run: mvn -q test -Dtest=StagedUpdaterExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StagedUpdaterExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = File.createTempFile("ionia-package", ".bin");
        Files.write(source.toPath(), "ionia security package, version 12".getBytes(StandardCharsets.UTF_8));
        String checksum = StagedUpdater.sha256Hex(source);
        UpdatePackage pkg = new UpdatePackage(true, 50000000, 60000000, 12, source.toURI().toString(), checksum);
        System.out.println("offered: version 12 from " + pkg.url + " sha256 " + checksum);

        StagedUpdater updater = StagedUpdater.getInstance(context);
        for (int offer = 1; offer <= 2; offer++) {
            updater.maybeDownload(pkg);
            System.out.println("offer " + offer + ": downloading=" + updater.downloading);
            while (updater.downloading) Thread.sleep(10);
            File dir = new File(context.getFilesDir(), "dirichlet/security-staging");
            for (File staged : dir.listFiles()) {
                System.out.println("  staged " + staged.getName() + " modified " + staged.lastModified()
                        + " sha256Hex " + StagedUpdater.sha256Hex(staged)
                        + " readFileBytes " + StagedUpdater.readFileBytes(staged).length + " bytes");
            }
            System.out.println("  staged_version=" + updater.store.prefs.getLong("staged_version", 0));
        }
    }
}
