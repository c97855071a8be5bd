/* Stand-in for a signed-in TapTap account (no registry serves the SDK). */
package com.taptap.sdk.login;

public final class TapTapAccount {
    private final String openId;
    private final String name;

    TapTapAccount(String openId, String name) {
        this.openId = openId;
        this.name = name;
    }

    public String getOpenId() {
        return openId;
    }

    /** The player's display name. */
    public String getName() {
        return name;
    }
}
