/* Stand-in for the TapTap compliance module's init options (no registry serves the SDK); the stand-in reads none. */
package com.taptap.sdk.compliance.option;

import com.taptap.sdk.core.TapTapSdkBaseOptions;

public class TapTapComplianceOptions extends TapTapSdkBaseOptions {
    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
    }
}
