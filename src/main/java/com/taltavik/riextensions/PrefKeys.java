/*
 * Gathers fifteen key strings in one place so every caller uses the same spelling.
 */
package com.taltavik.riextensions;

public abstract class PrefKeys {
    /**
     * The fields are public static but not final, so any assignment changes the key for all later
     * readers, and none of them is a compile-time constant inlined into callers.
     */
    public static String disableAdsKey = "disableAdsForPurchasers";
    public static String initAdSdkKey = "initAdSDKOnLaunch";
    public static String analyticsExcludeKey = "analyticsExcludeList";
    public static String criticalEventsKey = "criticalAnalyticsEvents";
    public static String noInternetPopupKey = "no_internet_popup_config";
    public static String cachedDeviceUidKey = "cached_device_uid";
    public static String backEndUpdateConfigKey = "backEndResponseUpdateThreadConfig";
    public static String eventNameTableKey = "eventNameVsValueTable";
    public static String fbEventNameTableKey = "fbEventNameVsValueTable";
    public static String fbStandardEventsKey = "fbStandardEventsLookupTable";
    public static String fbStandardParamsKey = "fbStandardEventsParamsLookupTable";
    public static String cloudSignInTimeoutKey = "cloudSyncSignInTimeOut";
    public static String DISABLE_BANNER_ADS = "disableBannerAds";
    public static String DISABLE_ANALYTICS_REPORTS = "disableAnalyticsReports";
    public static String CLOUD_SYNC_KEYS_B = "cloudSyncKeysB";
}
