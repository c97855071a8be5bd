/* Stand-in for the TapTap SDK's language setting (no registry serves the SDK). */
package com.taptap.sdk.core;

public enum TapTapLanguage {
    ZH_HANS
}
