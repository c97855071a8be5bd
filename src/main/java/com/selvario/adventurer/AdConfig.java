package com.selvario.adventurer;

/**
 * 激励视频广告配置（与 TapConfig 同策略：参数写死在源码，改完重编即可）。
 */
public final class AdConfig {

    /** 媒体 ID。 */
    public static final long MEDIA_ID = 0L;

    /** 媒体名称。 */
    public static final String MEDIA_NAME = "冒险者招募";

    /** 媒体 Key；空 = 未配置。 */
    public static final String MEDIA_KEY = "YOUR_MEDIA_KEY";

    /** @return 媒体 Key 是否已配置。 */
    public static boolean isConfigured() {
        // Only length is checked: an empty key counts as unconfigured, and any non-empty string,
        // the placeholder included, counts as configured.
        return MEDIA_KEY.length() > 0;
    }

    /** 激励视频广告位 ID。 */
    public static final long REWARD_SPACE_ID = 0L;

    /** 激励发放：每次观看激励视频奖励的金币数。 */
    public static final int REWARD_AMOUNT = 80;
    public static final String REWARD_NAME = "金币";

    private AdConfig() {}
}
