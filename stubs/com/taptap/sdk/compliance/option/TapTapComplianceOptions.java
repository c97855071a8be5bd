/* Stand-in for the TapTap compliance module's init options (no registry serves the SDK). */
package com.taptap.sdk.compliance.option;

import com.taptap.sdk.core.TapTapSdkBaseOptions;

public class TapTapComplianceOptions extends TapTapSdkBaseOptions {
    final boolean showSwitchAccount;
    final boolean useAgeRange;

    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
        this.showSwitchAccount = showSwitchAccount;
        this.useAgeRange = useAgeRange;
    }
}
