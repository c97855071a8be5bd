/* Replacement for the ad SDK runtime's download request (no registry serves the SDK). */
package com.tapsdk.tapad.internal.runtime.download;

public final class DownloadRequest {
    final String url;
    final long maxBytes;
    final String fileName;
    final String directory;
    final String checksum;
    final boolean constrained;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.url = builder.url;
        this.maxBytes = builder.maxBytes;
        this.fileName = builder.fileName;
        this.directory = builder.directory;
        this.checksum = builder.checksum;
        this.constrained = builder.constrained;
    }
}
