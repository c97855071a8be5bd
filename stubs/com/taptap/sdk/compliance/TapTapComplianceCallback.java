/* Stand-in for the TapTap compliance result callback (no registry serves the SDK). */
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ?> extra);
}
