package com.zalteza.zapr.basesdk.adsettings;

/**
 * Server settings of one ad unit. They override the global settings for that ad unit.
 */
public class AdUnitsModel {

    public String id;

    public String adServerUrl;

    /**
     * 0 blocked, 1 live, 2 test, -1 none
     */
    public int requestStatus = -1;

    /**
     * Null when absent, as for the other Boolean settings
     */
    public Boolean isPreCachingEnabled;

    public Boolean displayClose;

    public Boolean enableSkippableAds;

    public int closeButtonDelayInSec;

    /**
     * -1 when absent, since 0 is a value
     */
    public int nextAdRequestTimeInSec = -1;

    public int blockAdRequestTimeInSecForNwError = -1;

    public int videoAdCacheItemCount;

    public int cachingTimeoutInMs;

    public int connectionTimeoutInMs;
}
