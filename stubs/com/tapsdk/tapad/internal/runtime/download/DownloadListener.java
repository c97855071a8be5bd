/* Replacement for the ad SDK runtime's download listener (no registry serves the SDK). */
package com.tapsdk.tapad.internal.runtime.download;

import java.io.File;

public interface DownloadListener {
    /** The file is complete in its directory (and matched the checksum when one was given). */
    void onDownloadComplete(int id, File file);

    /** The download failed; no file is left behind. */
    void onDownloadFailed(int id, String reason);
}
