/* Replacement for the ad SDK runtime's download request builder (no registry serves the SDK). */
package com.tapsdk.tapad.internal.runtime.download;

public final class DownloadRequestBuilder {
    String url;
    long maxBytes;
    public String fileName;
    public String directory;
    /** Lower-case hex SHA-256 that the file must have; null or empty for none. */
    public String checksum;
    /** Asks for an unmetered network; this replacement does not model networks. */
    public boolean constrained;

    /** The url to fetch, and the most bytes that the file may have. */
    public DownloadRequestBuilder setUrl(String url, long maxBytes) {
        this.url = url;
        this.maxBytes = maxBytes;
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
