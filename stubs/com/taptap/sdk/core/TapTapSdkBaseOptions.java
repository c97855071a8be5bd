/* Stand-in for the TapTap SDK's per-module init options (no registry serves the SDK). */
package com.taptap.sdk.core;

public abstract class TapTapSdkBaseOptions {
}
