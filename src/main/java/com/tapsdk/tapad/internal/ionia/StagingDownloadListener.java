/*
 * Records how a staged download ended. Success commits the package version as staged_version
 * through the updater's shared VersionStore. Failure deletes the partial file. Both paths clear
 * the updater's downloading flag.
 */
package com.tapsdk.tapad.internal.ionia;

import com.tapsdk.tapad.internal.runtime.download.DownloadListener;

import java.io.File;

/**
 * 暂存下载的结果：完成则把包版本记为 staged_version，失败则删掉残留的 part 文件；两种情况都释放单并发标记。
 */
public final class StagingDownloadListener implements DownloadListener {
    private final StagedUpdater updater;
    private final UpdatePackage pkg;

    public StagingDownloadListener(StagedUpdater updater, UpdatePackage pkg) {
        this.updater = updater;
        this.pkg = pkg;
    }

    @Override
    public void onDownloadComplete(int id, File file) {
        // commit() writes synchronously, so staged_version is already stored when downloading
        // turns false; a caller that polls the flag and then reads the preference, as
        // StagedUpdaterTest does, sees the new value.
        updater.store.prefs.edit().putLong("staged_version", pkg.version).commit();
        updater.downloading = false;
    }

    @Override
    public void onDownloadFailed(int id, String reason) {
        // The name carries the version, so version 12 removes
        // files/dirichlet/security-staging/ionia-12.part, the same path the tests read as the
        // staged file.
        new File(updater.context.getFilesDir(), "dirichlet/security-staging/ionia-" + pkg.version + ".part").delete();
        updater.downloading = false;
    }
}
