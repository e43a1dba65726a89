/*
 * Loads the remote app-initialization settings into one shared instance and hands them out to the
 * rest of the code. fetchConfig posts tracking parameters to appInitUrl and fills rawConfig from
 * the response. When that fails, it uses the bundled default file or the JSON cached in
 * preferences, and then saves the result. applyConfig resets a set of fields to defaults and
 * copies each recognised key into public fields, static settings of other classes, PrefsStore and
 * preferences. The static init runs fetchConfig, applyParamExcludeList and applyConfig in that
 * order, while the loopback pass only repeats the request. Each parse helper reads one nested
 * section, and most restore their section's defaults when a required entry is missing or
 * malformed.
 */
package app.config;

import app.analytics.AppsFlyerManager;
import app.analytics2.Analytics;
import app.cloudsync.CloudSync;
import app.cloudsync.CloudSyncAnalytics;
import app.cloudsync.CloudSyncManager;
import app.cloudsync.AnalyticsLogger;
import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import app.common.KeyValueMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.PrefKeys;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.consent.GdprManager;

/**
 * Every field is public and mutable, and the initial values here are what a new instance carries
 * until applyConfig runs; applyConfig then resets only some of them, so the rest keep either these
 * values or whatever an earlier pass wrote.
 */
public class AppInitConfig {
    /**
     * Shared instance built by instance(); reset() sets it back to null so the next call builds a
     * new object with the field defaults below.
     */
    public static AppInitConfig instance;

    /**
     * Creates the instance on first use and returns that same object on every later call until
     * reset() clears it.
     */
    public static AppInitConfig instance() {
        if(instance == null) instance = new AppInitConfig();
        return instance;
    }
    /**
     * Static, so it survives reset(); applyConfig overwrites it from
     * useSystemTimeForDynamicSubscription whenever that key is in rawConfig.
     */
    public static boolean useSystemTime = true;

