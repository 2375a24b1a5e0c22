/* Stand-in for the ad SDK's settings (ads are not rebuilt): the name of the banner slot. */
package com.lafonapps.common;

public class CommonConfig {
    public static final CommonConfig sharedCommonConfig = new CommonConfig();

    public String bannerAdName = "banner";
}
