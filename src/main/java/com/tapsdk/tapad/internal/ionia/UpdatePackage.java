/*
 * Plain immutable description of one offered package, handed to StagedUpdater.maybeDownload. Every
 * field is final and set once by the constructor, which does no checking, so range and version
 * rules are applied only by whoever reads it.
 */
package com.tapsdk.tapad.internal.ionia;

/**
 * 下发的更新包描述：开关、适用的 SDK 版本区间、包版本、下载地址与 SHA-256 校验值。
 */
public final class UpdatePackage {
    public final boolean enabled;
    public final int minSdkVersion;
    public final int maxSdkVersion;
    public final long version;
    public final String url;
    public final String checksum;

    public UpdatePackage(boolean enabled, int minSdkVersion, int maxSdkVersion, long version,
                         String url, String checksum) {
        this.enabled = enabled;
        this.minSdkVersion = minSdkVersion;
        this.maxSdkVersion = maxSdkVersion;
        this.version = version;
        this.url = url;
        this.checksum = checksum;
    }
}