    // The servers the extension talks to. Each address is a setting, so a run or a test can point
    // it at another server.
    public static String appInitUrl = "https://mobile.example/DynamicConfiguration/AppInitializeConfig/";
    public static String backendUrl = "https://api.example/BackendManager/BackendManager.php";
    public static String gdprPermissionUrl = "https://api.example/PrivacyPolicyGDPR/permission.php";
    public static String remoteAssetsUrl = "https://assets.example/RemoteAssets/getQuaviRen.php";
    public static String bundleVersionUrl = "https://remote-assets.example/RemoteAssets/getQuaviRen.php";
    public static String workerAppInitUrl = "https://game-services.example/DynamicConfiguration/AppInitializeConfig/";
    public static String workerBackendUrl = "https://game-services.example/BackendManager/BackendManager.php";
    public static String dynamicConfigUrl = "https://backend.example/BackendManager/BackendManager.php";
    /**
     * getAnalyticsUrl returns this only while analyticsUrl is null, for instance before
     * applyConfig has run, because resetAnalyticsDefaults and parseAnalyticsConfig both give
     * analyticsUrl a value.
     */
    public static String fallbackAnalyticsUrl = "https://192.168.1.251/testScript.php";
    public static String serverTimeUrl = "https://time-server.example/serverTime/index.php";
    /**
     * Default for both analyticsUrl (via resetAnalyticsDefaults) and dbUrl (via
     * resetDynamicDefaults), so the two hold the same address unless ri_analytics_config or
     * ri_analytics_db_config supplies its own.
     */
    public static String defaultAnalyticsUrl = "https://games.example/Analytics/analytics_all_games.php";
    /**
     * fetchConfig must run first because applyParamExcludeList and applyConfig both read the
     * rawConfig it fills. Any exception is swallowed, so a failed start leaves the fields as the
     * last completed step set them.
     */
    public static void init(boolean loopback) {
        try {
            AppInitConfig.instance().fetchConfig(loopback);
            // The loopback pass only re-sends the request with sensitive parameters and does not
            // take rawConfig from its response, so there is nothing new to apply.
            if(!loopback)
            {
                // Reads rawConfig directly, so it does not depend on any field that applyConfig
                // sets.
                applyParamExcludeList();
                AppInitConfig.instance().applyConfig();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Replaces the shared instance with a fresh one whose fields are back at their initial values
     * and whose rawConfig is null. applyConfig is not called here, so settings stay at those
     * values until init runs again. Static fields such as the URLs and useSystemTime are
     * untouched.
     */
    public static void reset()
    {
        instance = null;
        try {
            // Runs the hook on the new instance; in this class onUpdate does nothing.
            AppInitConfig.instance().onUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes each comma-separated entry of paramExcludeList to GameContext.addTestDevice without
     * trimming, so a space after a comma becomes part of the next entry. Example: "a,b,," splits
     * to ["a", "b"] because String.split drops trailing empty pieces, which gives two calls.
     */
    public static void applyParamExcludeList()
    {
        try
        {
            JSONObject json =  AppInitConfig.instance().rawConfig;
            if(json != null && json.has("paramExcludeList"))
            {
                String[] paramsToExclude = json.getString("paramExcludeList").split(",");
                for (int i=0;i<paramsToExclude.length;i++)
                    GameContext.addTestDevice(paramsToExclude[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Active Configs */
    public JSONArray analyticsExcludeKeys;
    /**
     * Unlike analyticsExcludeKeys, applyConfig does not clear this before reading rawConfig, so
     * when the key is missing the array from an earlier pass stays.
     */
    public JSONArray cloudSyncKeysB;
    public boolean configFetchEnabled = true;
    public boolean cachingEnabled = true;
    /**
     * The only flag whose key has an explicit else branch in applyConfig: a missing
     * retryFailedAdsDueToNoInternet sets it back to true instead of keeping the previous value.
     */
    public boolean retryFailedAdsOnNoInternet = true;
    /**
     * False in a new instance; resetRetryDefaults, called at the start of applyConfig, turns it
     * on, and parseRetryConfig may turn it off again.
     */
    public boolean retryEnabled;
    /**
     * Written only by parseDbConfig from its optional enableLogging entry and never reset, so an
     * earlier true stays until a config says otherwise.
     */
    public boolean enableLogging = false;
    public boolean loadEmptyWebView = false;
    public boolean allowLoggingBeforeDie = false;
    /**
     * applyConfig sets this to true first, so a config without gameAnalyticsSDKConfig leaves it
     * on. It goes false only when that section is malformed or its enabled entry is not "true".
     */
    public boolean gameAnalyticsEnabled;
    public boolean enableDbMigrationWorker = true;
    public boolean disableBannerAds;
    public boolean disableAnalyticsReports;
    public boolean useDynamicConfigOnlyRequest = false;
    public boolean enableInstallReferrerViaDeepLink = false;
    public boolean cachedServerResponseEnabled = true;
    public boolean watchInMessageQueue = false;
    public boolean enableBackendManagerWorker = true;
    public boolean allowWorkersInAutoUpload;
    public boolean muteSoundOnAdShown;
    public boolean ignoreCachingAllPurchaseUpdates = true;
    public boolean logCrashFromStorage = false;
    public boolean fireUploadEvents;
    public boolean showLogs;
    public boolean enabledAppsFlyerUninstallService = true;
    public boolean removeAFlyerListener = false;
    public boolean logGameTimeSpent;
    public boolean downloadOneAdAtATime = true;
    public boolean shutDownExecutorsOnDestroy = false;
    public boolean recreateActivityOnTimeout = false;
    public boolean showEventLogToast = false;
    public boolean inMobiAdsEnabled = true;
    public boolean forceInValidateSubscription = false;
    public boolean showPlayerIdWithErrorCode;
    public boolean callConsumePurchaseMethod = true;
    public boolean allPurchaseUpdates = true;
    public boolean pause3rdPartyMusic = true;
    public boolean analyticsEnabled = false;
    public boolean dbEnabled;

    public boolean disableVungle;

    public boolean disableChartboost;

    public boolean disableMintegral;

    /**
     * The retry values below stay zero until resetRetryDefaults runs, which each applyConfig call
     * does before any parsing.
     */
    public int maxRetries;
    public int installReferrerTimeout = 5 * 1000;
    public int maxEventsPerRequest = 1000;
    /**
     * Starts at 3, but resetAnalyticsDefaults sets 15, so after applyConfig the value without a
     * ri_analytics_config section is 15.
     */
    public int workManagerGapInSeconds = 3;
    public int workManagerDelayInSeconds = 15;
    public int maxWorkManagerJobs = 20;
    /**
     * Likewise 8192 only until applyConfig, whose resetAnalyticsDefaults sets 7800;
     * getChunkSizeInBytes returns it widened to long.
     */
    public int chunkSizeInBytes = 8192;
    public int remainingDataDumpThresholdMs;
    public int appsFlyerTimeout = 8 * 1000;
    public int responseReadTimeout = 30 * 1000;//in milliseconds
    public int responseConnectionTimeout = 30 * 1000;//in milliseconds
    public int quaviRenManagerTimeout = 15 * 1000;
    /**
     * applyConfig restores -999 at the start of every pass, so getRemoteConfigTimeout reports -999
     * whenever remote_config_timeout_ms is absent.
     */
    public int remoteConfigTimeout = -999;
    /**
     * The ANR values change only when anr_watchdog_config carries them, and applyConfig does not
     * restore them, so a value from an earlier pass remains if a later config omits it.
     */
    public int anrKillTime = -1;
    public int anrReportTime = -1;
    public int anrAnalyticsSleepTime = 100;
    public long purchaseProductTimeoutMs = 65 * 1000;
    /**
     * Filled from listenForRateMEImpressionTimer through getInt, so the config value is limited to
     * int range before it is stored in this long.
     */
    public long sessionTimeoutMs = 25 * 1000;
    public int dayStartEventThreshold = 7;
    public long retryTickMs;
    public long minRetryThresholdMs;
    public long maxRetryThresholdMs;
    public long uploadTimeThresholdInSeconds = 30;
    public long failedUploadAutoScheduleDelay = 10;
    /**
     * Compared with the elapsed pause time in checkSessionTimeout; zero or a negative value turns
     * that check off. applyConfig resets it to 10 before it reads sessionTimeoutConfig.
     */
    public long sessionTimeoutInMinutes = 10;

    /**
     * -1 only in a new instance; resetDynamicDefaults sets 5000, and parseDbConfig replaces that
     * when auto_upload_interval_ms is present.
     */
    public float dbAutoUploadIntervalMs = -1;
    /**
     * -1 both here and after resetAnalyticsDefaults; only autoUploadIntervalInSeconds in
     * ri_analytics_config changes it.
     */
    public float autoUploadIntervalInSeconds = -1;
    public float refetchThresholdInMins;

    /**
     * Stays null unless the config has a country entry, and applyConfig does not clear it, so a
     * country from an earlier pass remains.
     */
    public String country = null;

    /**
     * applyConfig sets both credentials back to "NA" on every pass, and parseGameAnalyticsConfig
     * does the same whenever an entry is missing or the section fails to parse.
     */
    public String clientKey = "NA";
    public String clientSecret = "NA";

    /**
     * Replaced by reportFilters and threadDumpFilters inside anr_watchdog_config; applyConfig does
     * not reset either of them.
     */
    public String reportFilters = "*";
    public String threadDumpFilters = "*";

    public JSONObject performanceObserverConfig;
    public JSONObject touchBlockingConfig;
    /**
     * Null until fetchConfig sets it from the server response, the bundled file or the cached
     * JSON; reset() starts a new instance with it null again.
     */
    public JSONObject rawConfig = null;
    public String analyticsUrl = null;
    public String dbUrl;

    /**
     * Hook that reset() calls on the fresh instance; it is empty here.
     */
    public void onUpdate() {
    }

    public boolean isAllowLoggingBeforeDie() {
        return allowLoggingBeforeDie;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isLoggingEnabled() {
        return enableLogging;
    }

    public boolean isShowLogs() {
        return showLogs;
    }

    public boolean isCachedServerResponseEnabled() {
        return cachedServerResponseEnabled;
    }

    public boolean isLogCrashFromStorage() {
        return logCrashFromStorage;
    }

    public boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * A null touchBlockingConfig throws inside the try and, like a missing or unreadable enabled
     * entry, yields false.
     */
    public boolean isTouchBlockingEnabled() {
        try
        {
            return touchBlockingConfig.getBoolean("enabled");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts from the defaults and then applies each key found in rawConfig. Keys that are absent
     * keep the default set here, or else the value from the previous run, since only some fields
     * are reset. When rawConfig is null, the analytics and db settings saved in PrefsStore by
     * an earlier run are used.
     */
    public final void applyConfig() {
        // Each of these fields returns to its default before rawConfig is read, so a key dropped
        // from the server config takes effect instead of keeping the last run's value.
        try {
            resetAnalyticsDefaults();
            resetDynamicDefaults();
            resetRetryDefaults();
            touchBlockingConfig = null;
            gameAnalyticsEnabled = true;
            clientKey = "NA";
            clientSecret = "NA";
            analyticsExcludeKeys = null;
            sessionTimeoutInMinutes = 10;
            remoteConfigTimeout = -999;
            recreateActivityOnTimeout = false;
            disableAnalyticsReports = false;
            pause3rdPartyMusic = true;
            performanceObserverConfig = null;

            // Most absent keys leave their field at its reset or earlier value.
            // notificationPingURL, keysToLogFromAFlyerConversionData and
            // retryFailedAdsDueToNoInternet are the exceptions: when absent, each writes a
            // fallback.
            if (rawConfig != null) {
                if (rawConfig.has("performanceObserverConfig")) {
                    performanceObserverConfig = rawConfig.getJSONObject("performanceObserverConfig");
                    // Hands the section to GameContext.createDataSyncManager each time it is
                    // present. When it is absent, performanceObserverConfig stays null from the
                    // reset above and nothing is created here.
                    GameContext.createDataSyncManager(performanceObserverConfig);
                }
                if (rawConfig.has("touchBlockingConfig")) {
                    touchBlockingConfig = rawConfig.getJSONObject("touchBlockingConfig");
                    // touchBlockingConfig must be assigned first because isTouchBlockingEnabled
                    // reads the field. Only an enabled entry of true leads to
                    // GameContext.enableKeepScreen.
                    if (isTouchBlockingEnabled())
                        GameContext.enableKeepScreen();
                }
                // Removing the stored key when the entry is absent means a URL dropped from the
                // config does not linger from an earlier run.
                if (rawConfig.has("notificationPingURL"))
                    Utility2.putExtensionString("notificationPingURL", rawConfig.getString("notificationPingURL"));
                else
                    Utility2.removeExtensionKey("notificationPingURL");
                if (rawConfig.has("remote_config_timeout_ms")) {
                    remoteConfigTimeout = rawConfig.getInt("remote_config_timeout_ms");
                    // Also saved as text in PrefsStore; for example, 4000 becomes the field value
                    // 4000 and the stored string "4000".
                    PrefsStore.putString("remote_config_timeout_ms", "" + rawConfig.getInt("remote_config_timeout_ms"));
                }
                // Writes the static flag, so the value also holds for any instance created later
                // by reset().
                if (rawConfig.has("useSystemTimeForDynamicSubscription"))
                    useSystemTime = rawConfig.getBoolean("useSystemTimeForDynamicSubscription");
                if (rawConfig.has("debugLogs"))
                    Logger.setDebugLogs(rawConfig.getBoolean("debugLogs"));
                if (rawConfig.has("day_start_event_threshold"))
                    dayStartEventThreshold = rawConfig.getInt("day_start_event_threshold");
                if (rawConfig.has("ignoreCachingAllPurchaseUpdates"))
                    ignoreCachingAllPurchaseUpdates = rawConfig.getBoolean("ignoreCachingAllPurchaseUpdates");
                if (rawConfig.has("enable_db_migration_worker"))
                    enableDbMigrationWorker = rawConfig.getBoolean("enable_db_migration_worker");
                if (rawConfig.has("responseConnectionTimeout"))
                    responseConnectionTimeout = rawConfig.getInt("responseConnectionTimeout");
                if (rawConfig.has("quaviRenManagerTimeOut"))
                    quaviRenManagerTimeout = rawConfig.getInt("quaviRenManagerTimeOut");
                if (rawConfig.has("disableVungle"))
                    disableVungle = rawConfig.getBoolean("disableVungle");
                if (rawConfig.has("disableChartboost"))
                    disableChartboost = rawConfig.getBoolean("disableChartboost");
                if (rawConfig.has("disableMintegral"))
                    disableMintegral = rawConfig.getBoolean("disableMintegral");
                // When the config has no list, a built-in list of four attribution key names is
                // loaded instead, so loadAttributionKeys is called on every pass that reaches this
                // point.
                if (rawConfig.has("keysToLogFromAFlyerConversionData"))
                    AppsFlyerManager.loadAttributionKeys(rawConfig.getJSONArray("keysToLogFromAFlyerConversionData"));
                else
                    AppsFlyerManager.loadAttributionKeys(new JSONArray("[ \"campaign\", \"af_status\", \"campaign_id\",\"media_source\"]\n"));
                if (rawConfig.has("listenForRateMEImpressionTimer"))
                    sessionTimeoutMs = rawConfig.getInt("listenForRateMEImpressionTimer");
                if (rawConfig.has("retryFailedAdsDueToNoInternet"))
                    retryFailedAdsOnNoInternet = rawConfig.getBoolean("retryFailedAdsDueToNoInternet");
                else
                    retryFailedAdsOnNoInternet = true;
                if (rawConfig.has("responseReadTimeout"))
                    responseReadTimeout = rawConfig.getInt("responseReadTimeout");
                // The gdprConfig section goes straight to GdprManager; nothing from it is kept on
                // this object.
                if (rawConfig.has("gdprConfig"))
                    GdprManager.applyRemoteConfig(rawConfig.getJSONObject("gdprConfig"));
                if (rawConfig.has("appsFlyerTimeout"))
                    appsFlyerTimeout = rawConfig.getInt("appsFlyerTimeout");
                if (rawConfig.has("installReferrerTimeout"))
                    installReferrerTimeout = rawConfig.getInt("installReferrerTimeout");
                if (rawConfig.has("downloadOneAdAtATime"))
                    downloadOneAdAtATime = rawConfig.getBoolean("downloadOneAdAtATime");
                if (rawConfig.has("inMobiAdsEnabled"))
                    inMobiAdsEnabled = rawConfig.getBoolean("inMobiAdsEnabled");
                if (rawConfig.has("callConsumePurchaseMethod"))
                    callConsumePurchaseMethod = rawConfig.getBoolean("callConsumePurchaseMethod");
                if (rawConfig.has("allPurchaseUpdates"))
                    allPurchaseUpdates = rawConfig.getBoolean("allPurchaseUpdates");
                if (rawConfig.has("forceInValidateSubscription"))
                    forceInValidateSubscription = rawConfig.getBoolean("forceInValidateSubscription");
                if (rawConfig.has("logGameTimeSpent"))
                    logGameTimeSpent = rawConfig.getBoolean("logGameTimeSpent");
                if (rawConfig.has("shutDownExecutorsOnDestroy"))
                    shutDownExecutorsOnDestroy = rawConfig.getBoolean("shutDownExecutorsOnDestroy");
                if (rawConfig.has("useDynamicConfigOnlyRequest"))
                    useDynamicConfigOnlyRequest = rawConfig.getBoolean("useDynamicConfigOnlyRequest");
                if (rawConfig.has("enableCachedServerResponse"))
                    cachedServerResponseEnabled = rawConfig.getBoolean("enableCachedServerResponse");
                if (rawConfig.has("country"))
                    country = rawConfig.getString("country");
                if (rawConfig.has("pause3rdPartyMusic"))
                    pause3rdPartyMusic = rawConfig.getBoolean("pause3rdPartyMusic");
                if (rawConfig.has("purchaseProductTimeoutInMS"))
                    purchaseProductTimeoutMs = rawConfig.getLong("purchaseProductTimeoutInMS");
                if (rawConfig.has("enableInstallReferrerViaDeepLink"))
                    enableInstallReferrerViaDeepLink = rawConfig.getBoolean("enableInstallReferrerViaDeepLink");
                if (rawConfig.has("enableBackendManagerWorkerForOfflineUser"))
                    enableBackendManagerWorker = rawConfig.getBoolean("enableBackendManagerWorkerForOfflineUser");
                if (rawConfig.has("enabledAppsFlyerUninstallService"))
                    enabledAppsFlyerUninstallService = rawConfig.getBoolean("enabledAppsFlyerUninstallService");
                if (rawConfig.has("showPlayerIdWithErrorCodeInInit"))
                    showPlayerIdWithErrorCode = rawConfig.getBoolean("showPlayerIdWithErrorCodeInInit");
                // analyticsExcludeKeys was set to null above, so it is null whenever this key is
                // absent.
                if (rawConfig.has(PrefKeys.analyticsExcludeKey))
                    analyticsExcludeKeys = rawConfig.getJSONArray(PrefKeys.analyticsExcludeKey);
                if (rawConfig.has(PrefKeys.CLOUD_SYNC_KEYS_B))
                    cloudSyncKeysB = rawConfig.getJSONArray(PrefKeys.CLOUD_SYNC_KEYS_B);
                // Each of these flags has its own try, so a value getBoolean cannot read sets just
                // that flag to false instead of aborting the rest of applyConfig.
                if (rawConfig.has("show_event_log_toast")) {
                    try {
                        showEventLogToast = rawConfig.getBoolean("show_event_log_toast");
                    } catch (Exception e) {
                        showEventLogToast = false;
                    }
                }
                if (rawConfig.has("mute_sound_on_ad_shown")) {
                    try {
                        muteSoundOnAdShown = rawConfig.getBoolean("mute_sound_on_ad_shown");
                    } catch (Exception e) {
                        muteSoundOnAdShown = false;
                    }
                }
                if (rawConfig.has("loadEmptyWebView")) {
                    try {
                        loadEmptyWebView = rawConfig.getBoolean("loadEmptyWebView");
                    } catch (Exception e) {
                        loadEmptyWebView = false;
                    }
                }
                // parseGameAnalyticsConfig handles its own parse errors. This catch covers
                // getJSONObject failing when the entry is not an object, which also turns game
                // analytics off.
                if (rawConfig.has("gameAnalyticsSDKConfig")) {
                    try {
                        parseGameAnalyticsConfig(rawConfig.getJSONObject("gameAnalyticsSDKConfig"));
                    } catch (Exception e) {
                        gameAnalyticsEnabled = false;
                    }
                }
                if (rawConfig.has(PrefKeys.DISABLE_ANALYTICS_REPORTS)) {
                    try {
                        disableAnalyticsReports = rawConfig.getBoolean(PrefKeys.DISABLE_ANALYTICS_REPORTS);
                    } catch (Exception e) {
                        disableAnalyticsReports = false;
                    }
                }
                if (rawConfig.has(PrefKeys.DISABLE_BANNER_ADS)) {
                    try {
                        disableBannerAds = rawConfig.getBoolean(PrefKeys.DISABLE_BANNER_ADS);
                    } catch (Exception e) {
                        disableBannerAds = false;
                    }
                }
                // ANR settings are read as strings and parsed, so "5000" gives 5000, while a value
                // Integer.parseInt rejects throws past this block and ends applyConfig. The
                // boolean entries use Boolean.parseBoolean, which gives true only for "true" in
                // any case and false for any other text.
                if (rawConfig.has("anr_watchdog_config")) {
                    JSONObject anrConfig = rawConfig.getJSONObject("anr_watchdog_config");
                    if (anrConfig.has("anr_report_time"))
                        anrReportTime = Integer.parseInt(anrConfig.getString("anr_report_time"));
                    if (anrConfig.has("anr_kill_time"))
                        anrKillTime = Integer.parseInt(anrConfig.getString("anr_kill_time"));
                    if (anrConfig.has("anr_analytics_sleep_time"))
                        anrAnalyticsSleepTime = Integer.parseInt(anrConfig.getString("anr_analytics_sleep_time"));
                    if (anrConfig.has("threadDumpFilters"))
                        threadDumpFilters = anrConfig.getString("threadDumpFilters");
                    if (anrConfig.has("reportFilters"))
                        reportFilters = anrConfig.getString("reportFilters");
                    if (anrConfig.has("allowLoggingBeforeDie"))
                        allowLoggingBeforeDie = Boolean.parseBoolean(anrConfig.getString("allowLoggingBeforeDie"));
                    if (anrConfig.has("logCrashFromStorage"))
                        logCrashFromStorage = Boolean.parseBoolean(anrConfig.getString("logCrashFromStorage"));
                    if (anrConfig.has("watchInMessageQueue"))
                        watchInMessageQueue = Boolean.parseBoolean(anrConfig.getString("watchInMessageQueue"));
                }
                // The section is saved to PrefsStore as received, even when parseAnalyticsConfig
                // rejected it, so that a later applyConfig with rawConfig null can rebuild the
                // analytics settings from it.
                if (rawConfig.has("ri_analytics_config")) {
                    JSONObject analyticsConfig = rawConfig.getJSONObject("ri_analytics_config");
                    parseAnalyticsConfig(analyticsConfig);
                    PrefsStore.putString("ri_analytics_config", analyticsConfig.toString());
                }
                // The db settings follow the same pattern: parsed by parseDbConfig, then stored
                // for the path where rawConfig is null.
                if (rawConfig.has("ri_analytics_db_config")) {
                    JSONObject dbConfig = rawConfig.getJSONObject("ri_analytics_db_config");
                    parseDbConfig(dbConfig);
                    PrefsStore.putString("ri_analytics_db_config", dbConfig.toString());
                }
                if (rawConfig.has("sessionTimeoutConfig"))
                    parseSessionTimeoutConfig(rawConfig.getJSONObject("sessionTimeoutConfig"));
                // parseCloudSyncConfig declares JSONException and does not catch it, so a
                // malformed cloud_sync_config ends applyConfig through the catch below and skips
                // the retry section.
                if (rawConfig.has("cloud_sync_config"))
                    parseCloudSyncConfig(rawConfig.getJSONObject("cloud_sync_config"));
                // Retry settings come last; without this key they keep the values
                // resetRetryDefaults gave at the top.
                if (rawConfig.has(PrefKeys.backEndUpdateConfigKey))
                    parseRetryConfig(rawConfig.getJSONObject(PrefKeys.backEndUpdateConfigKey));
                // Returning here confines the PrefsStore fallback below to the case where
                // rawConfig is null.
                return;
            }
        } catch (Exception e) {
            // An exception part way through rawConfig ends applyConfig here. The later keys are
            // skipped and keep their reset or earlier values, and the stored-settings path below
            // is not taken.
            return;
        }

        // No config available: use the analytics settings stored earlier
        try {
            // With nothing stored, the default "{}" is parsed. getString("enabled") then throws
            // inside parseAnalyticsConfig, which falls back to resetAnalyticsDefaults, so the
            // result matches the defaults already set at the top.
            String analyticsConfig = PrefsStore.getString("ri_analytics_config", "{}");
            parseAnalyticsConfig(new JSONObject(analyticsConfig));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                // The db settings behave the same: an empty object fails on the required enabled
                // entry, and parseDbConfig calls resetDynamicDefaults.
                String dbConfig = PrefsStore.getString("ri_analytics_db_config", "{}");
                parseDbConfig(new JSONObject(dbConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Utility2.getConfigValue("useSystemTimeForDynamicSubscription", null + "") != null)
                useSystemTime = Boolean.parseBoolean(Utility2.getConfigValue("useSystemTimeForDynamicSubscription", "" + useSystemTime));
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-runs init in loopback mode when rawConfig.status contains the marker text. The comparison
     * is case-insensitive, using an English locale so the lowercase form does not depend on the
     * device locale; for example, "LOOPBACKWithSensitiveInfo" matches. applyConfig is not called,
     * so the fields keep their values.
     */
    public void checkLoopbackStatus() {
        try {
            JSONObject config = rawConfig;
            if (config != null && config.has("status")) {
                String status = rawConfig.getString("status");
                Locale locale = Locale.ENGLISH;
                if (status.toLowerCase(locale).contains("loopbackWithSensitiveInfo".toLowerCase(locale))) {
                    // fetchConfig(true) also records its own start and completion under this same
                    // module name.
                    InitTracker.onModuleStart("AppInitConfig_loopBack");
                    init(true);
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.success);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used both at the start of applyConfig and when parseAnalyticsConfig fails; analyticsEnabled
     * stays false until a config turns it on.
     */
    public final void resetAnalyticsDefaults()
    {
        try
        {
            analyticsEnabled = false;
            showLogs = false;
            workManagerDelayInSeconds = 15;
            workManagerGapInSeconds = 15;

            chunkSizeInBytes = 7800;
            maxWorkManagerJobs = 20;
            analyticsUrl = defaultAnalyticsUrl;
            uploadTimeThresholdInSeconds = 10;
            failedUploadAutoScheduleDelay = 12;
            autoUploadIntervalInSeconds = -1;
            allowWorkersInAutoUpload = false;
        }
        catch (Exception e)
        {
            analyticsEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Nine entries are required and are read as strings, then parsed. If any is missing or fails
     * to parse, resetAnalyticsDefaults runs and discards the entries already applied. Example:
     * chunkSizeInBytes "8k" throws NumberFormatException after enabled and the earlier entries
     * were set, and all of them go back to defaults, with analyticsEnabled false.
     */
    public final void parseAnalyticsConfig(JSONObject analyticsConfig)
    {
        try {
            analyticsEnabled = Boolean.parseBoolean(analyticsConfig.getString("enabled"));
            showLogs = Boolean.parseBoolean(analyticsConfig.getString("showLogs"));
            workManagerDelayInSeconds = Integer.parseInt(analyticsConfig.getString("workManagerDelayInSeconds"));
            workManagerGapInSeconds = Integer.parseInt(analyticsConfig.getString("workManagerGapInSeconds"));
            chunkSizeInBytes = Integer.parseInt(analyticsConfig.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(analyticsConfig.getString("maxWorkManagerJobs"));

            analyticsUrl = analyticsConfig.getString("analyticsURL");

            uploadTimeThresholdInSeconds = Long.parseLong(analyticsConfig.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(analyticsConfig.getString("failedUploadAutoScheduleDelay"));
            // The two optional entries keep their current values when absent.
            if(analyticsConfig.has("autoUploadIntervalInSeconds"))
                autoUploadIntervalInSeconds = Float.parseFloat(analyticsConfig.getString("autoUploadIntervalInSeconds"));
            if(analyticsConfig.has("allowWorkersInAutoUploadTask"))
                allowWorkersInAutoUpload = Boolean.parseBoolean(analyticsConfig.getString("allowWorkersInAutoUploadTask"));
        }
        catch (Exception e)
        {
            resetAnalyticsDefaults();
            e.printStackTrace();
        }

    }

    /**
     * enabled is required: when it is missing, the catch turns game analytics off and sets both
     * credentials back to "NA". A missing clientKey or clientSecret alone only sets that one
     * credential to "NA".
     */
    public final void parseGameAnalyticsConfig(JSONObject gameAnalyticsConfig) {
        try {
            gameAnalyticsEnabled = Boolean.parseBoolean(gameAnalyticsConfig.getString("enabled"));
            if(gameAnalyticsConfig.has("clientKey"))
                clientKey = gameAnalyticsConfig.getString("clientKey");
            else
                clientKey = "NA";

            if(gameAnalyticsConfig.has("clientSecret"))
                clientSecret = gameAnalyticsConfig.getString("clientSecret");
            else
                clientSecret = "NA";
        } catch (Exception e) {
            gameAnalyticsEnabled = false;
            clientSecret = "NA";
            clientKey = "NA";
            e.printStackTrace();
        }

    }

    /**
     * Three retries, a 5000 ms tick, thresholds from 10000 to 60000 ms and a 60-minute refetch
     * threshold. Applied at the start of applyConfig and whenever parseRetryConfig fails.
     */
    public final void resetRetryDefaults() {
        retryEnabled = true;
        maxRetries = 3;
        retryTickMs = 5000;
        minRetryThresholdMs = 10000;
        maxRetryThresholdMs = 60000;
        refetchThresholdInMins = 60;
    }

    /**
     * pauseTime is a System.currentTimeMillis value; zero or negative skips the check. Elapsed
     * minutes are computed as a float: 720000 ms gives 12.0, which is at least 10, so the default
     * setting triggers the timeout. A negative elapsed time, as after the clock moves back, is
     * ignored.
     */
    public void checkSessionTimeout(long pauseTime) {
        if (pauseTime > 0) {
            long elapsed = System.currentTimeMillis() - pauseTime;
            if((elapsed > 0) && (sessionTimeoutInMinutes > 0) && (elapsed/(60*1000f) >= AppInitConfig.instance().sessionTimeoutInMinutes)) {
                // With recreateActivityOnTimeout set, the activity is rebuilt. Otherwise the
                // session is ended, InitTracker is cleared and initialization runs again before a
                // new session starts, in that order.
                if(recreateActivityOnTimeout)
                    ((Activity)GameContext.activity).recreate();
                else {
                    InitTracker.reset();
                    Analytics.endSession();
                    GameContext.initAsync();
                    Analytics.startSession();
                }
            }
        }
    }

    /* Configs */
    public String getAnalyticsUrl() {
        if (analyticsUrl != null) return analyticsUrl;
        return fallbackAnalyticsUrl;
    }
    public int getAnrKillTime() {
        return anrKillTime;
    }
    public boolean isRetryFailedAdsOnNoInternet() {
        return retryFailedAdsOnNoInternet;
    }

    public int getAnrReportTime() {
        return anrReportTime;
    }
    /**
     * Returns -999 when touchBlockingConfig is null or has no readable timeoutInMs.
     */
    public long getTouchBlockingTimeout(){
        try
        {
            return touchBlockingConfig.getLong("timeoutInMs");
        }
        catch (Exception e)
        {
            return -999;
        }
    }

    public String getThreadDumpFilters() {
        return threadDumpFilters;
    }
    public int getRemoteConfigTimeout() {
        return remoteConfigTimeout;
    }
    public String getReportFilters() {
        return reportFilters;
    }

    public boolean isShowEventLogToast() {
        return showEventLogToast;
    }

    public boolean isDisableBannerAds()
    {
        return disableBannerAds;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    public int getResponseConnectionTimeout() {
        return responseConnectionTimeout;
    }

    public int getQuaviRenManagerTimeout() {
        return quaviRenManagerTimeout;
    }

    public float getAutoUploadInterval() {
        return autoUploadIntervalInSeconds;
    }
    public int getMaxRetries() {
        return maxRetries;
    }
    public long getMaxRetryThresholdMs() {
        return maxRetryThresholdMs;
    }
    public long getMinRetryThresholdMs() {
        return minRetryThresholdMs;
    }
    public float getRefetchThresholdInMins() {
        return refetchThresholdInMins;
    }
    public long getTickMs() {
        return retryTickMs;
    }
    public int getWorkManagerDelay() {
        return workManagerDelayInSeconds;
    }

    public int getWorkManagerGap() {
        return workManagerGapInSeconds;
    }

    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }

    public long getUploadTimeThreshold() {
        return uploadTimeThresholdInSeconds;
    }

    public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }

    public boolean isAllowWorkersInAutoUpload() {
        return allowWorkersInAutoUpload;
    }

    public long getChunkSizeInBytes()
    {
        return chunkSizeInBytes;
    }

    public String getCountry() { return country; }

    /**
     * enabled, remaining_data_dump_upload_threshold_ms and url are required; the other entries are
     * optional. On failure, resetDynamicDefaults restores the fields it covers, including a
     * max_events_per_request value read just before. enableLogging is outside that reset and keeps
     * its value.
     */
    public final void parseDbConfig(JSONObject dbConfig) {
        try {
            if (dbConfig.has("max_events_per_request")) {
                maxEventsPerRequest = Integer.parseInt(dbConfig.getString("max_events_per_request"));
            }
            dbEnabled = Boolean.parseBoolean(dbConfig.getString("enabled"));

            remainingDataDumpThresholdMs = Integer.parseInt(dbConfig.getString("remaining_data_dump_upload_threshold_ms"));
            dbUrl = dbConfig.getString("url");
            if (dbConfig.has("auto_upload_interval_ms")) {
                dbAutoUploadIntervalMs = Float.parseFloat(dbConfig.getString("auto_upload_interval_ms"));
            }
            if (dbConfig.has("fireUploadEvents")) {
                fireUploadEvents = Boolean.parseBoolean(dbConfig.getString("fireUploadEvents"));
            }
            if (dbConfig.has("enableLogging")) {
                enableLogging = Boolean.parseBoolean(dbConfig.getString("enableLogging"));
            }
        } catch (Exception e) {
            resetDynamicDefaults();
            e.printStackTrace();

        }
    }

    public boolean isDbEnabled() {
        return dbEnabled;
    }

    public float getDbAutoUploadIntervalMs() {
        return dbAutoUploadIntervalMs;
    }

    public int getRemainingDataDumpThresholdMs() {
        return remainingDataDumpThresholdMs;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public boolean isFireUploadEvents() {
        return fireUploadEvents;
    }

    public int getMaxEventsPerRequest() {
        return maxEventsPerRequest;
    }

    /**
     * Applied at the start of applyConfig and whenever parseDbConfig fails: db enabled, 1000
     * events per request, dbUrl set to defaultAnalyticsUrl and a 5000 ms auto-upload interval.
     */
    public final void resetDynamicDefaults() {
        try {
            dbEnabled = true;
            maxEventsPerRequest = 1000;
            remainingDataDumpThresholdMs = 1000;
            dbUrl = defaultAnalyticsUrl;
            dbAutoUploadIntervalMs = 5000;
            fireUploadEvents = false;
        } catch (Exception e) {
            dbEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * All six entries are required and are read as strings. If any is missing or unparsable, every
     * retry field returns to the resetRetryDefaults values, including those parsed before the
     * failure.
     */
    public final void parseRetryConfig(JSONObject retryConfig) {
        try {
            retryEnabled = Boolean.parseBoolean(retryConfig.getString("enabled"));
            maxRetries = Integer.parseInt(retryConfig.getString("maxRetries"));
            retryTickMs = Long.parseLong(retryConfig.getString("tickMS"));
            minRetryThresholdMs = Long.parseLong(retryConfig.getString("minRetryThresholdMS"));
            maxRetryThresholdMs = Long.parseLong(retryConfig.getString("maxRetryThresholdMS"));
            refetchThresholdInMins = Float.parseFloat(retryConfig.getString("refetchThresholdInMins"));
        } catch (Exception ignored) {
            resetRetryDefaults();
        }
    }

    public JSONObject getRawConfig() {
        return rawConfig;
    }

    public int getInstallReferrerTimeout()
    {
        return installReferrerTimeout;
    }

    /**
     * There is no reset on failure. If sessionTimeoutInMinutes parses but
     * recreateActivityOnTimeout is missing, the new timeout stays and the flag keeps the false
     * that applyConfig set. A value of "0" turns checkSessionTimeout off.
     */
    public final void parseSessionTimeoutConfig(JSONObject sessionTimeoutConfig) {
        try {
            sessionTimeoutInMinutes = Long.parseLong(sessionTimeoutConfig.getString("sessionTimeoutInMinutes"));
            recreateActivityOnTimeout = Boolean.parseBoolean(sessionTimeoutConfig.getString("recreateActivityOnTimeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes static settings on CloudSyncManager, CloudSync, CloudSyncAnalytics and
     * AnalyticsLogger, and stores file and key lists in preferences. Only keys that are present
     * change anything, so all other values from an earlier pass remain.
     */
    public final void parseCloudSyncConfig(JSONObject cloudSyncConfig) throws JSONException {
        // cloudSyncEnabled is set from enabled, then forced false when
        // filesToIncludeBeforeUploading is absent or the session is offline. Without an enabled
        // entry it is left as it was.
        if(cloudSyncConfig.has("enabled")) {
            CloudSyncManager.cloudSyncEnabled = cloudSyncConfig.getBoolean("enabled");

            if(cloudSyncConfig.has("printDebugs"))
                CloudSyncManager.syncPaused = cloudSyncConfig.getBoolean("printDebugs");
            if(cloudSyncConfig.has("cloudSyncForceDelayTime"))
                CloudSyncManager.delayTimeDebug = cloudSyncConfig.getInt("cloudSyncForceDelayTime");

            if(!cloudSyncConfig.has("filesToIncludeBeforeUploading")) {
                CloudSyncManager.cloudSyncEnabled = false;
            }

            if(GameContext.sessionManager.isOffline())
                CloudSyncManager.cloudSyncEnabled = false;
        }

        if(cloudSyncConfig.has("cloudSyncURL"))
            AnalyticsLogger.CLOUD_SYNC_URL = cloudSyncConfig.getString("cloudSyncURL");

        if(cloudSyncConfig.has("cloudSyncWorkerDelay"))
            CloudSync.minIntervalSeconds = cloudSyncConfig.getInt("cloudSyncWorkerDelay");

        if(cloudSyncConfig.has("cloudSyncUploadTimeThreshold"))
            CloudSync.thresholdSeconds = cloudSyncConfig.getInt("cloudSyncUploadTimeThreshold");

        if(cloudSyncConfig.has("showServerResponseInAnalytics"))
            CloudSyncAnalytics.verboseLogging = cloudSyncConfig.getBoolean("showServerResponseInAnalytics");

        if(cloudSyncConfig.has("workerThreadWaitTimeout"))
            CloudSyncManager.workerTimeoutSeconds = cloudSyncConfig.getInt("workerThreadWaitTimeout");

        if(cloudSyncConfig.has("cloudSyncConnectTimeOut"))
            CloudSync.connectTimeoutMs = cloudSyncConfig.getInt("cloudSyncConnectTimeOut");

        if(cloudSyncConfig.has("cloudSyncReadTimeOut"))
            CloudSync.readTimeoutMs = cloudSyncConfig.getInt("cloudSyncReadTimeOut");

        if(cloudSyncConfig.has("cloudSyncReadTimeOut"))
            CloudSync.readTimeoutMs = cloudSyncConfig.getInt("cloudSyncReadTimeOut");

        if(cloudSyncConfig.has("facebookTVLoginURL"))
            CloudSyncManager.facebookDeviceLoginUrl = cloudSyncConfig.getString("facebookTVLoginURL");

        if(cloudSyncConfig.has("facebookTVLoginStatusURL"))
            CloudSyncManager.facebookDeviceLoginStatusUrl = cloudSyncConfig.getString("facebookTVLoginStatusURL");

        if(cloudSyncConfig.has("facebookPingInterval"))
            CloudSyncManager.statusCode = cloudSyncConfig.getInt("facebookPingInterval");

        if(cloudSyncConfig.has("amazonTVLoginURL"))
            CloudSyncManager.amazonAuthCodeUrl = cloudSyncConfig.getString("amazonTVLoginURL");

        if(cloudSyncConfig.has("amazonTVLoginStatusURL"))
            CloudSyncManager.amazonTokenUrl = cloudSyncConfig.getString("amazonTVLoginStatusURL");

        if(cloudSyncConfig.has("amazonUserDataURL"))
            CloudSyncManager.amazonProfileUrl = cloudSyncConfig.getString("amazonUserDataURL");

        if(cloudSyncConfig.has("amazonPingInterval"))
            CloudSyncManager.syncCount = cloudSyncConfig.getInt("amazonPingInterval");

        if(cloudSyncConfig.has("keysToExcludeWhileUploading"))
            Utility2.putPrefString("com.taltavik.non_cloud_prefs","keysToExcludeWhileUploading",cloudSyncConfig.getJSONObject("keysToExcludeWhileUploading").toString());

        // The array is joined with commas and no trailing separator, so ["a", "b", "c"] becomes
        // "a,b,c". It is stored in the same preference file used for appInitializeJson.
        if(cloudSyncConfig.has("filesToIncludeBeforeUploading")) {
            JSONArray array = cloudSyncConfig.getJSONArray("filesToIncludeBeforeUploading");
            String filesList = "";
            for (int i = 0; i < array.length(); i++) {
                filesList += array.get(i);
                if(i!= array.length() -1)
                filesList += ",";
            }
            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "filesToIncludeInZipForCloudSync", filesList);
        }
        // The exclude list is joined and stored the same way under its own key.
        if(cloudSyncConfig.has("filesToExcludeBeforeUploading")) {
            JSONArray array = cloudSyncConfig.getJSONArray("filesToExcludeBeforeUploading");
            String filesList = "";
            for (int i = 0; i < array.length(); i++) {
                filesList += array.get(i);
                if(i!= array.length() -1)
                    filesList += ",";
            }
            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "filesToExcludeInZipForCloudSync", filesList);
        }


        // A present list replaces AnalyticsLogger.includeFiles with a new list rather than adding
        // to the old one; excludeFiles below works the same way.
        if(cloudSyncConfig.has("filesToIncludeAfterDownloading")) {
            JSONArray array = cloudSyncConfig.getJSONArray("filesToIncludeAfterDownloading");
            AnalyticsLogger.includeFiles = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                AnalyticsLogger.includeFiles.add(array.getString(i));
        }

        if(cloudSyncConfig.has("filesToExcludeAfterDownloading")) {
            JSONArray array = cloudSyncConfig.getJSONArray("filesToExcludeAfterDownloading");
            AnalyticsLogger.excludeFiles = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                AnalyticsLogger.excludeFiles.add(array.getString(i));
        }
        // A new KeyValueMap is assigned before parseExcludedKeys fills it, so values retained by
        // an earlier pass are dropped.
        if(cloudSyncConfig.has("keysToExcludeAfterDownloading")) {
            AnalyticsLogger.retainedValues = new KeyValueMap();
            AnalyticsLogger.parseExcludedKeys(cloudSyncConfig.getJSONObject("keysToExcludeAfterDownloading"), AnalyticsLogger.retainedValues);
        }
    }

    /**
     * Fills rawConfig in this order: server response, then bundled default file when no JSON is
     * cached, then the worker-cached JSON, which is used only while rawConfig is still null. With loopback false,
     * the result is saved for the next start.
     */
    public final void fetchConfig(boolean loopback)
    {
        // Success and failure paths complete the module name they started. An exception before
        // either completion, such as a response that is not JSON, leaves the module without one.
        try {
            if(!loopback)
                InitTracker.onModuleStart("AppInitConfig.init");
            else
                InitTracker.onModuleStart("AppInitConfig_loopBack");
            long startTime = System.currentTimeMillis();
            KeyValueMap params = Utility2.buildTrackingParams(true);
            // A normal request drops three device identifiers from the tracking parameters; the
            // loopback request leaves them in and adds includeSensitiveInfo=true instead.
            if(!loopback){
                params.remove("appSet_id");
                params.remove("deviceUID");
                params.remove("android_id");
            }else{
                params.put("includeSensitiveInfo","true");
            }
            params.put("initialize_config_version", "2");
            params.put("initializeConfigRequest","true");
            // A null result takes the failure branch below. The same 100 passed here is the key
            // later looked up in getTrackingParams to find a failure reason.
            String sdkConfig = Utility2.postAndTrack(appInitUrl, Utility2.encodeParams(params), "POST", 100);
            long endTime = System.currentTimeMillis();

            // Only a normal request replaces rawConfig with the response; a loopback response just
            // marks its module done. Text that is not valid JSON throws to the outer catch, which
            // skips the success event and leaves rawConfig as it was.
            if (sdkConfig != null) {
                if(!loopback) {
                    rawConfig = new JSONObject(sdkConfig);

                    KeyValueMap eventParams = new KeyValueMap();
                    eventParams.put("isInternetConnected", Utility2.isNetworkConnected());
                    // Elapsed request time in seconds, so 2500 ms gives 2.5; the server timeout is
                    // reported the same way, with 4000 ms as 4.0.
                    eventParams.put("timeInSec", (endTime - startTime) / 1000f);
                    if (rawConfig.has("remote_config_timeout_ms"))
                        eventParams.put("remoteConfigTimeout", (rawConfig.getInt("remote_config_timeout_ms") / 1000f));
                    if (Utility2.isNetworkConnected())
                        eventParams.put("isWiFi", Utility2.isWifiConnected());

                    String installTime = GameContext.installTimestamp;
                    if (installTime != null) {
                        eventParams.put("install_timestamp", installTime);
                    }
                    Analytics.trackEvent("ri_AppInitializeConfigReceived", eventParams, false);
                    InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.success);
                }else
                {
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.success);
                }
            }
            else
            {
                try {
                    KeyValueMap eventParams = new KeyValueMap();

                    KeyValueMap trackingParams = Utility2.getTrackingParams();
                    if (trackingParams != null && trackingParams.containsKey(100)) {
                        eventParams.put("reason", trackingParams.get(100));
                    }

                    String installTime = GameContext.installTimestamp;
                    if (installTime != null) {
                        eventParams.put("install_timestamp", installTime);
                    }
                    eventParams.put("isInternetConnected", Utility2.isNetworkConnected());

                    // The failure event is sent only for a normal request.
                    if(!loopback)
                        Analytics.trackEvent("ri_AppInitializeConfigFailed", eventParams, false);
                } catch (Exception ignored) {
                }

                // No response from the server: fall back to the bundled default config
                try
                {
                    // The bundled file is read only when the request fails and no config is cached.
                    // If it is missing, rawConfig keeps its earlier value.
                    FileHandle appInitJson = Gdx.files.internal("defaultAppInitializeConfig.json");
                    // When a cached copy exists, the worker step below loads it instead. Because
                    // the final step saves whatever rawConfig holds, a bundled config loaded once
                    // becomes the cached copy for later failed starts.
                    if(appInitJson.exists() && Utility2.getPrefString("com.taltavik.non_cloud_prefs", "appInitializeJson", null) == null)
                    {
                        rawConfig = new JSONObject(appInitJson.readString());
                    }
                    // The module is reported failed even when the bundled config was loaded.
                    if(loopback)
                        InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.failed);
                    else
                        InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
                } catch (Exception e2) {
                    Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
                }
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }

        // Loopback stops here, so the cached JSON is neither read nor overwritten.
        if(loopback)
        {
            return;
        }

        // Worker Response data
        try {
            String sdkConfigFromWorker = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "appInitializeJson", null);
            if(sdkConfigFromWorker != null)
            {
                JSONObject jsonObject = new JSONObject(sdkConfigFromWorker);
                // check for rawConfig object. If we already have it (Probably got it from API call),
                // then don't use data from worker instead update it to shared preferences
                if(rawConfig == null) {
                    // rawConfig is assigned before the event is built. If response_timestamp is
                    // missing, the event throws into the catch while the cached config stays in
                    // use.
                    rawConfig = jsonObject;
                    if (jsonObject.has("isFetchedByWorker")) {
                        KeyValueMap eventParams = new KeyValueMap();
                        eventParams.put("isInternetConnected", Utility2.isNetworkConnected());
                        eventParams.put("isWiFi", Utility2.isWifiConnected());
                        eventParams.put("response_timestamp", jsonObject.getString("response_timestamp"));
                        Analytics.trackEvent("ri_AppInitializeConfigReceivedFromWorker", eventParams, false);
                    }
                }
            }
        } catch (Exception e2) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
        }

        // Saves the config now in use, whether it came from the server, the bundled file or the
        // cache, so the next start can fall back to it when the request fails.
        if(rawConfig != null)
            Utility2.putPrefString("com.taltavik.non_cloud_prefs","appInitializeJson", rawConfig.toString());

    }

}
