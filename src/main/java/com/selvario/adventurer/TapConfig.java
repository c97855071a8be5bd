/*
 * Holds the TapSDK credentials and options that TapComplianceClient passes to the SDK, plus a
 * check that both credentials are present.
 */
package com.selvario.adventurer;

/**
 * TapSDK 接入参数（参数写死在源码，改完重编即可）。
 *
 * 开发者中心「游戏 ClientID」就是 CLIENT_ID，「客户端密钥」就是 CLIENT_TOKEN。
 */
public final class TapConfig {

    /** 开发者中心「游戏 ClientID」。 */
    public static final String CLIENT_ID = "YOUR_TAPTAP_CLIENT_ID";
    /** 开发者中心「客户端密钥」。 */
    public static final String CLIENT_TOKEN = "YOUR_TAPTAP_CLIENT_TOKEN";

    /** 游戏版本号。 */
    public static final String GAME_VERSION = "1.1.0";
    /**
     * Passed as the log flag in TapTapSdkOptions.
     */
    public static final boolean ENABLE_LOG = true;

    /** ClientID 与客户端密钥都填了才视为已配置。 */
    public static boolean isConfigured() {
        // Only checks that both strings are non-empty; their contents are never validated.
        return CLIENT_ID.length() > 0 && CLIENT_TOKEN.length() > 0;
    }

    private TapConfig() {}
}
