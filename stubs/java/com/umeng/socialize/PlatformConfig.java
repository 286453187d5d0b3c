// Stand-in for Umeng share's PlatformConfig (not served by Maven Central): keeps the WeChat app id given.
package com.umeng.socialize;

public final class PlatformConfig {

    private static String sWeixinAppId;

    private PlatformConfig() {
    }

    /** The secret is not kept. */
    public static void setWeixin(String appId, String appSecret) {
        sWeixinAppId = appId;
    }
}
