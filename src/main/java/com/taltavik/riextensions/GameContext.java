/*
 * Holds the app-wide static state for the game's extension layer and drives its startup and
 * Android lifecycle. onCreate builds the service objects and executors, and initialize resets
 * per-launch state and counts the launch. initSdk, which initAsync runs on a thread named init_1,
 * migrates preferences and starts a remote-config countdown, then pauses that countdown until
 * initOnConsent resumes it. initOnConsent runs the remaining setup on a thread named init_2,
 * including the backend fetch in fetchServerFeedback. Lifecycle, focus, back-key and
 * activity-result callbacks are fanned out to the registered AdListener list, and
 * refetchServerFeedback later waits for the first fetch before applying a new backend response.
 * All state sits in public static fields shared by the UI thread, the init threads and two
 * single-thread executors.
 */
package com.taltavik.riextensions;

import app.cloudsync.CloudSyncAnalytics;
import app.cloudsync.CloudSyncIdMenu;
import app.cloudsync.CloudSyncManager;
import app.cloudsync.AnalyticsLogger;

import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.tornelor.fast.utils.SdkHelper;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core2.GameController;
import app.core2.PlatformService2;

import app.quaviren.QuaviRenManager;

import app.analytics.AppsFlyerManager;
import app.analytics.workmanager.WorkManagerHelper;
import app.analytics2.Analytics;
import app.analytics2.PerfObserver;
import analytics2.AnalyticsAgent;

import app.config.AppInitConfig;
import app.device.ServiceFactory;
import app.dialog.Localizable;

import campaign.DeeplinkManager;
import campaign.InstallReferrerManager;

import listeners.AdListener;
import listeners.AudioFocusListener;
import services.AdsService;
import services.DeviceInfoService;
import services.DynamicConfigService;
import services.AppLifecycle;
import services.EventListener;
import tracking.AttributionService;
import tracking.AnalyticsService;
import app.consent.ConsentListener;
import app.consent.ConsentManager;
import app.consent.GdprManager;
import gdpr.GdprPermission;
import push.NotificationHelper;
import notifications.NotificationScheduler;
import recorder.RecorderController;

import app.common.ObjectList;
import app.common.KeyValueMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares only static members, so everything is reached through the class name.
 */
public abstract class GameContext {

    /**
     * consentFlag is written only by setConsentFlag, isAmazonDevice comes from checkFireTv, and
     * userConsent picks which gdprListener callback fires and gates the consent-dependent steps in
     * initOnConsent.
     */
    public static boolean consentFlag, isAmazonDevice, userConsent;

    public static ConsentListener gdprListener = null;
    /**
     * Set at the end of initSdk, once every earlier step has returned.
     */
    public static boolean isInitialized = false;
    /**
     * Set by onExit and cleared again by initialize.
     */
    public static boolean isExiting = false;
    public static Context appContext;
    public static String defaultText = "";
    /**
     * notificationId falls back to "NA"; regionCode is reset to "NA" in initialize and is the
     * value getAppSource returns.
     */
    public static String notificationId = "NA", regionCode = "NA";
    public static String installerPackage = null;
    /**
     * campaignReferrer is "init" after initialize and is replaced by the stored campaignReferrer
     * preference, default "NA", in fetchServerFeedback; country is loaded in initSdk and saved by
     * setCountry.
     */
    public static String campaignReferrer, country = "";
    public static boolean isTestDevice = false;
    /**
     * True only when fetchServerFeedback fell back to a cached response stored under the current
     * version name.
     */
    public static boolean isCachedResponse = false;
    /**
     * Set at the end of the live branch of fetchServerFeedback; refetchServerFeedback spins until
     * both this and AdManager.isInitDone are true.
     */
    public static boolean isServerFeedbackReady;
    /**
     * serverFeedback is the parsed backend response read by buildFeedbackSummary, the heartbeat
     * thread and promoManager; cachedServerResponse is loaded in initSdk only when the stored copy
     * matches the current version name.
     */
    public static JSONObject serverFeedback = null, cachedServerResponse = null;

    public static long initTimeMillis;

    /**
     * The delayed runnable that lifts touch blocking; it is kept so that disableKeepScreen can
     * cancel the same instance with removeCallbacks.
     */
    public static Runnable pendingRunnable = null;

    /**
     * Set in initialize and on each onResume.
     */
    public static long lastResumeTime = 0;
    public static boolean isPaused = false;
    /**
     * Both executors are single-threaded and recreated in onCreate; mainExecutor serialises
     * notification scans and intent handling, and timeoutExecutor runs the remote-config countdown
     * started in initSdk.
     */
    public static ExecutorService mainExecutor;
    public static ExecutorService timeoutExecutor;
    /**
     * setAnrListener assigns the same object to both; anrInterceptListener is cleared after its
     * first report, so it fires at most once per setAnrListener call.
     */
    public static ANRWatchDogListener anrListener, anrInterceptListener;
    public static AppLifecycle pushManager;
    public static AdsService cacheManager;
    public static PerfObserver dataSyncManager;
    public static DynamicConfigService promoManager;
    public static boolean appVersionChanged = false;
    /**
     * Incremented once per initialize through updateLaunchCount and persisted as the launchCount
     * extension string.
     */
    public static int launchCount;
    public static AnalyticsService errorReporter;
    public static AttributionService logger;
    /**
     * Whole days since the stored install timestamp, computed in initSdk and read by
     * recordRetentionDay.
     */
    public static int daysSinceInstall = 0;
    /**
     * The byte totals are filled as a side effect of computeDirectorySize during analyseStorage;
     * lastStopTime is set by markForeground, zeroed by markBackground, and passed to
     * checkSessionTimeout in onStart.
     */
    public static long sharedPrefsBytes = 0, cachedBytes = 0, filesBytes = 0, dynamicIapBytes = 0, lastStopTime;
    /**
     * Held as Object and cast to Context or Activity at each use; onResume copies savedActivity
     * back into activity.
     */
    public static Object activity, layout, savedActivity;
    public static String dayNumber;
    /**
     * Mirrors whether enableKeepScreen has set FLAG_NOT_TOUCHABLE on the window.
     */
    public static boolean keepScreenOn = false;
    public static boolean remoteConfigTimerPaused = false;
    public static boolean useTestJson = false;
    public static HdmiPlugReceiver hdmiReceiver;
    public static Intent launchIntent;
    /**
     * Stores lowercased IDs, so the lookup in isTestDevice ignores case.
     */
    public static HashSet testDeviceIds;
    /**
     * storageSizes maps file or directory names to byte counts for the storage report;
     * currencySymbols maps ISO currency codes to symbols and is rebuilt in onCreate.
     */
    public static KeyValueMap storageSizes, currencySymbols;
    public static String installTimestamp;
    public static Localizable sessionTracker;
    /**
     * Maps an event name to a prefix string; onCreate fills it with two entries.
     */
    public static HashMap eventPrefixMap;
    public static EventListener analyticsManager;
    public static DeviceInfoService sessionManager;
    /**
     * initDictionary is the dict passed to initialize and later handed to shutdownServices and
     * initOnConsent.
     */
    public static KeyValueMap initDictionary, idsDictionary;
    public static Handler mainHandler;
    /**
     * One-shot flag: refetchServerFeedback skips DynamicConfigManager.process while it is set,
     * then clears it.
     */
    public static boolean skipDynamicConfig;
    public static boolean notificationsDisabled, serverSideAdsOnly;
    public static boolean focusIgnored = false;
    /**
     * The fan-out loops cast each element of listeners to AdListener; onCreate sets both lists to
     * null and initialize creates them empty.
     */
    public static ArrayList listeners, extraListeners;
    /**
     * Started in initOnConsent when retry is enabled, paused and resumed by focus changes, and
     * stopped in shutdownServices.
     */
    public static BackEndManagerResponseUpdateThread heartbeatThread;
    public static String requestTag = "";

    /**
     * A stored activity that is not a Context fails here with ClassCastException.
     */
    public static Context getActivity() {
        return (Context) activity;
    }

    //=============================
    //AppContext access and updating
    //=============================
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Returns appContext as it stands, so the result is null until setAppContext has been called.
     */
    public static Context getAppContext() {
        Context obj = null;
        if (appContext != null)
            obj = appContext;
        return obj;
    }

    public static void setLaunchIntent(Intent intent) {
        launchIntent = intent;
    }

    public static Intent getLaunchIntent() {
        return launchIntent;
    }

    public static void setConsentFlag(boolean isConsent) {
        consentFlag = isConsent;
    }
    /**
     * Stores the ID and reports it in an analytics event on every call, even when the value has
     * not changed.
     */
    public static void setNotificationId(String notificationId) {
        GameContext.notificationId = notificationId;
        KeyValueMap notifParam = new KeyValueMap();
        notifParam.put("notification_id", GameContext.notificationId);
        Analytics.trackEvent("firebase_notification_id_initialized", notifParam,false);
    }

    /**
     * A null ID is reported as "NA".
     */
    public static String getNotificationId() {
        return notificationId == null ? "NA" : notificationId;
    }

    /**
     * Throws NullPointerException when the intent has no extras; trackNotificationClick checks for
     * that before it calls this.
     */
    public static String getIntentExtra(Intent intent, String key, String defaultVal) {
        return intent.getExtras().getString(key, defaultVal);
    }

    public static String getCampaignReferrer() {
        return campaignReferrer;
    }

    /**
     * Controls whether the countdown task started in initSdk counts elapsed ticks.
     */
    public static void setRemoteConfigTimerPaused(boolean isPaused) {
        System.out.println("RC timer paused: " + isPaused);
        remoteConfigTimerPaused = isPaused;
    }

    public static boolean isRemoteConfigPaused() {
        return remoteConfigTimerPaused;
    }

    /**
     * Adds the files directory total and three named storageSizes entries as megabyte strings; an
     * entry missing from the map is reported as "0" through the 0L default.
     */
    public static void addStorageStats(KeyValueMap eventParams, KeyValueMap storageSizes) {
        try {
            eventParams.put("files_totalSizeMB", formatMegabytes(filesBytes));
            eventParams.put("assets_bundles", formatMegabytes((long) storageSizes.get("assets_bundles", 0L)));
            eventParams.put("assets_bundles_extracted", formatMegabytes((long) storageSizes.get("assets_bundles_extracted", 0L)));
            eventParams.put("analyticsReport_cached", formatMegabytes((long) storageSizes.get("analyticsReport_cached", 0L)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCampaignReferrer(String referrerUrl) {
        campaignReferrer = referrerUrl;
    }

    public static String getInstallerPackage() {
        return installerPackage;
    }

    /**
     * Moves a key from PrefsStore to non_cloud_prefs only when its value differs from
     * defaultVal. migrateNonCloudPref moves it the other way.
     */
    public static void migrateCachedPref(String key, String defaultVal) {
        // With a null defaultVal any stored non-null value is moved; with a non-null default, a
        // value equal to it stays where it is.
        String value = PrefsStore.getString(key, defaultVal);
        if (value != null && !value.equals(defaultVal)) {
            Utility2.putPrefString("com.taltavik.non_cloud_prefs", key, value);
            PrefsStore.remove(key);
        }
    }

    /**
     * Same equality rule as migrateCachedPref: a value equal to defaultVal is neither copied nor
     * removed.
     */
    public static void migrateNonCloudPref(String key, String defaultVal) {
        String value = Utility2.getPrefString("com.taltavik.non_cloud_prefs", key, defaultVal);
        if (value != null && !value.equals(defaultVal)) {
            PrefsStore.putString(key, value);
            Utility2.removePrefKey("com.taltavik.non_cloud_prefs", key);
        }
    }

    /**
     * The "---" sentinel means no UUID is stored. When one exists, it is copied to
     * RI_NON_SYNCED_RI_UUID and also moved into PrefsStore.
     */
    public static void migrateUuid() {
        String uuid = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "RI_UUID", "---");
        if (!uuid.equals("---")) {
            migrateNonCloudPref("RI_UUID", "");
            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", uuid);
        }
    }

    /**
     * Reports the shared_prefs total, two named remote-config file sizes, and one entry per
     * storageSizes key that contains "com.taltavik." but not ".bak", with that prefix stripped.
     * For example, a key "com.taltavik.non_cloud_prefs.xml" holding 2048 bytes becomes
     * "non_cloud_prefs.xml" with 2048 / 1048576 = 0.00195, formatted as "0.002".
     */
    public static void addSharedPrefsStats(KeyValueMap eventParams, KeyValueMap storageSizes) {
        try {
            eventParams.put("shared_prefs_totalSizeMB", formatMegabytes(sharedPrefsBytes));
            eventParams.put("store_data_keys", formatMegabytes((long) storageSizes.get("_remote_config_.xml", 0L)));
            eventParams.put("remote_config_keys", formatMegabytes((long) storageSizes.get("_ri_remote_config_.xml", 0L)));

            Object[] keys = storageSizes.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i].toString();
                if (key.contains("com.taltavik.") && !key.contains(".bak")) {
                    eventParams.put(key.replace("com.taltavik.", ""), formatMegabytes((long) storageSizes.get(key, 0L)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null serverFeedback that holds remote_config.sd_rule_number, or it throws; the
     * other parts fall back to "" or "NA". With version code 120, rule 3, no remote_asset,
     * iap_pack or response_time, and launchCount 5, it returns "v120, sd_rc_3, sd_ra_, sd_iap_NA,
     * NA, lc_5".
     */
    public static String buildFeedbackSummary() throws JSONException {
        String sd_rc_rule = serverFeedback.getJSONObject("remote_config").getString("sd_rule_number");
        String sd_ra_rule = serverFeedback.has("remote_asset") ? serverFeedback.getJSONObject("remote_asset").getString("sd_rule_number") : "";
        String version_code = Utility2.getVersionCode();
        String sd_iap_rule = serverFeedback.has("iap_pack") ? serverFeedback.getJSONObject("iap_pack").getString("sd_rule_number") : "NA";
        String response_time = serverFeedback.has("response_time") ? serverFeedback.getString("response_time") : "NA";
        String launch_count = "" + launchCount;
        return "v" + version_code + ", sd_rc_" + sd_rc_rule + ", sd_ra_" + sd_ra_rule + ", sd_iap_" + sd_iap_rule + ", " + response_time + ", lc_" + launch_count;
    }

    /**
     * An existing manager only receives the new config; otherwise construction is posted through
     * Utility2.runOnUi, so dataSyncManager can still be null when this returns.
     */
    public static void createDataSyncManager(final JSONObject configData) {
        try {
            if (dataSyncManager != null) {
                dataSyncManager.applyConfig(configData);
            } else {
                Utility2.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        dataSyncManager = new PerfObserver((Context) activity, configData);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads, increments and saves the launch count. An unparsable stored value becomes 0 and then
     * 1, which initialize treats as a first launch. firstInstallVersion is written only on launch
     * 1 and only while it still holds the "---" sentinel.
     */
    public static void updateLaunchCount() {
        try {
            launchCount = Integer.parseInt(Utility2.getExtensionString("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
            Logger.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }
        try {
            launchCount++;
            Utility2.putExtensionString("launchCount", "" + launchCount);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            String start_version = Utility2.getExtensionString("firstInstallVersion", "---");
            if (launchCount == 1 && start_version.equals("---"))
                Utility2.putExtensionString("firstInstallVersion", "" + Integer.parseInt(Utility2.getVersionCode()));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // If this throws, dayNumber keeps its previous value.
            dayNumber = Utility2.getDaysSinceFirstLaunch();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the dayNumber string, or Integer 0 when it is unset, so callers get an Object of
     * either type.
     */
    public static Object getDayNumber() {
        Object day = dayNumber;
        return day == null ? Integer.valueOf(0) : day;
    }

    //==================
    //INITIALIZATION
    //==================
    public static void initialize(final Object launcherActivity, final KeyValueMap dict, final Object launcherLayout) {
        // Resets per-launch static state, counts the launch, records install data on a first
        // launch and then resets the dependent managers. Several fields are assigned before dict
        // is checked, so they stay changed when a null dict throws.
        setCampaignReferrer("init");
        AnalyticsLogger.peekDebugData("initStatic");
        CloudSyncManager.splashTimeExpired = false;
        testDeviceIds = new HashSet();
        activity = launcherActivity;
        savedActivity = launcherActivity;
        initTimeMillis = System.currentTimeMillis();
        isServerFeedbackReady = false;
        serverFeedback = null;
        notificationId = "NA";

        // A fixed English default locale keeps number formatting, such as the decimal separator in
        // formatMegabytes, independent of the device language; the lifecycle callbacks set it
        // again.
        Locale.setDefault(Locale.ENGLISH);
        idsDictionary = new KeyValueMap();

        if (dict == null) {
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }

        PrefsStore.init();
        launchIntent = null;
        layout = launcherLayout;
        initDictionary = dict;

        listeners = new ArrayList();
        extraListeners = new ArrayList();
        isExiting = false;
        isCachedResponse = false;
        isAmazonDevice = false;

        lastResumeTime = System.currentTimeMillis();
        // updateLaunchCount has to run before the first-launch check below, which reads the
        // incremented launchCount.
        updateLaunchCount();

        // First launch only: stores the first launch date and the install timestamp, then sends
        // first_open with that timestamp. Each step has its own try, so one failure does not skip
        // the others.
        if (launchCount == 1) {
            try {
                Utility2.putExtensionString("firstLaunchDate", Utility2.todayString());
            } catch (Exception e2) {
            }

            try {
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", System.currentTimeMillis() + "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                KeyValueMap p = new KeyValueMap();
                String installTime = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", null);
                if (installTime != null)
                    p.put("install_timestamp", installTime);
                Analytics.trackEvent("first_open", p,false);
            } catch (Exception e2) {
            }
            Logger.log("<<DynamicIAP>> LaunchCount " + launchCount);
            // A fresh install starts with DynamicIAPCloudSync set to "false".
            Utility2.putExtensionString("DynamicIAPCloudSync", "false");
        }

        // Read after the first-launch block so that a fresh install picks up the timestamp just
        // written.
        installTimestamp = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", null);
        regionCode = "NA";
        try {
            InstallReferrerManager.initialize();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // checkFireTv casts activity to Context, so it must run after activity is assigned above.
        checkFireTv();
        QuaviRenManager.reset();
        GameController.reset();
        AdManager.resetState();
        AppInitConfig.reset();
        RemoteConfigManager.initConfig();
        RecorderController.resetState();
        // Any previous data sync manager is shut down and dropped; createDataSyncManager builds a
        // new one later.
        if (dataSyncManager != null) {
            dataSyncManager.shutdown();
        }
        dataSyncManager = null;
    }

    /**
     * Stops the heartbeat thread and restarts or resets a series of managers, each in its own try
     * so that one failure does not stop the rest. dict supplies buildType, which defaults to "NA".
     */
    public static void shutdownServices(KeyValueMap dict) {
        try {
            // onServerResponse, interrupt and requestStop are all called before the field is
            // cleared.
            if (heartbeatThread != null) {
                heartbeatThread.onServerResponse();
                heartbeatThread.interrupt();
                heartbeatThread.requestStop();
            }
            heartbeatThread = null;
        } catch (Exception e) {
        }

        try {
            Utility2.reset();
        } catch (Exception e) {

        }
        try {
            AppsFlyerManager.restart();
        } catch (Exception e) {

        }

        try {
            AdManager.loadHardcodedWaterfall();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            PromoAnimationManager.reset();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // NoClassDefFoundError is an Error rather than an Exception, so it needs its own catch to
        // keep a missing class from aborting the sequence.
        try {
            PrefsStore.init();
            PrefsStore.putString("buildType", (String) dict.get("buildType", "NA"));
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        } catch (Exception e3) {
        }

        try {
            NotificationHelper.restartWorker();
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            reportError(e);
        }

        try {
            pushManager.onAppStart();
        } catch (NoClassDefFoundError e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e);
        }
        // InitTracker brackets this step with a start call and a success or failed status, so the
        // init report shows its outcome.
        try {
            InitTracker.onModuleStart("NotifManager.init");
            NotificationScheduler.resetExecutor();
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * On the main thread the work moves to a new thread named init_1; on any other thread, that
     * thread is renamed init_1 and runs initSdk inline, so this entry point does not block the UI
     * thread.
     */
    public static void initAsync() {
        if (Utility2.isMainThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runInit();
                }
            }, "init_1").start();
        } else {
            Thread.currentThread().setName("init_1");
            initSdk();
        }
    }

    /**
     * First init stage: deep link logging, preference migrations, the remote-config countdown,
     * AppInitConfig loading, the ANR watchdog and the service resets, ending with the countdown
     * paused until consent handling resumes it. isInitialized is set only if the method reaches
     * its end.
     */
    public static void initSdk() {
        try {
            handleDeepLink();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setLaunchIntent(((Activity) activity).getIntent());
            computeInstallDays();
            // An empty token string throws an Error that the catch below does not handle, so
            // initSdk stops here and the Error leaves the thread.
            if (((Activity) activity).getString(R.string.facebookClientToken).equals(""))
                throw new Error("NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! Please add facebookClientToken to string.xml");

            cachedServerResponse = null;
            try {
                migrateUuid();
                migrateCachedPref("last_cached_version_name_backendmanager", "");
                migrateCachedPref("ServerResponse", null);
                migrateCachedPref("appInitializeJson", null);

                // The cached backend response is reused only when it was saved under the current
                // version name; a parse failure leaves cachedServerResponse null.
                String prevBuild = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "");
                if (prevBuild.equals(Utility2.getVersionName())) {
                    String cachedServerResponseStr = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    cachedServerResponse = new JSONObject(cachedServerResponseStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The default countdown of 15000 ms is replaced by the remote_config_timeout_ms
            // preference when that value parses as an int.
            int timeout = 15 * 1000;//in milliseconds
            try {
                String rcTimeout = PrefsStore.getString("remote_config_timeout_ms", timeout + "");
                timeout = Integer.parseInt(rcTimeout);
            } catch (Exception e) {
                System.out.println("Timeout is not valid");
            }
            // A one-element array lets the runnable overwrite the limit, since locals captured by
            // an inner class must be effectively final.
            long[] remaining = {timeout};

            // Counts up in 500 ms ticks and re-reads the limit from AppInitConfig on each tick;
            // ticks taken while the timer is paused are not counted. With the default 15000 ms and
            // no pauses, the loop ends after 30 ticks and applyCachedConfig runs with the task's
            // start time. An interrupt also ends the wait, and the cached config is still applied.
            timeoutExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int tick = 500;
                    long startTime = System.currentTimeMillis();
                    long timeTaken = 0;
                    try {
                        while (timeTaken < remaining[0]) {
                            long timeout = AppInitConfig.instance().getRemoteConfigTimeout();
                            // -999 means no new timeout was set
                            if (timeout != -999L) {
                                remaining[0] = timeout;
                            }
                            Thread.sleep(tick);
                            if (!GameContext.isRemoteConfigPaused()) {
                                timeTaken += tick;
                            }

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    RemoteConfigManager.applyCachedConfig(startTime);
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // If this fails, InitTracker marks AppInitConfig.init as failed, and the steps below still
        // run and read AppInitConfig.instance().
        try {
            RemoteConfigManager.markStartTime();
            long configLoadTime = System.currentTimeMillis();
            AppInitConfig.init(false);
            Log.d("ExtensionManager", "App Initialize config " + (System.currentTimeMillis() - configLoadTime));

        } catch (Exception e2) {
            InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
        }

        try {
            if (AppInitConfig.instance().enableInstallReferrerViaDeepLink) {
                try {
                    DeeplinkManager.trackDeeplink();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            reportError(e2);
        }

        try {
            if (AppInitConfig.instance().loadEmptyWebView) AdManager.loadEmptyWebView();
        } catch (Exception e2) {
            e2.printStackTrace();
            reportError(e2);
        }
        try {
            // startAnrWatchDog reads its thresholds from AppInitConfig, so it has to follow the
            // config load above.
            startAnrWatchDog();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e);
        }
        try {
            CloudSyncAnalytics.resendPendingAnalytics();
        } catch (Exception e) {
            reportError(e);
            e.printStackTrace();
        }
        // Receives the dict that initialize saved.
        shutdownServices(initDictionary);

        // The GDPR permission request runs on its own thread and stores its result in
        // GdprPermission.response without holding up init.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchGdprPermission();
            }
        }).start();

        country = Utility2.getExtensionString("country", "NA");
        // Pauses the remote config timeout until consent is handled. initOnConsent resumes it. If
        // GdprManager.isConsentRequired() is false here, the timer stays paused until initOnConsent is
        // called from somewhere else.
        setRemoteConfigTimerPaused(true);
        if (GdprManager.isConsentRequired()) {
            initOnConsent(activity, initDictionary);
        }

        isInitialized = true;
    }

    /**
     * Thread body used by initAsync on the main-thread path.
     */
    public static void runInit() {
        initSdk();
    }

    /**
     * Does nothing when both anrKillTime and anrReportTime are -1, and a single -1 falls back to
     * 5000 ms. With watchInMessageQueue set, only an RIAnrWatchDog is created; otherwise an
     * ANRWatchDog polls at the smallest of the two values and 5000 ms. For example, a kill time of
     * 8000 and a report time of 3000 give a 3000 ms interval.
     */
    public static void startAnrWatchDog() {
        try {
            if (AppInitConfig.instance().anrKillTime == -1 && AppInitConfig.instance().anrReportTime == -1)
                return;
            int total = AppInitConfig.instance().anrKillTime == -1 ? 5 * 1000 : AppInitConfig.instance().anrKillTime;
            int uiThreadTimeout = AppInitConfig.instance().anrReportTime == -1 ? 5 * 1000 : AppInitConfig.instance().anrReportTime;
            if (AppInitConfig.instance().watchInMessageQueue) {
                new RIAnrWatchDog();
            } else {
                ANRWatchDog dog = new ANRWatchDog(Math.min(Math.min(total, uiThreadTimeout), 5 * 1000));
                dog.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError error) {
                        // The kill listener is reached only when anrKillTime is 0 or more.
                        if (AppInitConfig.instance().anrKillTime > -1) {
                            if (anrListener != null) {
                                anrListener.onAppNotResponding(error);
                            }
                        }
                    }
                });
                if (AppInitConfig.instance().anrReportTime > -1)
                    dog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                        @Override
                        public long intercept(long duration) {
                            // Notifies once when the hang reaches anrReportTime, then returns
                            // total - duration. A positive result postpones the ANR by that many
                            // ms and zero or less lets it fire, so with a total of 8000 and a 3000
                            // ms hang it waits 5000 ms more.
                            if (duration >= AppInitConfig.instance().anrReportTime) {
                                if (anrInterceptListener != null) {
                                    anrInterceptListener.onAnrDetected(duration);
                                    anrInterceptListener = null;
                                }
                            }
                            long timeoutInterval = total - duration;
                            return timeoutInterval;
                        }
                    });
                // Hangs are still reported while a debugger is attached.
                dog.setIgnoreDebugger(true);
                dog.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the remote-config countdown paused in initSdk and runs the consent-dependent setup
     * on a thread named init_2. gdprListener is notified right away on the calling thread, so its
     * callback can run before init_2 finishes.
     */
    public static void initOnConsent(final Object launcherActivity, KeyValueMap dict) {
        setRemoteConfigTimerPaused(false);
        InitTracker.onModuleComplete("GDPR", InitTracker.status.success);
        Logger.log("CONSENT STRING:----> initOnConsent");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // recordRetentionDay relies on daysSinceInstall, which computeInstallDays set
                    // earlier in initSdk.
                    recordRetentionDay();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    GdprManager.applyConsentToAds(userConsent);
                } catch (Exception ignored) {
                }
                try {
                    CloudSyncManager.init();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    if (sessionManager != null) sessionManager.refresh();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    InitTracker.onModuleStart("getInstallSourceInfo");
                    // API 30 and later use getInstallSourceInfo, and older versions use
                    // getInstallerPackageName; a null result or any Throwable stores
                    // "UnknownSource".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        setInstallerPackage(((Context) activity).getPackageManager().getInstallSourceInfo(Utility2.getPackageName()).getInstallingPackageName());
                    } else {
                        setInstallerPackage(((Context) activity).getPackageManager().getInstallerPackageName(((Context) activity).getPackageName()));
                    }
                    if (getInstallerPackage() == null) {
                        setInstallerPackage("UnknownSource");
                    }
                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.success);
                } catch (Throwable e) {
                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.failed);
                    setInstallerPackage("UnknownSource");
                    e.printStackTrace();
                }
                try {
                    if (userConsent) AppInitConfig.instance().checkLoopbackStatus();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                try {
                    AppsFlyerManager.getInstance().awaitCampaignAttribution();
                } catch (Exception e2) {
                }
                // appVersionChanged is true when the stored version name differs from the current
                // one, for example "1.2" against "1.3", or when none is stored on a launch after
                // the first. fetchServerFeedback must finish before applyOnlineConfig and before
                // the heartbeat thread, which is built from the resulting serverFeedback.
                try {
                    String lastVersionName = Utility2.getVersionName();
                    String cachedVersionName = PrefsStore.getString("last_detected_app_version_name", null);
                    appVersionChanged = (cachedVersionName != null && !cachedVersionName.equals(lastVersionName)) ||
                            (cachedVersionName == null && launchCount > 1);
                    fetchServerFeedback();
                    RemoteConfigManager.applyOnlineConfig();
                    if (AppInitConfig.instance().isRetryEnabled()) {
                        setHeartbeatThread(new BackEndManagerResponseUpdateThread(serverFeedback));
                        getHeartbeatThread().start();
                    }
                } catch (Exception e2) {
                }
                try {
                    Analytics.start();
                } catch (Exception e20) {
                    e20.printStackTrace();
                }
                try {
                    AdManager.init();
                } catch (Exception e21) {
                    e21.printStackTrace();
                }
                // promoManager is initialised and then given the serverFeedback fetched above,
                // which is null if every source failed.
                try {
                    promoManager.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    promoManager.onConfigReceived(serverFeedback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    analyticsManager.onReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Queued on mainExecutor so that it is serialised with handleIntentAsync work;
                    // it replays stored notification records and logs a click from the launch
                    // intent.
                    getMainExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            runStoredNotifications();
                            handleIntent(((Activity) launcherActivity).getIntent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                errorReporter.isFeatureEnabled(userConsent);
                try {
                    WorkManagerHelper.clearAnalyticsPreferences();
                } catch (Exception ignored) {
                }
                try {
                    InitTracker.onModuleStart("AnalyseStorage");
                    analyseStorage(((Context) activity));
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.success);
                } catch (Exception e2) {
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.failed);
                }
                // The cached UID defaults to the current one, so a first run sends no event; after
                // that, a different UID sends deviceUID_updated and the new value is stored.
                try {
                    String currentDid = Utility2.getDeviceUid();
                    String cachedDid = Utility2.getPrefString("com.taltavik.non_cloud_prefs", PrefKeys.cachedDeviceUidKey, currentDid);
                    if (!currentDid.equals(cachedDid)) {
                        KeyValueMap timeLogParam = new KeyValueMap();
                        timeLogParam.put("userConsent", userConsent);
                        Analytics.trackEvent("deviceUID_updated", timeLogParam,false);
                    }
                    Utility2.putPrefString("com.taltavik.non_cloud_prefs", PrefKeys.cachedDeviceUidKey, currentDid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent last, so the init report covers every step above.
                InitTracker.sendInitReport();
            }
        }, "init_2").start();
        if (gdprListener != null) {
            if (userConsent) {
                gdprListener.onConsentGiven();
            } else {
                gdprListener.onConsentDeclined();
            }
        }
    }

    /**
     * Sends ri_day_start_D<n> at most once per day number while daysSinceInstall is within
     * dayStartEventThreshold; a negative threshold turns it off. With threshold 7, day 3 and a
     * recorded day of 1, it sends ri_day_start_D3 and stores 3, and a second call on day 3 is
     * ignored.
     */
    public static void recordRetentionDay() {
        int recordedDay = Integer.parseInt(Utility2.getPrefString("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "-1"));
        if (AppInitConfig.instance().dayStartEventThreshold >= 0 && daysSinceInstall <= AppInitConfig.instance().dayStartEventThreshold) {
            if (daysSinceInstall > recordedDay) {
                System.out.println("new_DAY! " + daysSinceInstall);
                Utility2.putPrefString("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "" + daysSinceInstall);
                KeyValueMap retentionParams = new KeyValueMap();
                Analytics.trackEvent("ri_day_start_D" + daysSinceInstall, retentionParams,false);
            } else {
                System.out.println("new_DAY_Ignored! " + daysSinceInstall);
            }
        }
    }

    /**
     * Integer division gives whole days: a timestamp 3.5 days old gives 302400000 / 86400000 = 3.
     * Without a stored timestamp the default is now, which gives 0.
     */
    public static void computeInstallDays() {
        String time = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis());
        daysSinceInstall = (int) ((System.currentTimeMillis() - Long.parseLong(time)) / (24 * 60 * 60 * 1000));
    }

    /**
     * String.matches requires a full match, so MODEL must equal the literal exactly; otherwise the
     * package manager's system feature decides. activity must already be set.
     */
    public static void checkFireTv() {
        isAmazonDevice = android.os.Build.MODEL.matches("AFTN") || ((Context) activity).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    /**
     * Registers through SdkHelper for the HDMI plug broadcast and keeps the receiver in
     * hdmiReceiver.
     */
    public static void registerHdmiReceiver() {
        hdmiReceiver = new HdmiPlugReceiver();
        IntentFilter hdmiFilter = new IntentFilter("android.intent.action.HDMI_PLUGGED");
        SdkHelper.registerReceiver((Activity) activity, hdmiReceiver, hdmiFilter);
    }

    //==================
    //LIFE-CYCLE METHODS
    //==================
    public static void onCreate(final Object launcherActivity) {
        // Resets static state for a new activity, creates the service objects through
        // ServiceFactory and fresh executors, and starts a consent-info request on a background
        // thread. shutdownServices, initOnConsent and the lifecycle callbacks use these services,
        // so this has to run first.
        dataSyncManager = null;
        pendingRunnable = null;
        keepScreenOn = false;
        activity = launcherActivity;
        savedActivity = launcherActivity;
        eventPrefixMap = new HashMap();
        eventPrefixMap.put("Level_Clear", "level_clear_");
        eventPrefixMap.put("ri_ad_impression", "ad_impression_");
        cacheManager = ServiceFactory.createAdsService();
        promoManager = ServiceFactory.createDynamicConfigService();
        pushManager = ServiceFactory.createLifecycleHook();
        analyticsManager = ServiceFactory.createListener();
        sessionManager = ServiceFactory.createDeviceInfoService();
        errorReporter = ServiceFactory.createAnalyticsService();
        logger = ServiceFactory.createAttributionService();

        ServerResponseFetchWorkerTask.cancelWorker(((Context) launcherActivity));
        RIAnalyticsMigrationUploadWorker.cancelWorker(((Context) launcherActivity));
        Utility2.resetUuid();
        ConsentManager.resetConsentState();
        GdprManager.reloadCountryList();
        markBackground();
        InitTracker.reset();
        AnalyticsAgent.restartSession();
        EventLogger.clear();
        EventLogger.log("RI_onCreate");
        NotificationHelper.onActionEvent(null);
        NotificationHelper.onPromoEvent(null);
        if (!sessionManager.isEnabled()) AppsFlyerManager.clearState();

        sessionTracker = null;
        gdprListener = null;
        anrListener = null;
        anrInterceptListener = null;
        // The listener lists are dropped here and initialize creates new empty ones; callbacks
        // that arrive in between return at their null check.
        listeners = null;
        extraListeners = null;
        currencySymbols = new KeyValueMap();
        currencySymbols.put("USD", "$");
        currencySymbols.put("INR", "₹");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("BRL", "R$");
        // shutdownNow interrupts the running task and discards queued work from a previous
        // activity before a new executor replaces it.
        try {
            if (mainExecutor != null) mainExecutor.shutdownNow();
            mainExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (timeoutExecutor != null) timeoutExecutor.shutdownNow();
            timeoutExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {/* ignored */}
        try {
            pushManager.onAppStop();
        } catch (Exception e1) {
        }
        try {
            promoManager.init();
        } catch (Exception e1) {
        }
        try {
            Analytics.startAsync();
        } catch (Exception e1) {
        }
        try {
            AdManager.createExecutors();
        } catch (Exception e1) {
        }
        registerHdmiReceiver();
        // Created on the main looper, so enableKeepScreen and disableKeepScreen post and cancel
        // the timeout runnable on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsentManager.requestConsentInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The session timeout check reads lastStopTime before markBackground zeroes it. The try wraps
     * the whole loop, so a listener that throws skips every listener after it.
     */
    public static void onStart() {
        sessionManager.onStartSession();
        EventLogger.log("RI_onStart");
        Logger.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);
        AppInitConfig.instance().checkSessionTimeout(lastStopTime);
        markBackground();
        if (listeners == null || listeners.size() == 0) return;
        int i = 0;
        try {
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onStart();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * markForeground stores the stop time that the next onStart passes to checkSessionTimeout.
     */
    public static void onStop() {
        EventLogger.log("RI_onStop");
        markForeground();
        Logger.log("ExtensionManager#onStop()");
        if (listeners == null || listeners.size() == 0) return;
        int i = 0;
        try {
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onStop();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Pending reports are sent on a new thread only when logGameTimeSpent is set and at least one
     * listener is registered, because the empty-list return comes first.
     */
    public static void onPause(final Object data) {
        Logger.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        EventLogger.log("RI_onPause");
        AnalyticsAgent.onPause();
        CloudSyncManager.onPause();
        if (listeners == null || listeners.size() == 0) return;
        if (AppInitConfig.instance().logGameTimeSpent) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utility2.sendPendingReports();
                }
            }).start();
        }
        int i = 0;
        try {
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onPause(data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Zeroes lastStopTime, sets isPaused and calls onResume on the data sync manager; onCreate,
     * onStart and onResume call it.
     */
    public static void markBackground() {
        lastStopTime = 0;
        isPaused = true;

        if (dataSyncManager != null) {
            dataSyncManager.onResume();
        }
    }

    /**
     * Stores the current time in lastStopTime, clears isPaused and calls onPause on the data sync
     * manager; onStop calls it.
     */
    public static void markForeground() {
        lastStopTime = System.currentTimeMillis();
        isPaused = false;

        if (dataSyncManager != null) {
            dataSyncManager.onPause();
        }
    }

    /**
     * Restores activity from savedActivity, which initialize and onCreate set.
     */
    public static void onResume(final Object data) {
        lastResumeTime = System.currentTimeMillis();
        Logger.log("ExtensionManager#onResume()");
        EventLogger.log("RI_onResume");
        Locale.setDefault(Locale.ENGLISH);
        markBackground();
        activity = savedActivity;
        if (listeners == null || listeners.size() == 0) return;
        int i = 0;
        try {
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onResume(data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Drops the data sync manager without shutting it down, flushes analytics and sets isExiting,
     * then notifies the listeners and empties the list even if one of them threw.
     */
    public static void onExit(final Object data) {
        dataSyncManager = null;
        AnalyticsAgent.sendQueuedReports();
        analytics.Logger.onExit();
        EventLogger.log("RI_onExit");
        AdManager.clearCaches();
        Logger.log("ExtensionManager#onExit()");
        isExiting = true;
        if (listeners == null || listeners.size() == 0) return;
        int i = 0;
        try {
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onExit(data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        listeners.clear();
    }

    /**
     * Creates the set on demand and stores the ID lowercased with the English locale, which
     * matches the lookup in isTestDevice.
     */
    public static void addTestDevice(String s) {
        if (testDeviceIds == null) testDeviceIds = new HashSet();
        s = s.toLowerCase(Locale.ENGLISH);
        testDeviceIds.add(s);
    }

    /**
     * Runs only when touch blocking is enabled. On the main thread it makes the window ignore
     * touches and, for a positive timeout, posts pendingRunnable to undo that after the timeout in
     * ms. A timeout of 0 or less keeps touches blocked until disableKeepScreen.
     */
    public static void enableKeepScreen() {
        if (!AppInitConfig.instance().isTouchBlockingEnabled()) return;
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setKeepScreenOn(true);
                    ((Activity) activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    long timeout = AppInitConfig.instance().getTouchBlockingTimeout();
                    if (timeout > 0)  {
                        // Created once and reused, so disableKeepScreen cancels the exact runnable
                        // posted here.
                        if(getPendingRunnable() == null) setPendingRunnable(createKeepScreenRunnable());
                        getMainHandler().postDelayed(getPendingRunnable(), timeout);
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Each call returns a new runnable that resets keepScreenOn and clears FLAG_NOT_TOUCHABLE on
     * the window of the current activity.
     */
    public static Runnable getKeepScreenRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(false);
                ((Activity) activity).getWindow().clearFlags(WindowManager.LayoutParams.
                        FLAG_NOT_TOUCHABLE);
            }
        };
    }

    public static Runnable createKeepScreenRunnable() {
        return getKeepScreenRunnable();
    }

    public static boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Unblocks touches and cancels the pending timeout if one was created; any exception, such as
     * a null handler or activity, is swallowed.
     */
    public static void disableKeepScreen() {
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setKeepScreenOn(false);
                    ((Activity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if(getPendingRunnable() != null){
                        getMainHandler().removeCallbacks( getPendingRunnable() );
                    }
                }                catch(Exception e){
            }
            }
        });
    }

    public static boolean setKeepScreenOn(boolean value) {
        keepScreenOn = value;
        return keepScreenOn;
    }

    public static Runnable getPendingRunnable() {
        return pendingRunnable;
    }

    public static Runnable setPendingRunnable(Runnable runnable) {
        pendingRunnable = runnable;
        return runnable;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void setAnrListener(ANRWatchDogListener anrWatchDogListener) {
        anrListener = anrWatchDogListener;
        anrInterceptListener = anrWatchDogListener;
    }

    public static void setGdprListener(ConsentListener gdprListener) {
        GameContext.gdprListener = gdprListener;
    }

    /**
     * A UUID accepted by Utility2.isValidUuid counts as a test device outright; otherwise it is
     * lowercased and looked up in testDeviceIds, and a null set gives false.
     */
    public static boolean isTestDevice(String uuid) {
        if (Utility2.isValidUuid(uuid))
            return true;
        if (testDeviceIds != null) {
            uuid = uuid.toLowerCase(Locale.ENGLISH);
            return testDeviceIds.contains(uuid);
        }
        return false;
    }

    /**
     * Null and empty values are ignored, so an earlier country is kept; other values are also
     * persisted for initSdk to load on the next start.
     */
    public static void setCountry(String country) {
        if (country == null || country.equalsIgnoreCase(""))
            return;
        GameContext.country = country;
        Utility2.putExtensionString("country", GameContext.country);
    }

    public static void onFocusChanged(boolean hasFocus, String currentActivity, String logMsg) {
        notifyFocusChanged(hasFocus, currentActivity, logMsg, null);
    }

    /**
     * Logs the focus change through several analytics paths, notifies the listeners, pauses or
     * resumes the heartbeat thread and passes the activity name to the data sync manager. Failures
     * inside the try are caught, so the heartbeat and data sync steps after it still run.
     */
    public static void notifyFocusChanged(boolean hasFocus, String currentActivity, String logMsg, HashMap eventParams) {
        // Nothing is tracked while focusIgnored is set.
        if (focusIgnored) return;
        if (sessionManager != null && !hasFocus) sessionManager.onFocusLost();
        Logger.log("ExtensionManager#FocusChanged(" + hasFocus + ") Activity : " + currentActivity);

        try {
            Logger.log("ExtensionManager#onFocusChanged(" + hasFocus + ")");
            KeyValueMap eventParam = new KeyValueMap();
            eventParam.put("hasFocus", hasFocus);
            Analytics.trackWindowEvent("onWindowFocusChanged", eventParam,false);

            // eventParams is merged last, so its entries can overwrite the built-in keys such as
            // session_num.
            HashMap focusParams = new HashMap();
            focusParams.put("hasFocus", "" + hasFocus);
            focusParams.put("currentActivity", "" + currentActivity);
            focusParams.put("session_num", "" + launchCount);
            focusParams.put("day_num", dayNumber);
            if (eventParams != null && !eventParams.isEmpty()) {
                focusParams.putAll(eventParams);
            }
            AnalyticsAgent.logEvent("onWindowFocusChangedSynchronous", focusParams, null);
            analytics.Logger.queueEvent("onWindowFocusChangedSynchronous", focusParams, null, false);
            if (!hasFocus) AnalyticsAgent.onWindowFocusLost();
            analytics.Logger.onWindowFocusChanged(hasFocus);

            // A null listeners list throws inside the try, which skips only this loop.
            int i = 0;
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onFocusChanged(hasFocus, logMsg);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (hasFocus) {
            if (heartbeatThread != null) heartbeatThread.resumeUpdates();
        } else {
            if (heartbeatThread != null) heartbeatThread.pause();
        }
        if (dataSyncManager != null) {
            dataSyncManager.setActivityName(currentActivity);
        }
    }

    public static BackEndManagerResponseUpdateThread setHeartbeatThread(BackEndManagerResponseUpdateThread heartbeatThread) {
        GameContext.heartbeatThread = heartbeatThread;
        return heartbeatThread;
    }

    public static BackEndManagerResponseUpdateThread getHeartbeatThread() {
        return GameContext.heartbeatThread;
    }

    public static ExecutorService getMainExecutor() {
        return mainExecutor;
    }

    /**
     * On a worker thread the request runs directly; on the main thread, or on a thread whose name
     * contains glthread, it moves to a new thread.
     */
    public static void requestAudioFocusOnThread(final AudioFocusListener retryListener) {
        if (!Utility2.isMainThread() && !Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            requestAudioFocus(retryListener);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                retryAudioFocus(retryListener);
            }
        }).start();
    }

    public static void retryAudioFocus(AudioFocusListener retryListener) {
        requestAudioFocus(retryListener);
    }

    /**
     * Requests music-stream audio focus only when pause3rdPartyMusic is set and the activity
     * implements OnAudioFocusChangeListener, which then receives the focus changes. The
     * AudioManager result code is passed to the optional listener.
     */
    public static void requestAudioFocus(AudioFocusListener listener) {
        try {
            if (!AppInitConfig.instance().pause3rdPartyMusic)
                return;
            if (activity instanceof AudioManager.OnAudioFocusChangeListener) {
                int resp = ((AudioManager) ((Activity) activity).getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus((AudioManager.OnAudioFocusChangeListener) activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                System.out.println("<<AUDIO>> EXT " + resp);
                if (listener != null) listener.onFocusResult(resp);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void runStoredNotifications() {
        scanNotificationPrefs();
    }

    /**
     * Turns stored notification-received records into ri_notificationReceived events and then
     * deletes those keys. It iterates over a HashMap copy of the preferences, so the later
     * removals cannot disturb the iteration.
     */
    public static void scanNotificationPrefs() {
        Set keysToRemove;
        Map map;
        Iterator iterator;
        try {
            keysToRemove = new HashSet();
            SharedPreferences prefs = Utility2.getExtensionPrefs();
            map = new HashMap();
            map.putAll(prefs.getAll());
            iterator = map.entrySet().iterator();
        } catch (Exception e) {
            return;
        }
        try {
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry == null || entry.getKey() == null) continue;
                String key = (String) entry.getKey();
                // Alarm records are pipe-separated as delay|title|content with an optional fourth
                // payload field, so "30|Hi|Back soon" is sent with payload "{}". A value with
                // fewer than three fields fails the index lookup, which is caught: no event is
                // sent, but the key is still removed.
                if (key.startsWith("alarm_notification_received_")) {
                    keysToRemove.add(key);
                    String[] params = ((String) map.get(key)).split("\\|");
                    try {
                        KeyValueMap p = new KeyValueMap();
                        p.put("delay", params[0]);
                        p.put("title", params[1]);
                        p.put("content", params[2]);
                        try {
                            if (params.length > 3) {
                                p.put("payload", extractPayload(params));
                            } else {
                                p.put("payload", "{}");
                            }
                            Analytics.trackEvent("ri_notificationReceived", p, false);
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {

                    }
                }
                // These records use underscores as the separator and carry the same three leading
                // fields, without a payload.
                if (key.startsWith("notification_received_")) {
                    keysToRemove.add(key);
                    String[] params = ((String) map.get(key)).split("_");
                    try {
                        KeyValueMap p = new KeyValueMap();
                        p.put("delay", params[0]);
                        p.put("title", params[1]);
                        p.put("content", params[2]);
                        Analytics.trackEvent("ri_notificationReceived", p, false);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            // a malformed entry stops the scan before any key is removed
            return;
        }
        // Keys are removed one at a time through PrefsStore; a failed removal is logged and the
        // remaining keys are still processed.
        Iterator removeIterator = keysToRemove.iterator();
        while (removeIterator.hasNext()) {
            try {
                PrefsStore.remove((String) removeIterator.next());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The literal string "null" is handled like a missing payload and becomes "{}".
     */
    public static String extractPayload(String[] params) {
        String payload = params[3];
        return payload != null && !payload.equals("null") ? params[3] : "{}";
    }

    /**
     * Each permission is logged as denied when grants is empty or its grant is non-zero, and as
     * granted when its grant is 0, the PackageManager.PERMISSION_GRANTED value.
     */
    public static void onPermissionResult(int requestCode, String[] permissions, int[] grants) {
        try {
            for (int i = 0; i < permissions.length; i++) {
                if (grants.length == 0 || grants[i] != 0) {
                    Analytics.logPermissionDenied(permissions[i]);
                } else {
                    if (grants[i] == 0) {
                        Analytics.logPermissionGranted(permissions[i]);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static void handleIntent(Intent intent) {
        trackNotificationClick(intent);
    }

    /**
     * Only intents whose extras contain delay are logged as ri_notificationClicked; a missing
     * title or content becomes "NA" and a missing payload_data becomes "{}".
     */
    public static void trackNotificationClick(Intent intent) {
        try {
            if (intent == null || intent.getExtras() == null) return;
            KeyValueMap notifParams = new KeyValueMap();
            if (intent.getExtras().containsKey("delay")) {
                notifParams.put("delay", getIntentExtra(intent, "delay", "NA"));
                notifParams.put("title", getIntentExtra(intent, "title", "NA"));
                notifParams.put("content", getIntentExtra(intent, "content", "NA"));
                notifParams.put("payload_data", getIntentExtra(intent, "payload_data", "{}"));
                Analytics.trackEvent("ri_notificationClicked", notifParams,false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * errorReporter is created in onCreate, so a call before that throws NullPointerException.
     */
    public static void reportError(Exception e) {
        errorReporter.recordException(e);
    }

    /**
     * Runs on the single-thread mainExecutor, so the scans and click tracking for successive
     * intents run one at a time in submission order.
     */
    public static void handleIntentAsync(final Intent intent) {
        try {
            mainExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    runStoredNotifications();
                    handleIntent(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onBackKey(Object data) {
        Logger.log("ExtensionManager#onBackKey()");
        if (listeners == null || listeners.size() == 0) return;
        int i = 0;
        try {
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onBackKey(data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Walks the app's data directory, the parent of filesDir, refilling storageSizes and the byte
     * counters, then sends one ri_app_storage_info event with megabyte values. storageSizes must
     * be recreated before computeDirectorySize, which writes into it.
     */
    public static void analyseStorage(Context context) {
        long startTime = System.currentTimeMillis();
        storageSizes = new KeyValueMap();
        dynamicIapBytes = filesBytes = sharedPrefsBytes = cachedBytes = 0;
        long rootSize = computeDirectorySize(context.getFilesDir().getParentFile());
        Log.d("storageAnalyserResult", "App uses " + rootSize + " total bytes Calculated in " + (System.currentTimeMillis() - startTime) + " MS");
        KeyValueMap paramSet = new KeyValueMap();
        paramSet.put("totalSizeMB", formatMegabytes(rootSize));
        addSharedPrefsStats(paramSet, storageSizes);
        addStorageStats(paramSet, storageSizes);
        paramSet.put("dynamiciap", formatMegabytes(dynamicIapBytes));
        Log.d("storageAnalyserResult", paramSet.toString());
        Analytics.trackEvent("ri_app_storage_info", paramSet,false);
    }

    /**
     * Fetches the backend response once per init, from testJson.json when useTestJson is set and
     * otherwise by POST to AppInitConfig.backendUrl. A failed request falls back to the cached
     * response saved under the same version name, and then to the bundled
     * defaultServerFeedback.json. Analytics events record success or failure, connectivity and the
     * request time.
     */
    public static void fetchServerFeedback() {
        InitTracker.onModuleStart("getServerFeedback");
        // Cleared first, so a failed fetch leaves serverFeedback null instead of an earlier
        // response.
        serverFeedback = null;
        if (useTestJson) {
            String jsonText = Utility2.readTextFile(true, "testJson.json");
            try {
                serverFeedback = new JSONObject(jsonText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("ExtensionManager", "Getting String Response From Server ");
            // The stored referrer, or "NA" if there is none, is loaded before the tracking
            // parameters are built.
            setCampaignReferrer(PrefsStore.getString("campaignReferrer", "NA"));
            String trackingParams = Utility2.encodeParams(Utility2.buildTrackingParams(true));
            long startTimeStamp = System.currentTimeMillis();

            InitTracker.onModuleStart("QuaviRenManager_wait");
            // Busy-waits in 16 ms steps, with no timeout, for QuaviRenManager to initialise,
            // unless PlatformService2 is enabled. This runs on the init_2 thread.
            if (!PlatformService2.isEnabled())
                while (!QuaviRenManager.isInitialized()) {
                    Utility2.sleepMillis(16);
                }
            // When QuaviRenManager has not started and its bundle list is non-empty, the request
            // gets bundleName plus initialize=true.
            if (!QuaviRenManager.isStarted()) {
                Logger.log("Wait Time>>" + (System.currentTimeMillis() - startTimeStamp));
                QuaviRenManager.BundleList bundleInfo = QuaviRenManager.buildBundleList();
                if (bundleInfo.joined != null && !bundleInfo.joined.isEmpty()) {
                    trackingParams += "&bundleName=" + bundleInfo.joined;
                    trackingParams += "&initialize=true";
                }
                InitTracker.onModuleComplete("QuaviRenManager_wait", InitTracker.status.success);
            } else {
                InitTracker.onModuleComplete("QuaviRenManager_wait", InitTracker.status.disabled);
            }

            long requestTimeStamp = System.currentTimeMillis();
            // Tag 99 identifies this request; on failure its reason is read back from
            // Utility2.getTrackingParams under the same key.
            String responseText = Utility2.postAndTrack(AppInitConfig.backendUrl, trackingParams, "POST", 99);
            long responseTimeStamp = System.currentTimeMillis();
            if (responseText == null) {
                Logger.log("Failed to get ad orders from server");
                try {
                    //tracking server response failed
                    KeyValueMap eventParam = new KeyValueMap();
                    KeyValueMap params = Utility2.getTrackingParams();
                    if (params != null && params.containsKey(99))
                        eventParam.put("reason", params.getValue(99));

                    eventParam.put("isInternetConnected", Utility2.isNetworkConnected());
                    if (installTimestamp != null)
                        eventParam.put("install_timestamp", installTimestamp);
                    Analytics.trackEvent("ri_serverFeedbackFailed", eventParam,false);
                    if (AppInitConfig.instance().enableBackendManagerWorker) {
                        ServerResponseFetchWorkerTask.scheduleWorker(((Context) activity), Utility2.encodeParams(Utility2.buildTrackingParams(false)));
                    }
                } catch (Exception ignore) {/* ignored */}
            } else {
                KeyValueMap eventParam = new KeyValueMap();
                eventParam.put("isInternetConnected", Utility2.isNetworkConnected());
                // Request duration in seconds as a float; for example, 1250 ms gives 1.25.
                eventParam.put("timeInSec", (responseTimeStamp - requestTimeStamp) / 1000f);
                if (Utility2.isNetworkConnected())
                    eventParam.put("isWiFi", (Utility2.isWifiConnected()));
                if (installTimestamp != null)
                    eventParam.put("install_timestamp", installTimestamp);

                Analytics.trackEvent("ri_serverFeedbackReceived", eventParam,false);
            }

            // cachedJson holds the parsed live response with response_timestamp added, so that
            // same object becomes serverFeedback and the text is not parsed twice.
            JSONObject cachedJson = null;
            if (AppInitConfig.instance().isCachedServerResponseEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                // A cached response from another version name is deleted instead of being used.
                if (responseText == null) {
                    String LastVersion = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "");
                    String buildName = Utility2.getVersionName();
                    if (LastVersion.equals(buildName)) {
                        isCachedResponse = true;
                        System.out.println("ResponseCache>> Server response will read from cache");
                        responseText = Utility2.getPrefString("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    } else {
                        isCachedResponse = false;
                        System.out.println("ResponseCache>> Version does not match for cached Server Response");
                        Utility2.removePrefKey("com.taltavik.non_cloud_prefs", "ServerResponse");
                    }
                } else {
                    isCachedResponse = false;
                    System.out.println("ResponseCache>> Server response will save in cache");
                    try {
                        cachedJson = new JSONObject(responseText);
                        cachedJson.put("response_timestamp", System.currentTimeMillis());
                        cacheServerResponse(cachedJson.toString());
                    } catch (JSONException e) {
                        // A live response that is not valid JSON is not cached. The parse below
                        // fails as well, and isServerFeedbackReady is still set.
                        cachedJson = null;
                        e.printStackTrace();
                    }
                }
            }

            try {
                if (responseText == null) {
                    // Last fallback: the bundled default response, read through libGDX internal
                    // files.
                    FileHandle file = Gdx.files.internal("defaultServerFeedback.json");
                    if (file.exists()) {
                        responseText = file.readString();
                    }
                }
                if (responseText != null) {
                    if (cachedJson != null) {
                        serverFeedback = cachedJson;
                    } else {
                        serverFeedback = new JSONObject(responseText);
                    }
                    Log.d("ExtensionManager", "Successful String response from server ");
                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.success);
                    // ri_serverFeedbackReceivedFromWorker is sent only for a cached response that
                    // carries isFetchedByWorker.
                    if (isCachedResponse && serverFeedback.has("isFetchedByWorker")) {
                        KeyValueMap eventParam = new KeyValueMap();
                        eventParam.put("isInternetConnected", Utility2.isNetworkConnected());
                        eventParam.put("isWiFi", Utility2.isWifiConnected());
                        eventParam.put("response_timestamp", serverFeedback.getString("response_timestamp"));
                        Analytics.trackEvent("ri_serverFeedbackReceivedFromWorker", eventParam,false);
                    }
                    // A true isTestDevice switches the platform to test mode; a false value leaves
                    // an earlier true in place.
                    if (serverFeedback.has("isTestDevice")) {
                        if (serverFeedback.getBoolean("isTestDevice")) {
                            isTestDevice = true;
                            GameController.platform.setTestMode(isTestDevice);
                            CloudSyncIdMenu.getInstance();
                        }
                    }
                } else {
                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.failed);
                }
                Utility2.getInstalledApps();
            } catch (Exception e) {
                Logger.log("getServerFeedback Server Response exception");
                e.printStackTrace();
            }
            // Set even when every source failed, so waiters in refetchServerFeedback are released
            // with serverFeedback null.
            isServerFeedbackReady = true;
        }
    }

    /**
     * Blocking POST; it runs on the thread started in initSdk.
     */
    public static void fetchGdprPermission() {
        GdprPermission.response = Utility2.postToServer(AppInitConfig.gdprPermissionUrl, Utility2.encodeParams(Utility2.buildTrackingParams(true)), "POST");
    }

    /**
     * Stores the response together with the current version name, and readers accept it only while
     * the version name still matches.
     */
    public static void cacheServerResponse(String response) {
        if (AppInitConfig.instance().isCachedServerResponseEnabled()) {
            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "ServerResponse", response);
            Utility2.putPrefString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility2.getVersionName());
        }
    }

    /**
     * Because the method is synchronized, concurrent refetches run one at a time. It waits in 100
     * ms steps until the first fetch and AdManager init are done, reports that wait as waitTime,
     * and then posts a refetch request. A null or unparsable response returns false; otherwise the
     * response updates the waterfall, notifications, remote config and dynamic config, and the
     * method returns true.
     */
    public static synchronized boolean refetchServerFeedback(String refetchCase) {
        long waitTime = 0;
        long requestTimeStamp;
        String responseText;
        long responseTimeStamp;
        try {
            while (!AdManager.isInitDone || !isServerFeedbackReady) {
                waitTime += 100;
                PlatformService2.sleepThread(100);
            }
            requestTimeStamp = System.currentTimeMillis();
            responseText = fetchRefetchResponse(refetchCase);
            responseTimeStamp = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            JSONObject response = new JSONObject(responseText);
            response.put("response_timestamp", System.currentTimeMillis());
            boolean isChanged;
            AdManager.loadWaterfallFromJson(response);
            try {
                // When NotificationHelper reports a change, the promo spots are cleared and
                // rebuilt, and isChanged tells collectSpotsToRetry which ad spots to drop.
                if (NotificationHelper.receiveNotification(response)) {
                    PromoAnimationManager.spots = null;
                    PromoAnimationManager.currentSpot = null;
                    PromoAnimationManager.initialize();
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isChanged = false;
            }
            ObjectList adsToDrop = AdManager.collectSpotsToRetry(isChanged);
            // A successful refetch cancels the scheduled background fetch worker.
            ServerResponseFetchWorkerTask.cancelWorker(((Context) activity));
            //tracking refetch response feedback
            try {
                KeyValueMap eventParam = new KeyValueMap();
                eventParam.put("isInternetConnected", Utility2.isNetworkConnected());
                eventParam.put("timeInSec", (responseTimeStamp - requestTimeStamp) / 1000f);
                eventParam.put("adsToDrop", joinList(adsToDrop));
                eventParam.put("waitTime", waitTime);
                eventParam.put("requestSource", refetchCase);
                if (Utility2.isNetworkConnected())
                    eventParam.put("isWiFi", Utility2.isWifiConnected());
                if (installTimestamp != null)
                    eventParam.put("install_timestamp", installTimestamp);

                Analytics.trackEvent("ri_serverFeedbackRefetch", eventParam,false);
                if (heartbeatThread != null) {
                    heartbeatThread.onServerResponse();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Spots are removed only after the refetch event has logged their joined names.
            for (int i = 0; i < adsToDrop.size(); i++)
                AdManager.removeSpot((String) adsToDrop.get(i));
            if (AppInitConfig.instance().isCachedServerResponseEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                cacheServerResponse(response.toString());
            }
            try {
                RemoteConfigManager.handleConfig(response, RemoteConfigManager.RemoteConfigState.refetched);
            } catch (Exception e) {
                Logger.log("Error in remote config re-fetching");
                e.printStackTrace();
            }
            try {
                // Dynamic config is applied only while it is unset and skipDynamicConfig is off;
                // the flag is reset either way.
                if (!skipDynamicConfig && DynamicConfigManager.iapParams == null) {
                    try {
                        DynamicConfigManager.process(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                skipDynamicConfig = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response.has("isTestDevice")) {
                if (response.getBoolean("isTestDevice")) {
                    isTestDevice = true;
                    GameController.platform.setTestMode(isTestDevice);
                    CloudSyncIdMenu.getInstance();
                }
            }
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Joins with commas and no trailing separator: a, b, c gives "a,b,c", and an empty list gives
     * "".
     */
    public static String joinList(ObjectList list) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            result.append((String) list.get(i));
            if (i < list.size() - 1) result.append(",");
        }
        return result.toString();
    }

    /**
     * Adds isRequestForRefetch and requestSource to the usual tracking parameters and posts with
     * tag 101. A null response logs ri_serverFeedbackRefetchFailed with the reason stored under
     * 101 and returns null, and any exception also returns null.
     */
    public static String fetchRefetchResponse(String requestedBy) {
        try {
            KeyValueMap params = Utility2.buildTrackingParams(true);
            params.put("isRequestForRefetch", "true");
            params.put("requestSource", requestedBy);
            String trackingParams = Utility2.encodeParams(params);
            String response = Utility2.postAndTrack(AppInitConfig.backendUrl, trackingParams, "POST", 101);
            if (response == null) {
                try {
                    KeyValueMap eventParam = new KeyValueMap();
                    KeyValueMap p = Utility2.getTrackingParams();
                    if (p != null && p.containsKey(101))
                        eventParam.put("reason", p.getValue(101));
                    eventParam.put("isInternetConnected", Utility2.isNetworkConnected());
                    eventParam.put("requestSource", requestedBy);
                    if (installTimestamp != null)
                        eventParam.put("install_timestamp", installTimestamp);
                    Analytics.trackEvent("ri_serverFeedbackRefetchFailed", eventParam,false);
                } catch (Exception ignore) {/* ignored */}
                return null;
            } else return response;
        } catch (Exception ignore) {/* ignored */}
        return null;
    }

    /**
     * As in the other fan-outs, a listener that throws stops delivery to the listeners after it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        Locale.setDefault(Locale.ENGLISH);
        int i = 0;
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (; i < listeners.size(); ++i) {
                AdListener l = (AdListener) listeners.get(i);
                l.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Recursively sums file lengths under dir. Directory totals for shared_prefs, app_dynamiciap
     * and files go to the static counters, and asset bundle directories and matching file names go
     * into storageSizes, so the caller has to reset both first. A folder with a 1000-byte file and
     * a subfolder holding 500 bytes returns 1500.
     */
    public static long computeDirectorySize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            String fName = file.getPath();
            if (file.isDirectory()) {
                long subSize = computeDirectorySize(file);
                size += subSize;
                if (fName.endsWith("/shared_prefs")) sharedPrefsBytes = subSize;
                if (fName.endsWith("/app_dynamiciap")) dynamicIapBytes = subSize;
                if (fName.endsWith("/files")) filesBytes = subSize;
                if (fName.endsWith("/assets_bundles") || fName.endsWith("/assets_bundles_extracted")) {
                    storageSizes.put(file.getName(), subSize);
                }
            } else {
                size += file.length();
                String fileName = file.getName();
                if (fileName.contains("com.taltavik")) {
                    storageSizes.put(fileName, file.length());
                } else if (fileName.contains("_remote_config_")) {
                    storageSizes.put(fileName, file.length());
                } else if (fileName.contains("_ri_remote_config_")) {
                    storageSizes.put(fileName, file.length());
                } else if (fileName.contains("analyticsReport_cached")) {
                    storageSizes.put(fileName, file.length());
                }
            }
        }
        if (dir.isDirectory() && Logger.enabled)
            Log.d("storageAnalyser", dir.getAbsolutePath() + " uses " + size + " bytes");
        return size;
    }

    /**
     * Converts bytes to MiB with three decimals, so 1572864 gives "1.500"; values that round to
     * "0.000" are returned as "0".
     */
    public static String formatMegabytes(long bytes) {
        String formattedText = new DecimalFormat("#0.000").format(bytes / (1024F * 1024F));
        if (formattedText.equals("0.000")) formattedText = "0";
        return formattedText;
    }

    public static void setInstallerPackage(String installerPackage) {
        GameContext.installerPackage = installerPackage;
    }

    /**
     * On a new thread, logs the launch intent as ri_deeplinking_data: the first query parameter
     * and its value, the action, the extras that JSONObject accepts, and the categories joined
     * without separators. Nothing is sent when the intent is null.
     */
    public static void handleDeepLink() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent launchIntent = ((Activity) activity).getIntent();
                    KeyValueMap params = new KeyValueMap();
                    if (launchIntent == null) {
                        return;
                    }
                    Uri uri = launchIntent.getData();
                    if (uri != null) {
                        Set<String> data = uri.getQueryParameterNames();
                        if (data != null) {
                            try {
                                JSONObject query = new JSONObject();
                                // Only the first name returned by the iterator is recorded.
                                if (data.iterator().hasNext()) {
                                    String key = data.iterator().next();
                                    String val = uri.getQueryParameter(key);
                                    query.put(key, val == null ? "null" : val);
                                }
                                params.put("data", query.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String action = launchIntent.getAction();
                    if (action != null) {
                        params.put("action", action);
                    }
                    BaseBundle extra = launchIntent.getExtras();
                    if (extra != null) {
                        JSONObject extras = new JSONObject();
                        for (Iterator<String> i = extra.keySet().iterator(); i.hasNext(); ) {
                            String key = i.next();
                            Object obj = extra.get(key);
                            try {
                                extras.put(key, obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (extras.length() >= 1) {
                            params.put("extras", extras);
                        }
                    }
                    Set<String> categories = launchIntent.getCategories();
                    String cats = "";
                    if (categories != null) {
                        for (Iterator<String> i = categories.iterator(); i.hasNext(); ) {
                            cats += "" + i.next();
                        }
                        params.put("categories", cats);
                    }
                    Analytics.trackEvent("ri_deeplinking_data", params,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    public static String getAppSource() {
        return regionCode;
    }
}
