/*
 * Keeps one process-wide ad cache keyed by spot name, fills it by walking configured waterfalls of
 * ad networks, and shows cached ads subject to interval rules. Downloads start in
 * scheduleDownload. From there they pass through downloadAdInThread or downloadOneAdAtATime, then
 * downloadAd, downloadFromWaterfall, downloadWithTimeout and finally cacheAd, which asks one
 * network for one ad. Each adCache value is a placeholder String while a download runs and a
 * TimedSession once an ad is ready. showAd, showAdOnMainThread and showAdImmediately consume that
 * entry, and onAdClosed or onAdSkipped reset the show state. All state lives in static fields, so
 * resetState and createExecutors must run before init or any download.
 */
package com.taltavik.riextensions.admanager;

import app.util.Logger;
import app.common.PrefsStore;
import app.util.Utility2;

import adevents.AdEventListener;
import app.ads.CachedCounter;
import ads.NetworkCheckCallback;
import app.ads.SessionHolder;
import app.ads.TimedSession;

import app.analytics2.Analytics;
import app.config.AppInitConfig;
import recorder.RecorderController;

import app.common.ObjectList;
import app.common.KeyValueMap;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.tornelor.fast.intercept.RedirectTraffic;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so all spots, threads and callers share one set of caches, counters
 * and executors.
 */
public abstract class AdManager {

    /**
     * reportAdClick compares its event name against rewardedClickEvent to choose the ad_type it
     * reports, so these two values must stay distinct.
     */
    public static String interstitialClickEvent = "ri_interstitial_clicked";
    public static String rewardedClickEvent = "ri_rewarded_clicked";
    /**
     * Spot name to either a placeholder String while a download is running or a TimedSession when
     * an ad is ready. A missing key means neither.
     */
    public static KeyValueMap adCache;
    /**
     * Non-video spot name to its ordered CachedCounter array. It is filled by
     * loadWaterfallFromJson or loadHardcodedWaterfall and copied, never filtered in place, by
     * downloadAd.
     */
    public static KeyValueMap waterfallMap;
    /**
     * CachedCounter keyPrefix to the Class that instantiateAd creates reflectively. applyAdConfig
     * passes this map to registerAdProviders.
     */
    public static KeyValueMap adClasses;
    public static AdEventListener adListener;
    /**
     * Runs impression analytics off the main thread in showAdImmediately.
     */
    public static ExecutorService cacheExecutor;
    /**
     * Runs listener callbacks from runListenerCallback and the check in checkNetworkAndSpots.
     */
    public static ExecutorService callbackExecutor;
    /**
     * Single thread, so in one-at-a-time mode downloads from downloadOneAdAtATime run strictly in
     * sequence.
     */
    public static ExecutorService singleThreadExecutor;
    /**
     * Three threads that wait for init and then hand each spot over to singleThreadExecutor.
     */
    public static ExecutorService downloadExecutor;
    /**
     * Set to showing by showAdOnMainThread for non-banner spots. While it is showing, showAd
     * returns early and downloadWithTimeout may wait.
     */
    public static AdStates state;
    /**
     * Seconds after GameContext.initTimeMillis during which interstitial spots are skipped.
     */
    public static int firstAdIntervalSec = 15;
    /**
     * Restored from and persisted to the "noOfAdsShown" preference. onAdShown increments it.
     */
    public static int adsShownCount;
    public static boolean isPurchased;
    public static boolean adsDisabled;
    /**
     * Passed to registerAdProviders in applyAdConfig. setCacheCountEnabled also passes it to
     * setGdprConsent.
     */
    public static boolean cacheCountEnabled = true;
    /**
     * Millisecond timestamp of the last closed or skipped interstitial or video. isInInterval
     * measures from it.
     */
    public static long lastAdShownTime;
    public static AdType currentAdType;
    /**
     * Minimum gap, in seconds, between interstitials, as checked by isInInterval.
     */
    public static int adIntervalSec = 60;

    /**
     * Download threads poll this flag every second and do nothing until it is true.
     */
    public static boolean isInitDone;
    public static boolean isATStarted;
    /**
     * Video waterfall shared by every spot whose name starts with "video".
     */
    public static CachedCounter[] videoAds = null;
    /**
     * Holds the "name" value of every waterfall and video entry loaded from JSON.
     * initUnityIfNeeded checks it.
     */
    public static HashSet spotNames;

    public static boolean networkCallbackEnabled;
    /**
     * Spots whose request failed while offline. The network callback reschedules them when a
     * connection appears. init creates it with capacity 4.
     */
    public static Queue retryQueue;
    public static ConnectivityManager connectivityManager;
    public static NetworkRequest networkRequest;
    public static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * When true, both showAd and scheduleDownload return immediately.
     */
    public static boolean isLocked;
    /**
     * When true, downloadWithTimeout holds each request back until no ad is showing.
     */
    public static boolean waitForShowing;
    /**
     * Spots that removeSpot could not drop because they were not yet cached. downloadAd discards
     * the next result for such a spot and fetches again.
     */
    public static ObjectList pendingSpots;
    /**
     * Per-network cap from loadMaxShowCounts. While it is null, downloadAd skips all filtering.
     */
    public static HashMap maxShowCounts;
    /**
     * Per-network count that cacheAd increments on every request. downloadAd compares it with
     * maxShowCounts.
     */
    public static HashMap adShownCounts;

    /**
     * Queues a spot on downloadExecutor. Once init is done, the real download is passed to the
     * single-thread executor, so fetches never overlap.
     */
    public static void downloadOneAdAtATime(final String spot) {
        log("downloadOneAdAtATime " + spot);
        downloadExecutor.submit(new Runnable() {
            public void run() {
                logMessage("downloadAdExecutorService start " + spot);

                if (!isInitDone) {
                    Logger.debug("Admanager:" + spot + ": (waiting for init to finish)");
                }

                // Waits until init has finished and GameContext.isPaused is true, polling once per
                // second.
                while (!isInitDone || !GameContext.isPaused) {
                    Utility2.sleepMillis(1000);
                }

                // Checked only after the wait, because another thread may have cached or started
                // this spot in the meantime.
                if (AdManager.isCachedAd(spot)) return;

                if (AdManager.isDownloading(spot)) return;

                // A video spot waits until neither "video1" nor "video2" is cached or downloading.
                // This keeps at most one video download going through this path.
                if (spot.startsWith("video")) {
                    while (AdManager.isDownloading("video1") ||
                            AdManager.isCachedAd("video1") ||
                            AdManager.isDownloading("video2") ||
                            AdManager.isCachedAd("video2")) {
                        Utility2.sleepMillis(1000);
                    }
                }

                try {
                    // The empty-string placeholder makes isDownloading true for this spot, so
                    // concurrent schedulers skip it before the task even starts.
                    AdManager.getAdCache().put(spot, "");

                    // Every download submitted here runs on the same single thread, so a slow
                    // waterfall delays all later spots.
                    getSingleThreadExecutor().submit(new Runnable() {
                        public void run() {
                            logMessage("downloadAdSingleThreadExecutorService start " + spot);
                            downloadAdTask(spot);
                            logMessage("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });
                } catch (Exception e) {
                    // If submitting fails, for example on a shut-down executor, the placeholder is
                    // removed so later attempts are not blocked forever.
                    if (AdManager.getAdCache().get(spot) != null)
                        AdManager.getAdCache().remove(spot);

                    Logger.error("AdManager->downloadAd:" + spot, e);
                    Utility2.logThrowable("AdManager->downloadAd" + spot, e);
                }

                logMessage("downloadAdExecutorService end " + spot);
            }
        });
    }

    /**
     * Re-enabling has no effect after disableForPurchaser. Otherwise it clears the flag in memory
     * and in the stored preference that loadHardcodedWaterfall reads.
     */
    public static void enableInterstitials() {
        if (isPurchased) {
            return;
        }
        Logger.debug(" Interstitial Ads enabled ");
        PrefsStore.putString("DisableAdsRIExtension", "false");
        adsDisabled = false;
    }

    public static long getAdInterval() {
        return adIntervalSec;
    }

    /**
     * Returns every adCache key except those holding a session whose unit id still appears in that
     * spot's configured waterfall. Placeholder entries are always included because they are not
     * TimedSession values.
     */
    public static ObjectList collectSpotsToRetry(boolean exemptVideos) {
        // Iterates over a copy so that downloads changing adCache concurrently do not disturb the
        // loop.
        KeyValueMap spotsCopy = new KeyValueMap();
        spotsCopy.putAll(adCache);
        ObjectList spots = new ObjectList();

        Object[] values = spotsCopy.keys();

        for (int x = 0; x < values.length; x++) {
            try {
                Object value = spotsCopy.get(values[x]);

                if (value instanceof TimedSession) {
                    TimedSession ad = (TimedSession) value;

                    // A cached ad whose unit id is still configured needs no retry.
                    // isAlreadyCached decides this, using exemptVideos for serverside entries.
                    if (isAlreadyCached((String) values[x], ad.kind, exemptVideos)) continue;
                }
                // On an exception for a key, such as a non-String key, the stack trace is printed
                // and the loop moves on to the next key.
                if (!spots.contains((String) values[x])) spots.add((String) values[x]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return spots;
    }

    /**
     * Parses the server waterfall config. "ads" entries give each spot an ordered list of
     * networks, and "videoAds" gives the shared video list. Each entry requires "name" and
     * "timeout" and may carry "maxCacheCount", "adUnitId" and "resetCacheCountOnExit".
     */
    public static void loadWaterfallFromJson(JSONObject json) throws JSONException {
        if (json != null) {
            pendingSpots = new ObjectList();
            spotNames = new HashSet();
        }
        Logger.debug(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager", "Getting WaterFall from server");

        // carried over from one entry to the next when an entry does not set them
        int maxCachedCount = 999;
        // Like maxCachedCount, this is not reset per spot and is shared by the "videoAds" loop. If
        // the first entry sets maxCacheCount "3" and the next omits it, the next also gets 3.
        // Before any entry sets it, the value is 999.
        String adUnitId = null;

        if (json.has("ads")) {
            // Old waterfalls are cleared only when the JSON carries "ads". Without it, previously
            // loaded waterfalls, such as the hard-coded ones, remain in use.
            waterfallMap.clear();

            JSONArray ads = json.getJSONArray("ads");
            for (int x = 0; x < ads.length(); x++) {
                JSONObject obj = ads.getJSONObject(x);
                String spot = obj.getString("spot");

                JSONArray waterfall = obj.getJSONArray("order");
                int len = waterfall.length();

                CachedCounter[] cachedCounters = new CachedCounter[len];

                for (int y = 0; y < len; y++) {
                    String adName = waterfall.getJSONObject(y).getString("name");

                    // timeout is read as a string and parsed. A non-numeric value throws
                    // NumberFormatException, which aborts the whole parse and reaches init's inner
                    // catch.
                    int timeout = Integer.parseInt(waterfall.getJSONObject(y)
                                                            .getString("timeout"));

                    if (waterfall.getJSONObject(y).has("maxCacheCount")) {
                        maxCachedCount = Integer.parseInt(waterfall.getJSONObject(y)
                                                                   .getString("maxCacheCount"));
                    }

                    if (waterfall.getJSONObject(y).has("adUnitId")) {
                        adUnitId = waterfall.getJSONObject(y).getString("adUnitId");
                    }

                    // Unlike the counters above, this flag defaults to true again for every entry
                    // that omits it.
                    boolean resetCacheCountOnExit = true;
                    if (waterfall.getJSONObject(y).has("resetCacheCountOnExit")) {
                        resetCacheCountOnExit = Boolean
                                .parseBoolean(waterfall.getJSONObject(y).getString("resetCacheCountOnExit"));
                    }

                    // Waterfall counters are bound through forKey to their own spot, while video
                    // counters below are all bound with the same empty key.
                    cachedCounters[y] = new CachedCounter(adName, timeout, maxCachedCount, adUnitId)
                            .forKey(spot, resetCacheCountOnExit);
                    spotNames.add(adName);
                }


                // One array per spot; a later "ads" item with the same spot replaces the earlier
                // one.
                waterfallMap.put(spot, cachedCounters);
            }
        }

        if (json.has("videoAds")) {
            JSONArray ads = json.getJSONArray("videoAds");
            // The video list is replaced as a whole, and only when "videoAds" is present.
            videoAds = new CachedCounter[ads.length()];


            for (int spot = 0; spot < ads.length(); spot++) {
                String adName = ads.getJSONObject(spot).getString("name");
                int timeout = Integer.parseInt(ads.getJSONObject(spot).getString("timeout"));

                if (ads.getJSONObject(spot).has("maxCacheCount")) {
                    maxCachedCount = Integer.parseInt(ads.getJSONObject(spot)
                                                         .getString("maxCacheCount"));
                }

                if (ads.getJSONObject(spot).has("adUnitId")) {
                    adUnitId = ads.getJSONObject(spot).getString("adUnitId");
                }

                boolean resetCacheCountOnExit = true;
                if (ads.getJSONObject(spot).has("resetCacheCountOnExit")) {
                    resetCacheCountOnExit = Boolean
                            .parseBoolean(ads.getJSONObject(spot).getString("resetCacheCountOnExit"));
                }

                spotNames.add(adName);
                videoAds[spot] = new CachedCounter(adName, timeout, maxCachedCount, adUnitId)
                        .forKey("", resetCacheCountOnExit);
            }
        }

    }

    /**
     * Initialises in a fixed order: restore the shown counter, prepare retry handling, start the
     * ad SDK, register provider classes, and only then load waterfalls. Provider registration must
     * precede any download because instantiateAd looks classes up in adClasses.
     */
    public static void init() {
        try {
            // A stored value that is not a number throws here, which skips the rest of init and
            // leaves isInitDone false.
            adsShownCount = Integer
                    .parseInt(PrefsStore.getString("noOfAdsShown", "0"));
            // Capacity 4, so at most four offline spots are held for retry at once.
            retryQueue = new LinkedBlockingQueue(4);
            // The network callback is registered only when the config asks for retrying failed ads
            // while offline. cacheAd uses the same flag before queueing.
            networkCallbackEnabled = AppInitConfig.instance().isRetryFailedAdsOnNoInternet();

            if (networkCallbackEnabled) {
                registerNetworkCallback();
            }

            EventLogger.log("RI_AdManagerInit");
            state = AdStates.notshowing;

            initAdSdk();


            // Fills adClasses through registerAdProviders.
            applyAdConfig();

            // A failing waterfall parse still sets isInitDone, so download threads waiting on it
            // do not poll forever. They then work with whatever waterfalls already exist.
            try {
                loadWaterfallFromJson(GameContext.serverFeedback);
                initUnityIfNeeded();

                isInitDone = true;
            } catch (Exception e) {
                isInitDone = true;
                Logger.error("AdManager->init->thread", e);
                Utility2.logThrowable("AdManager->init->thread", e);
            }
        } catch (Exception e) {
            Logger.error("AdManager->init", e);
            Utility2.logThrowable("AdManager->init", e);
        }

        EventLogger.log("RI_AdManagerInitCompleted");
    }

    public static void initAdSdk() {
        GameContext.cacheManager.initialize();
    }

    /**
     * Shuts down any previous pools first, so repeated calls replace the executors rather than
     * leaving old threads running. Tasks still running in old pools are interrupted.
     */
    public static void createExecutors() {
        shutdownExecutors();

        cacheExecutor = Executors.newFixedThreadPool(3);
        callbackExecutor = Executors.newFixedThreadPool(2);
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * Installs a fixed default config: reads the stored disable flag, then one entry per
     * interstitial spot and one video entry. Unit ids come from GameContext.initDictionary.
     */
    public static void loadHardcodedWaterfall() {
        adsDisabled = Boolean
                .parseBoolean(PrefsStore.getString("DisableAdsRIExtension", "false"));
        if (adsDisabled) {
            Logger.debug("InterstitialAds disabled");
        } else
            Logger.debug("InterstitialAds enabled");

        Logger.debug(">>> Getting HardCoded waterFall");

        // Each of these arrays replaces only its own spot key, so other spots already in
        // waterfallMap remain.
        waterfallMap.put("start",
                new CachedCounter[]{new CachedCounter("admob", 120, 1, (String) GameContext.initDictionary.get("admob_start"))});
        waterfallMap.put("middle",
                new CachedCounter[]{new CachedCounter("admob", 120, 1, (String) GameContext.initDictionary.get("admob_middle"))});
        // The "end" spot uses the serverside entry with unit id "NA". isAlreadyCached and cacheAd
        // treat that prefix and that id specially.
        waterfallMap.put("end",
                new CachedCounter[]{new CachedCounter("serverside", 300, 999, "NA")});
        videoAds = new CachedCounter[]{
                new CachedCounter("admobVideo", 120, 1, (String) GameContext.initDictionary.get("admobVideo_unitID"))
        };
    }

    /**
     * Replaces every map with an empty one and clears the init and purchase flags. It must run
     * before init because loadWaterfallFromJson calls clear on waterfallMap.
     */
    public static void resetState() {
        isInitDone = false;
        isPurchased = false;

        pendingSpots = new ObjectList();
        spotNames = new HashSet();
        waterfallMap = new KeyValueMap();
        adCache = new KeyValueMap();
        adClasses = new KeyValueMap();
    }

    /**
     * Starts the optional SDKs only when caching is enabled and a loaded entry used one of the two
     * names checked. It reads spotNames, so it must follow loadWaterfallFromJson, as it does in
     * init.
     */
    public static void initUnityIfNeeded() {
        if (!AppInitConfig.instance()
                          .isCachingEnabled()) return;

        if (spotNames != null && (spotNames.contains("unity") || spotNames.contains("unityVideo"))) {
            GameContext.cacheManager.initOptionalSdks();
        }
    }

    /**
     * A cached spot is dropped and refetched at once. A spot that is downloading or absent is
     * remembered in pendingSpots, and downloadAd discards and refetches it when its download ends.
     */
    public static void removeSpot(final String spot) {
        if (isCachedAd(spot)) {
            System.out.println(" removing spot: " + spot);
            removeCachedAd(spot);
            scheduleDownload(spot);
        } else {
            pendingSpots.add(spot);
        }

    }

    public static boolean isInInterval(long currentTime) {
        // Integer division truncates. With lastAdShownTime 100000 and currentTime 159999, this
        // gives 59, which is below the default 60, so the call is still in the interval.
        long intervalSeconds = (currentTime - lastAdShownTime) / 1000L;

        return intervalSeconds < getAdInterval();
    }

    /**
     * Reports whether unitId is still one of the configured unit ids for this spot. Any exception,
     * such as a spot with no waterfall or a null videoAds, yields false.
     */
    public static boolean isAlreadyCached(String spot, String unitId, boolean exemptVideos) {
        try {
            // The case-insensitive "video" test selects the shared video list instead of a
            // per-spot waterfall.
            if (spot.toLowerCase()
                    .contains("video")) {
                for (int x = 0; x < videoAds.length; x++) {
                    if (videoAds[x].keySuffix.equals(unitId)) return true;
                }

                return false;
            }

            CachedCounter[] waterfall = (CachedCounter[]) waterfallMap.get(spot);
            for (int x = 0; x < waterfall.length; x++) {
                // Reaching a serverside entry ends the search. With entries [A(id1), serverside]
                // and unitId id9, the result is true unless exemptVideos is set.
                if (waterfall[x].keyPrefix.equals("serverside")) {
                    return !exemptVideos;
                }
                // Entries with unit id "NA" never match, so they are skipped.
                if (waterfall[x].keySuffix.equals("NA")) continue;

                if (waterfall[x].keySuffix.equals(unitId)) return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * True only for a ready TimedSession, never for the placeholder String.
     */
    public static boolean isCachedAd(String spot) {
        boolean result = false;
        if (adCache.get(spot) != null && (adCache.get(spot) instanceof TimedSession)) {
            result = true;
        }
        return result;
    }


    /**
     * True only while the placeholder String set by the download schedulers is stored.
     */
    public static boolean isDownloading(String spot) {
        boolean result = false;
        if (adCache.get(spot) != null && (adCache.get(spot) instanceof String)) {
            result = true;
        }
        return result;
    }

    /**
     * Looks up the stored value under the preference key named by "gameMusicKey". It returns true
     * when that value is anything other than "true", with "true" used when nothing is stored. A
     * missing key or any exception gives false.
     */
    public static boolean isMusicMuted() {
        try {
            if (GameContext.initDictionary.containsKey("gameMusicKey")) {
                String gameMusicKey = GameContext.initDictionary
                        .get("gameMusicKey")
                        .toString();
                String result = Utility2.getAppPrefs(true).getString(gameMusicKey, "true");
                return !Boolean.parseBoolean(result);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * With initTimeMillis 0 and currentTime 10000, this gives 10 seconds, which is below the
     * default 15, so the spot is still in the first interval.
     */
    public static boolean isWithinFirstInterval(long currentTime) {
        long intervalSeconds = (currentTime - GameContext.initTimeMillis) / 1000L;

        return intervalSeconds < firstAdIntervalSec;
    }

    public static boolean isAdsDisabled() {
        return adsDisabled;
    }

    public static void emptyHook() {
    }

    public static void loadEmptyWebView() {
        // Runs on the main thread. The window ignores touches while a WebView is built and loaded,
        // and the load time in milliseconds becomes part of the logged event name.
        Utility2.logAndRunOnMainThread("RI_AdManager_loadEmptyWebView", new Runnable() {
            public void run() {
                ((Activity) GameContext.activity).getWindow()
                                                 .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Touches are enabled again afterwards even if creating the WebView throws,
                // because that exception is caught inside.
                long init = System.currentTimeMillis();

                        /* Create a WebView and load an empty page,
                           timing how long it takes */
                try {
                    WebView webView = new WebView((Context) GameContext.activity);
                    webView.loadUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long diff = (System.currentTimeMillis() - init);
                Log.d("WebView", "WebView init diff: " + diff);
                EventLogger.log("WebViewLoadingTime_" + diff + "ms");

                ((Activity) GameContext.activity).getWindow()
                                                 .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Logs a click event with network, spot and unit id. ad_type is rewarded_video only when the
     * event equals rewardedClickEvent, and responseId is added only when it is present.
     */
    public static void reportAdClick(String adClickEvent, String networkName, String spot, String unitId,
                                     String responseId) {
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("NetworkName", networkName);
        eventParams.put("spot", spot);
        eventParams.put("adUnitId", unitId);
        // A null adClickEvent throws here. The exception is swallowed, and the event is sent
        // without ad_type.
        try {
            if (adClickEvent.equals(rewardedClickEvent)) {
                eventParams.put("ad_type", "rewarded_video");
            } else {
                eventParams.put("ad_type", "interstitial");
            }
        } catch (Exception e) {

        }

        if (responseId != null) {
            eventParams.put("responseId", responseId);
        }

        Analytics.logEvent(adClickEvent, eventParams, false);
    }

    /**
     * Sent before every request attempt, together with the current connectivity flags, so it can
     * be paired with the filled or failed events that follow.
     */
    public static void reportAdRequest(String NetworkName, String spot, String unitId) {
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("NetworkName", NetworkName);
        eventParams.put("spot", spot);
        eventParams.put("adUnitId", unitId);
        eventParams.put("isInternetConnected", Utility2.isNetworkConnected());
        eventParams.put("isWiFiConnected", Utility2.isWifiConnected());
        Analytics.logEvent("ri_ad_request", eventParams, false);
    }

    /**
     * Downloads one spot, storing the ad or clearing the placeholder and notifying the listener.
     * Before the waterfall runs, networks at their maxShowCounts cap are filtered out. The
     * waterfall is then tried twice: first honouring cache counters, then retrying entries skipped
     * for exhausted counters.
     */
    public static void downloadAd(String spot) {
        TimedSession ad;
        try {
            if (spot.startsWith("video")) {
                // The copied array shares the CachedCounter objects with videoAds, so counter
                // changes made during the download still persist. Only the filtering does not
                // affect the shared list.
                CachedCounter[] cachedCounters = new CachedCounter[videoAds.length];

                for (int x = 0; x < cachedCounters.length; x++) {
                    cachedCounters[x] = videoAds[x];

                }

                // Example with maxShowCounts {"a":2}: adShownCounts starts empty, so nothing
                // passes and all counts are reset to 0. The next two downloads pass because the
                // count is below 2, and cacheAd raises it on each request. After that "a" is
                // filtered out, and once nothing passes, the counts reset again.
                if (maxShowCounts != null) {
                    ObjectList configStore = new ObjectList();
                    for (int x = 0; x < cachedCounters.length; x++) {

                        // A network missing from either map is not kept, so whenever at least one
                        // other network passes, it is left out of this download.
                        if (adShownCounts.get(cachedCounters[x].keyPrefix) != null
                                && maxShowCounts.get(cachedCounters[x].keyPrefix) != null) {
                            if (!cachedCounters[x].saved && (int) adShownCounts
                                    .get(cachedCounters[x].keyPrefix) < (int) maxShowCounts
                                    .get(cachedCounters[x].keyPrefix)) {
                                configStore.add(cachedCounters[x]);
                            } else {
                                log("removing ad of : " + cachedCounters[x].keyPrefix);
                            }
                        }
                    }


                    // An empty filtered list means every network is capped or skipped. The counts
                    // are then reset and the unfiltered list is used.
                    if (configStore.size() >= 1) {
                        CachedCounter[] cachedCounters2 = new CachedCounter[configStore.size()];
                        for (int x = 0; x < cachedCounters2.length; x++) {
                            cachedCounters2[x] = (CachedCounter) configStore.get(x);
                        }
                        cachedCounters = cachedCounters2;
                    } else {
                        log("resetting values for noOfAdsShown");
                        for (int x = 0; x < cachedCounters.length; x++) {
                            adShownCounts.put(cachedCounters[x].keyPrefix, 0);
                        }
                    }
                }


                Logger.debug("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                ad = downloadFromWaterfall(spot, cachedCounters, true);
                Logger.debug("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if (ad == null) {
                    Logger.debug("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    ad = downloadFromWaterfall(spot, cachedCounters, false);
                    Logger.debug("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }
            } else {
                // Filtering works on a copy of the map, so the shortened array for this spot never
                // replaces the shared config.
                KeyValueMap copyWaterfullMap = new KeyValueMap();
                copyWaterfullMap.putAll(waterfallMap);

                if (maxShowCounts != null) {
                    // A spot with no waterfall gives null here. The loop then throws and ends in
                    // the outer catch, which clears the placeholder.
                    CachedCounter[] cachedCounters = (CachedCounter[]) copyWaterfullMap.get(spot);

                    ObjectList configStore = new ObjectList();
                    for (int x = 0; x < cachedCounters.length; x++) {
                        if (adShownCounts.get(cachedCounters[x].keyPrefix) != null
                                && maxShowCounts.get(cachedCounters[x].keyPrefix) != null) {
                            if (!cachedCounters[x].saved && (int) adShownCounts
                                    .get(cachedCounters[x].keyPrefix) < (int) maxShowCounts
                                    .get(cachedCounters[x].keyPrefix)) {
                                configStore.add(cachedCounters[x]);
                            } else {
                                log("removing ad of : " + cachedCounters[x].keyPrefix);
                            }
                        }
                    }

                    if (configStore.size() >= 1) {
                        CachedCounter[] cachedCounters2 = new CachedCounter[configStore.size()];
                        for (int x = 0; x < cachedCounters2.length; x++) {
                            cachedCounters2[x] = (CachedCounter) configStore.get(x);

                        }

                        copyWaterfullMap.put(spot, cachedCounters2);
                    } else {
                        log("resetting values for noOfAdsShown");
                        CachedCounter[] cachedCounters3 = (CachedCounter[]) copyWaterfullMap.get(spot);
                        for (int x = 0; x < cachedCounters3.length; x++) {
                            adShownCounts.put(cachedCounters3[x].keyPrefix, 0);
                        }
                    }
                }
                // The first pass respects cache counters. The second runs only if the first
                // returned nothing, and downloadFromWaterfall decides what it retries.
                Logger.debug("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                ad = downloadFromWaterfall(spot, (CachedCounter[]) copyWaterfullMap.get(spot), true);
                Logger.debug("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (ad == null) {
                    Logger.debug("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    ad = downloadFromWaterfall(spot, (CachedCounter[]) copyWaterfullMap.get(spot), false);
                    Logger.debug("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }

            // Replacing the placeholder with the session is what makes isCachedAd true and lets
            // showAd use the spot.
            if (ad != null) {
                adCache.put(spot, ad);
                if (adListener != null) adListener.onAdDownloadEvent(spot);
            } else {
                // Removing the placeholder on failure lets a later scheduleDownload try the spot
                // again.
                adCache.remove(spot);
                if (adListener != null) adListener.onAdDownloadFailed(spot);
                Logger.debug("Admanager:" + spot + ": (download failed!!!)");
            }

            // A removal requested during the download is honoured now: the fresh ad is dropped and
            // a new download is scheduled.
            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
                removeCachedAd(spot);
                scheduleDownload(spot);
            }

        } catch (Exception e) {
            // On an exception, the placeholder and any pending removal are cleared, but the
            // listener is not told of a failure.
            if (adCache.get(spot) != null) {
                adCache.remove(spot);
            }

            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
            }

            Logger.error("AdManager->downloadAd->thread:" + spot, e);
            Utility2.logThrowable("AdManager->downloadAd->thread:" + spot, e);
        }
    }

    /**
     * Makes one request to one network and returns the session on fill, or null on failure,
     * timeout or exception. It runs on the worker thread started by downloadWithTimeout.
     */
    public static TimedSession cacheAd(String spot, CachedCounter cachedCounter, SessionHolder sessionHolder) {
        long startTime = System.currentTimeMillis();
        String adUnitId = cachedCounter.keySuffix;
        try {
            // In serverside-only mode, every other network is refused without a request or any
            // counting.
            if (GameContext.serverSideAdsOnly && !cachedCounter.keyPrefix.equals("serverside")) {
                return null;
            }

            // The per-network count rises on every request, whether it fills or not. This is the
            // value downloadAd compares against maxShowCounts.
            if (adShownCounts != null) {
                String networkName = cachedCounter.keyPrefix;
                adShownCounts.put(networkName, adShownCounts.get(networkName) != null
                        ? 1 + ((Integer) adShownCounts.get(cachedCounter.keyPrefix)).intValue()
                        : 1);
            }

            // The session is stamped with its network, its unit id and the counter's maxCount
            // before the request.
            TimedSession ad = sessionHolder.session;
            ad.status = cachedCounter.keyPrefix;
            ad.kind = adUnitId;
            ad.code = cachedCounter.maxCount;
            Logger.debug("Caching " + cachedCounter.keyPrefix + " ad with spot = " + spot);
            Logger.debug("Caching " + cachedCounter.keyPrefix + " ad with ID = " + adUnitId);

            // For networks whose prefix contains this literal, the country code is appended to the
            // spot. The request, the analytics and the retry queue all see the suffixed spot.
            if (cachedCounter.keyPrefix.contains("chartboost")) {
                spot = spot + "__" + GameContext.country;
            }

            reportAdRequest(cachedCounter.keyPrefix, spot, adUnitId);

            try {
                EventLogger.log("RI_AdManager_cacheAd_" + cachedCounter.keyPrefix + "_spot_" + spot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // requestAd's boolean decides fill or failure. The filled event reads elapsedSeconds
            // from the session.
            if (ad.requestAd(spot, adUnitId)) {
                reportAdRequestFilled(ad, cachedCounter.keyPrefix, spot, adUnitId);
                Logger.debug("Ad loaded : " + cachedCounter.keyPrefix + " : " + spot);
                return ad;
            }

            // finished is set by downloadWithTimeout once it stops waiting. In that case, the
            // failure is recorded as a timeout before the failed event reads the reason fields.
            if (sessionHolder.finished) {
                markTimedOut(startTime, ad);
            }

            reportAdRequestFailed(ad, cachedCounter.keyPrefix, spot, adUnitId);
            Logger.debug("Ad caching failed for:" + cachedCounter.keyPrefix);

            // remember the spot so it is retried once the network is back
            if (networkCallbackEnabled && !Utility2.isNetworkConnected() && !retryQueue.contains(spot)) {
                // Only offline failures are queued. The network callback reschedules these spots
                // when a connection returns.
                retryQueue.add(spot);
            }
            return null;
        } catch (Throwable e) {
            Logger.debug("Ad caching failed with exception for:" + cachedCounter.keyPrefix);
            Logger.error("adManager->downloadbyName", e);
            return null;
        }
    }

    /**
     * Runs one waterfall entry with a time limit. A worker thread creates and requests the ad
     * while this thread polls once per second, up to cachedCounter.maxCount times. With maxCount
     * 120, it waits up to about 120 seconds before giving up.
     */
    static public TimedSession downloadWithTimeout(final String spot, final CachedCounter cachedCounter) {
        // Optionally holds the request back, checking every two seconds, until no ad is showing.
        if (waitForShowing) {
            while (state == AdStates.showing) {
                Utility2.sleepMillis(2000);
            }
        }

        final SessionHolder sessionHolder = new SessionHolder();
        // A one-element array lets the anonymous thread hand its result back to this method.
        final TimedSession result[] = new TimedSession[]{null};

        // Start ad download in async thread
        Thread thread = new Thread() {
            public void run() {
                // If no provider class or unit id is available, the session is null. active is
                // still set, so the wait ends on the next poll and null is returned.
                sessionHolder.session = AdManager.createAdInstance(cachedCounter);
                if (sessionHolder.session != null) {
                    result[0] = AdManager.cacheAdEntry(spot, cachedCounter, sessionHolder);
                }
                // active is set only after the request returns, whether it filled or not, so the
                // poll loop can tell completion from timeout.
                sessionHolder.active = true;
            }
        };
        thread.start();

        for (int x = 0; x < cachedCounter.maxCount; x++) {
            Utility2.sleepMillis(1000);

            // An exiting app also ends the wait. Since active is then still false, this is handled
            // like a timeout.
            if (sessionHolder.active || GameContext.isExiting) {
                break;
            }
        }

        // Flags the late session so cacheAd records it as a timeout, and calls cancelAd on the
        // session if one was created.
        if (!sessionHolder.active) {
            // The worker may still finish later. Its result is then ignored, and cacheAd records
            // the failure as a timeout because of this flag.
            sessionHolder.finished = true;
            Logger.debug("Time out:" + cachedCounter.keyPrefix + ":" + spot);
            if (sessionHolder.session != null) {
                sessionHolder.session.cancelAd();
            }
            return null;
        }
        return result[0];
    }

    /**
     * Tries each entry in order and returns the first ad. enabled marks an entry that got no fill
     * in the counting pass, and saved marks an entry whose cache counter is exhausted. The
     * counting pass (cachedCount true) skips saved entries and decrements counters. The second
     * pass retries only entries not marked unfilled.
     */
    public static TimedSession downloadFromWaterfall(final String spot, final CachedCounter[] waterfall, boolean cachedCount) {
        TimedSession ad = null;
        // A second pass with no entry marked unfilled returns null at once, because there is
        // nothing the first pass skipped for lack of fill.
        if (!cachedCount) {
            boolean isIgnored = false;
            for (int r = 0; r < waterfall.length; r++) {
                if (waterfall[r].enabled) {
                    isIgnored = true;
                    break;
                }
            }
            if (!isIgnored) {
                for (int r = 0; r < waterfall.length; r++) {
                    waterfall[r].enabled = false;
                }
                return null;
            }
        } else {
            // The counting pass starts by clearing every unfilled mark, so marks from earlier
            // downloads do not carry over.
            for (int r = 0; r < waterfall.length; r++) {
                waterfall[r].enabled = false;
            }
        }
        // When every entry is exhausted, all counters are restored to their defaults, so the
        // waterfall begins a fresh round.
        boolean shouldReset = true;
        for (int r = 0; r < waterfall.length; r++) {
            if (!waterfall[r].saved) {
                shouldReset = false;
                break;
            }
        }
        if (shouldReset) {
            for (int r = 0; r < waterfall.length; r++) {
                waterfall[r].count = waterfall[r].defaultCount;
                waterfall[r].resetCount();
                waterfall[r].saved = false;
                Logger.debug("<<NewAd>> Resetting Default Cache count for " + waterfall[r].keyPrefix);
            }
        }

        for (int x = 0; x < waterfall.length; x++) {
            // A counter at zero or below marks the entry exhausted before it is considered.
            if (waterfall[x].count <= 0) {
                Logger.debug("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                waterfall[x].saved = true;
            }
            Logger.debug("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + waterfall[x].keyPrefix);
            // The second pass enters for every entry, but it requests only those not marked
            // unfilled, that is, entries the counting pass skipped.
            if (!waterfall[x].saved || !cachedCount) {
                if (waterfall[x].saved) {
                    Logger.debug("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + waterfall[x].storageKey);
                }
                if (cachedCount) {
                    ad = downloadWithTimeout(spot, waterfall[x]);
                } else {
                    if (!waterfall[x].enabled) {
                        ad = downloadWithTimeout(spot, waterfall[x]);
                        Logger.debug("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + waterfall[x].keyPrefix);
                    }
                }
                // Only the counting pass marks a missed entry, which makes it eligible to trigger
                // the second pass.
                if (ad == null && cachedCount) {
                    waterfall[x].enabled = true;
                    Logger.debug("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + waterfall[x].keyPrefix);
                }
            } else {
                Logger.debug("<<CachedCount>> Ad ignored = " + waterfall[x].storageKey + " for spot = " + spot);
            }

            Logger.debug("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + waterfall[x].keyPrefix + " = " + waterfall[x].count);

            // The counter drops for every entry visited in the counting pass that still has count
            // left, whether or not it filled. For example, [A:2, B:1] serves A twice, then A is
            // exhausted and B is tried.
            if (waterfall[x].count > 0 && cachedCount) {
                waterfall[x].count--;
                waterfall[x].saveCount();
                Logger.debug("<<NewAd>> Cache Counter After Decreasing for ad " + waterfall[x].keyPrefix + " " + waterfall[x].count);
            }

            // The loop stops at the first fill, so later entries keep their counters unchanged.
            if (ad != null) {
                return ad;
            }

            // An exiting app stops the waterfall after the current entry.
            if (GameContext.isExiting) {
                Logger.debug("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }

        return null;
    }

    /**
     * onReturnFromAdEvent runs on callbackExecutor, so the listener never runs on the thread that
     * closed the ad.
     */
    static public void runListenerCallback() {
        // The callback runs on callbackExecutor. If that executor was shut down or is null, this
        // call throws back into the caller.
        callbackExecutor.submit(new Runnable() {
            public void run() {
                if (getAdListener() != null) getAdListener().onReturnFromAdEvent();
            }
        });
    }


    /**
     * reason_code and reason_message come from the session. markTimedOut rewrites them to elapsed
     * seconds and "timeout" when the network left both at "NA".
     */
    public static void reportAdRequestFailed(TimedSession session, String NetworkName, String spot, String unitId) {
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("NetworkName", NetworkName);
        eventParams.put("spot", spot);
        eventParams.put("isInternetConnected", Utility2.isNetworkConnected());
        eventParams.put("isWiFiConnected", Utility2.isWifiConnected());
        // getScale and getLabel are not guarded, so a session missing them throws before the event
        // is sent.
        eventParams.put("reason_code", session.getScale());
        eventParams.put("reason_message", session.getLabel());
        eventParams.put("adUnitId", unitId);

        try {
            eventParams.put("mediationNetwork", session.detail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.logEvent("ri_ad_request_failed", eventParams, false);
    }

    public static void reportAdRequestFilled(TimedSession session, String NetworkName, String spot, String unitId) {
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("NetworkName", NetworkName);
        eventParams.put("spot", spot);
        eventParams.put("isInternetConnected", Utility2.isNetworkConnected());
        eventParams.put("isWiFiConnected", Utility2.isWifiConnected());

        eventParams.put("adUnitId", unitId);
        // elapsedSeconds is measured by the session itself. The impression event reuses the same
        // value.
        eventParams.put("cacheTimeInSec", session.elapsedSeconds());


        try {
            eventParams.put("mediationNetwork", session.detail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.logEvent("ri_ad_request_filled", eventParams, false);
    }

    public static Queue getRetryQueue() {
        return retryQueue;
    }

    /**
     * Mutes the music stream only when the config asks for it and isMusicMuted reports the game
     * music as off. Any audio failure is ignored.
     */
    public static void muteAudioIfNeeded(Context context) {
        if (!AppInitConfig.instance().muteSoundOnAdShown) return;

        if (isMusicMuted()) {
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } catch (Exception e) {

            }
        }
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * Notifies the listener and marks the recorder. The persisted shown counter and the pop-up
     * flags change only when subPopUpAfterAdImp differs from -999.
     */
    public static void onAdShown(String spot) {
        if (adListener != null) {
            adListener.onAdShowEvent(spot);
        }
        if (RemoteConfigManager.subPopUpAfterAdImp != -999) {
            // Wraps at Integer.MAX_VALUE: the count goes to 0 and the increment below makes it 1,
            // so it never overflows to a negative value.
            if (adsShownCount == Integer.MAX_VALUE) {
                adsShownCount = 0;
            }
            adsShownCount++;
            try {
                DynamicConfigManager.updatePopUpFlags(adsShownCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefsStore.putString("noOfAdsShown", "" + adsShownCount);
        }
        RecorderController.markAdStart();
    }


    public static AdEventListener getAdListener() {
        return adListener;
    }

    /**
     * Empties the three maps but leaves them allocated. When the config asks, it also shuts the
     * executors down and nulls them, and createExecutors must then run again before any download
     * or callback.
     */
    public static void clearCaches() {
        adCache.clear();
        waterfallMap.clear();
        adClasses.clear();

        if (AppInitConfig.instance() != null && AppInitConfig.instance().shutDownExecutorsOnDestroy)
            shutdownExecutors();
    }

    public static ConnectivityManager setConnectivityManager(ConnectivityManager connectivityManager) {
        AdManager.connectivityManager = connectivityManager;
        return connectivityManager;
    }

    /**
     * Only interstitial and video closes restart the interval. Paths that set currentAdType to
     * others, such as failed shows, leave lastAdShownTime unchanged.
     */
    public static void onAdClosed() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }

        // state returns to notshowing only inside this branch, together with the listener
        // callback.
        if (adListener != null) {
            runListenerCallback();
            state = AdStates.notshowing;
        }
        RecorderController.markAdEnd();
    }

    /**
     * Entry point for the runOnUiThread path in showAdOnMainThread.
     */
    public static void showAdNow(final String spot) {
        showAdImmediately(spot);
    }

    /**
     * Same as onAdClosed, but onInitialized is also called on the listener. Interval skips set
     * currentAdType to others first, so a skip does not restart the interval.
     */
    public static void onAdSkipped() {
        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }

        if (adListener != null) {
            runListenerCallback();
            // onInitialized runs on the calling thread right away, while onReturnFromAdEvent runs
            // later on callbackExecutor. Their relative order is therefore not fixed.
            adListener.onInitialized();

            state = AdStates.notshowing;
        }
    }

    /**
     * emptyHook does nothing, so the show check in showAdImmediately runs as soon as showAd
     * returns.
     */
    public static void pauseBeforeShowCheck() {
        emptyHook();
    }

    public static void registerNetworkCallback() {
        // Matches networks that offer internet over Wi-Fi or cellular.
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                try {
                    System.out.println("INTERNET>> CONNECTED" + " " + getRetryQueue()
                            .size());
                    // Each queued spot is rescheduled unless it is already cached or downloading.
                    // The queue is then emptied in one step.
                    for (Object spot : getRetryQueue()) {
                        if (!isCachedAd((String) spot) && !isDownloading((String) spot)) {
                            System.out.println("INTERNET>> Retry" + " " + spot.toString());
                            scheduleDownload((String) spot);
                        } else {
                            System.out.println("INTERNET>> SKIPPED, Already Downloading" + " " + spot.toString());
                        }
                    }

                    getRetryQueue().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);

                System.out.println("INTERNET>> DISCONNECTED");
            }
        };

        // The ConnectivityManager is fetched from the activity, and the callback is registered
        // inside a main-thread task. This means registration happens after this method returns.
        Utility2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setConnectivityManager(((Context) GameContext.activity).getSystemService(ConnectivityManager.class));
                getConnectivityManager().registerNetworkCallback(getNetworkRequest(), getNetworkCallback());
            }
        });
    }

    public static AdType setCurrentAdType(AdType currentAdType) {
        AdManager.currentAdType = currentAdType;
        return currentAdType;
    }

    public static void removeCachedAd(String spot) {
        adCache.remove(spot);
    }

    /**
     * Reached from downloadWithTimeout's worker thread. It delegates to instantiateAd.
     */
    public static TimedSession createAdInstance(CachedCounter cachedCounter) {
        return instantiateAd(cachedCounter);
    }

    public static void setAdInterval(int interval) {
        AdManager.adIntervalSec = interval;
    }

    /**
     * Reached from downloadWithTimeout's worker thread. It delegates to cacheAd.
     */
    public static TimedSession cacheAdEntry(String spot, CachedCounter cachedCounter, SessionHolder sessionHolder) {
        return cacheAd(spot, cachedCounter, sessionHolder);
    }

    /**
     * Fills adClasses. cacheCountEnabled is read at this moment, so changing it later does not
     * register the providers again.
     */
    public static void applyAdConfig() {
        GameContext.cacheManager.registerAdProviders(cacheCountEnabled, adClasses);
    }

    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public static void setCacheCountEnabled(boolean cacheCountEnabled) {
        try {
            // The field is updated only if the consent call succeeds. A throwing call leaves the
            // previous value in place.
            GameContext.cacheManager.setGdprConsent(cacheCountEnabled);
            AdManager.cacheCountEnabled = cacheCountEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    public static void setAdListener(AdEventListener adListener) {
        AdManager.adListener = adListener;
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    /**
     * Enables per-network caps. Each key becomes a network prefix with an integer cap, and values
     * that are not integers are skipped.
     */
    public static void loadMaxShowCounts(JSONObject jsonObject) {
        // An empty object changes nothing. The maps stay as they were, and stay null if never
        // loaded, so filtering remains off.
        if (jsonObject.length() == 0) return;

        maxShowCounts = new HashMap();
        // Counts start again from an empty map on every load, so the first download after a load
        // resets them, as described in downloadAd.
        adShownCounts = new HashMap();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            try {
                String key = keys.next();
                int value = jsonObject.getInt(key);

                maxShowCounts.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static KeyValueMap getAdCache() {
        return adCache;
    }

    /**
     * Shows a ready ad for the spot, subject to lock, show state, the disable flag and interval
     * rules. Spots that are absent or still downloading return silently, with no listener
     * callback.
     */
    public static void showAd(final String spot) {
        if (isLocked) return;

        if (state == AdStates.showing) return;

        try {
            long currentTime = System.currentTimeMillis();

            // Matching is by substring and is checked first, so a spot such as "videoend" takes
            // this interstitial branch.
            if (spot.contains("start") || spot.contains("middle") || spot.contains("end")) {
                // Disabled interstitials still get the return callback, so the caller continues as
                // if the ad had closed.
                if (isAdsDisabled()) {
                    if (adListener != null) {
                        runListenerCallback();
                        state = AdStates.notshowing;
                    }

                    return;
                }

                currentAdType = AdType.interstitialAd;
                // Inside the first interval, the type is set to others before skipping, so the
                // skip does not restart the ad interval.
                if (isWithinFirstInterval(currentTime)) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + firstAdIntervalSec + " current interval" + ((currentTime - GameContext.initTimeMillis) / 1000L));


                    currentAdType = AdType.others;
                    onAdSkipped();

                    return;
                }

                // With adIntervalSec 60 and the last ad closed 30 seconds ago, the spot is skipped
                // here.
                if (isInInterval(currentTime)) {
                    currentAdType = AdType.others;
                    onAdSkipped();

                    return;
                }
            } else if (spot.contains("video")) {
                currentAdType = AdType.video;
            } else {
                currentAdType = AdType.others;
            }

            // Spots still downloading or never cached return without any callback or change to
            // state.
            if (adCache.get(spot) instanceof String) return;

            if (adCache.get(spot) == null) return;

            // Native ad spots are dropped from the cache rather than shown, unless ads are
            // disabled, in which case the entry is kept.
            if (spot.contains("nativeAd")) {
                if (isAdsDisabled()) return;

                adCache.remove(spot);
                return;

            }

            showAdOnMainThread(spot);
        } catch (Exception e) {
            // Any exception is treated as a close, so the listener and state still move on.
            onAdClosed();

            Logger.error("AdManager->showAd->thread:" + spot, e);
            Utility2.logThrowable("AdManager->showAd->thread:" + spot, e);
        }
    }

    public static void downloadAdTask(final String spot) {
        downloadAd(spot);
    }

    public static void showAdOnMainThread(final String spot) {
        // Banner spots never set the showing state, so they do not block other ads.
        if (spot != null && !spot.contains("banner")) {
            state = AdStates.showing;
        }

        // When already on the main thread, the ad is shown at once. Otherwise it is posted to the
        // activity's UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Run the task on the Main Thread
            showAdImmediately(spot);
        } else {
            ((Activity) GameContext.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAdNow(spot);
                }
            });
        }
    }

    public static ExecutorService getSingleThreadExecutor() {
        return singleThreadExecutor;
    }

    /**
     * Takes the ad out of the cache (except for banners), sends impression analytics on
     * cacheExecutor, shows it, and starts a check that treats an inactive ad as failed. A missing
     * ad or any Throwable ends in onAdClosed.
     */
    public static void showAdImmediately(final String spot) {
        try {
            // If the spot still holds the placeholder String, this cast throws, and the outer
            // catch closes the ad.
            final TimedSession ad = (TimedSession) adCache.get(spot);

            if (ad != null) {
                Logger.debug("Show " + ad.getClass()
                                     .getName() + " Ad: spot = " + spot);
                String networkName = "";
                // The reported network name is the session's simple class name, not the
                // CachedCounter prefix.
                networkName = adCache.get(spot)
                                     .getClass()
                                     .getSimpleName();

                // Removing the entry first means the same session cannot be shown twice, and a new
                // download for the spot is not blocked by isCachedAd.
                if (!spot.contains("bannerAd")) {
                    adCache.remove(spot);
                }

                Logger.debug("SHOWING AD");


                Logger.debug("Show Ad" + ad.getClass()
                                       .getSimpleName());

                final String finalNetworkName = networkName;

                try {
                    // Analytics run off the calling thread. The rewarded or interstitial event
                    // depends on the spot name, and ri_ad_impression is always sent as well.
                    AdManager.cacheExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                KeyValueMap props = new KeyValueMap();
                                props.put("NetworkName", finalNetworkName);
                                props.put("spot", spot);
                                props.put("mediationNetwork", ad.detail);
                                props.put("adUnitId", ad.kind);
                                props.put("cacheTimeInSec", ad.elapsedSeconds());
                                String responseId = ad.origin;
                                if (responseId != null) {
                                    props.put("responseId", responseId);
                                }

                                String spotName = spot.toLowerCase();
                                if (spotName.contains("video")) {
                                    props.put("adType", "rewarded_video");
                                    Analytics.logEvent("ri_rewarded_impression", props, false);
                                } else if (spotName.contains("start") || spotName.contains("middle") || spotName.contains("end")) {
                                    props.put("adType", "interstitial");
                                    Analytics.logEvent("ri_interstital_impression", props, false);
                                }

                                Analytics.logEvent("ri_ad_impression", props, false);
                            } catch (Exception e) {
                                Logger.debug(finalNetworkName + "AdShow event failed");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The same country suffix that cacheAd used for the request is applied to the show
                // call, here chosen by the session's class name.
                String showSpot = spot;
                // Chartboost spots carry the country code
                if (ad.getClass()
                      .getSimpleName()
                      .toLowerCase()
                      .contains("chartboost")) {
                    showSpot = spot + "__" + GameContext.country;
                    Logger.debug("SPOT WITH COUNTRY CODE : " + showSpot);
                }

                ad.showAd(showSpot);

                // Check on a separate thread whether the ad was shown
                // After pauseBeforeShowCheck, an ad that is still not active is treated as failed.
                // It is marked as others so the interval is not restarted, and onAdClosed is
                // called.
                new Thread() {
                    public void run() {
                        try {
                            // pauseBeforeShowCheck returns at once, so isActive is checked right
                            // after showAd returns.
                            pauseBeforeShowCheck();

                            // An ad that is not active is cancelled and closed as type others, so
                            // the failed show does not restart the interval.
                            if (ad != null && !ad.isActive()) {
                                Logger.debug(spot + ": AD FAILED TO SHOW (Time out) !!!!!");

                                ad.cancelAd();
                                setCurrentAdType(AdType.others);
                                onAdClosed();
                            }
                        } catch (Exception e) {
                            Logger.error("AdManager->ad.isShown:" + spot, e);
                            Utility2.logThrowable("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();
            } else {
                // No ad for the spot still counts as a close, so the listener is called back and
                // state is reset.
                onAdClosed();
            }
        } catch (Throwable e) {
            onAdClosed();

            Logger.error("AdManager->showAd:" + spot, e);
            Utility2.logThrowable("AdManager->showAd:" + spot, e);
        }
    }

    public static void queueDownload(String spot) {
        downloadOneAdAtATime(spot);
    }

    /**
     * Each pool is stopped with shutdownNow, which interrupts running tasks, and its field is then
     * set to null. Later submits fail until createExecutors runs again.
     */
    public static void shutdownExecutors() {
        if (cacheExecutor != null) {
            if (!cacheExecutor.isShutdown()) {
                cacheExecutor.shutdownNow();
            }

            cacheExecutor = null;
        }

        if (callbackExecutor != null) {
            if (!callbackExecutor.isShutdown()) {
                callbackExecutor.shutdownNow();
            }

            callbackExecutor = null;
        }

        if (singleThreadExecutor != null) {
            if (!singleThreadExecutor.isShutdown()) {
                singleThreadExecutor.shutdownNow();
            }

            singleThreadExecutor = null;
        }

        if (downloadExecutor != null) {
            if (!downloadExecutor.isShutdown()) {
                downloadExecutor.shutdownNow();
            }

            downloadExecutor = null;
        }
    }

    /**
     * Rewrites the reason fields only when the network left both at "NA". With startTime 1000 and
     * now 31500, the scale becomes 30.5 seconds and the label becomes "timeout".
     */
    public static void markTimedOut(long startTime, TimedSession session) {
        try {
            long now = System.currentTimeMillis();

            if (session.getScale()
                       .equals("NA") && session.getLabel()
                                               .equals("NA")) {
                session.setScale((now - startTime) / 1000.0F);
                session.setLabel("timeout");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a new thread per call. The thread waits for init and a paused game, then downloads
     * directly on itself after setting the placeholder, or hands off to the queued path when
     * one-at-a-time mode is configured.
     */
    public static void downloadAdInThread(final String spot) {
        new Thread() {
            public void run() {
                if (!isInitDone) {
                    Logger.debug("Admanager:" + spot + ": (waiting for init to finish)");
                }

                while (!isInitDone || !GameContext.isPaused) {
                    Utility2.sleepMillis(1000);
                }

                // The mode is checked after the wait. Handing off here means downloadOneAdAtATime
                // waits and repeats its checks on its own pool.
                if (AppInitConfig.instance().downloadOneAdAtATime) {
                    queueDownload(spot);
                    return;
                }

                // Checked after waiting, because another thread may have filled or claimed the
                // spot in the meantime.
                if (AdManager.isCachedAd(spot)) return;

                if (AdManager.isDownloading(spot)) return;

                if (spot.startsWith("video")) {
                    while (AdManager.isDownloading("video1") ||
                            AdManager.isCachedAd("video1") ||
                            AdManager.isDownloading("video2") ||
                            AdManager.isCachedAd("video2")) {
                        Utility2.sleepMillis(1000);
                    }
                }

                try {
                    // The placeholder is set immediately before downloading, so other schedulers
                    // skip this spot while it runs.
                    AdManager.getAdCache().put(spot, "");

                    downloadAdTask(spot);
                } catch (Exception e) {
                    if (AdManager.getAdCache().get(spot) != null)
                        AdManager.getAdCache().remove(spot);

                    Logger.error("AdManager->downloadAd:" + spot, e);
                    Utility2.logThrowable("AdManager->downloadAd" + spot, e);
                }
            }
        }.start();
    }

    /**
     * Creates a session by reflection from the class registered for the entry's prefix. It returns
     * null when no class is registered, when the unit id is null, or when construction fails, and
     * downloadWithTimeout treats null as an immediate no-fill.
     */
    public static TimedSession instantiateAd(CachedCounter cachedCounter) {
        TimedSession ad = null;

        try {
            Class implementationClass = (Class) adClasses.get(cachedCounter.keyPrefix);
            if (implementationClass == null) {
                Logger.debug("Ad implementation class not found for: " + cachedCounter.keyPrefix);
            } else if (cachedCounter.keySuffix == null) {
                Logger.debug("AdUnitID not found for: " + cachedCounter.keySuffix);
            } else {
                // newInstance needs an accessible no-argument constructor on the registered class.
                ad = (TimedSession) implementationClass.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ad;
    }

    public static void log(final String message) {
        Logger.debug("<<AdManager>> " + message);
    }

    /**
     * Runs on callbackExecutor and reports through the callback, not by return value. The result
     * is true only when every ipArray entry resolved to a loopback or any-local address or failed
     * to resolve, and at least one named spot has no cached ad.
     */
    public static void checkNetworkAndSpots(final JSONArray ipArray, final String[] spotNames, final NetworkCheckCallback callback) {
        callbackExecutor.execute(new Runnable() {
            public void run() {
                // Example: two entries that both resolve to loopback give bad 2, which equals the
                // length. If spots [a, b] have only a cached, the callback receives true.
                int bad = 0;
                boolean diff = false;
                try {
                    for (int x = 0; x < ipArray.length(); x++) {
                        try {
                            // Each entry is resolved through RedirectTraffic.getByName. An
                            // exception for one entry counts that entry as bad and moves on.
                            InetAddress ip = RedirectTraffic.getByName(ipArray.getString(x));
                            boolean isAnyLocal = ip.isAnyLocalAddress();
                            boolean isLoopBack = ip.isLoopbackAddress();
                            if (isAnyLocal || isLoopBack) {
                                bad++;
                            }
                        } catch (Exception e) {
                            bad++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The parameter spotNames hides the static field of the same name, so only the
                // spots passed in are checked. An empty array leaves diff false, so the callback
                // receives false.
                for (int x = 0; x < spotNames.length; x++) {
                    // instead of checking for the presence, check for the absence!
                    diff |= !isCachedAd(spotNames[x]);
                }

                // An empty ipArray makes bad equal to the length (both 0), so the result then
                // depends only on the spots.
                callback.onResult(bad == ipArray.length() && diff);
            }
        });
    }

    /**
     * Disables interstitials and also persists the setting.
     */
    public static void disableInterstitials() {
        disableInterstitialsWithSave(true);
    }

    /**
     * Without saving, the disable lasts only in memory. loadHardcodedWaterfall is the only place
     * that reads the stored flag back.
     */
    public static void disableInterstitialsWithSave(boolean shouldSave) {
        Logger.debug(" Interstitial Ads disabled ");
        if (shouldSave) {
            PrefsStore.putString("DisableAdsRIExtension", "true");
        }
        adsDisabled = true;
    }

    /**
     * Not persisted here. isPurchased makes enableInterstitials return without effect for the rest
     * of the process, unless resetState clears it.
     */
    public static void disableForPurchaser() {
        isPurchased = true;
        adsDisabled = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /**
     * Checks lock and disable state, skips spots already cached or downloading once init is done,
     * then dispatches according to the configured mode. Before init, the same checks happen inside
     * the download threads after their wait.
     */
    public static void scheduleDownload(String spot) {
        if (isLocked) return;

        // Only non-video spots are blocked by the disable flag, so rewarded video keeps
        // downloading.
        if (!spot.startsWith("video") && adsDisabled) {
            Logger.debug(" Interstitial Ads are disabled ");
            return;
        }

        if (isInitDone) {
            if (AdManager.isCachedAd(spot)) return;

            if (AdManager.isDownloading(spot)) return;
        }

        // Exceptions from starting a thread or submitting a task are printed and dropped. The spot
        // is then simply not downloaded.
        if (!AppInitConfig.instance().downloadOneAdAtATime) {
            try {
                downloadAdInThread(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                downloadOneAdAtATime(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One of several aliases for scheduleDownload, isCachedAd and isDownloading that give callers
     * alternative names.
     */
    public static void cacheAd(String spot) {
        scheduleDownload(spot);
    }

    public static boolean isAdReady(String spot) {
        return isCachedAd(spot);
    }

    public static boolean isAdAvailable(String spot) {
        return isCachedAd(spot);
    }

    public static boolean isCached(String spot) {
        return isCachedAd(spot);
    }

    public static boolean isCaching(String spot) {
        return isDownloading(spot);
    }

    public static boolean isAdLoading(String spot) {
        return isDownloading(spot);
    }

    public static boolean isLoading(String spot) {
        return isDownloading(spot);
    }

    public static void disableAds() {
        disableInterstitials();
    }

    public static void enableAds() {
        enableInterstitials();
    }

    public static void setListener(AdEventListener listener) {
        setAdListener(listener);
    }

    /**
     * Only interstitialAd and video restart the interval in onAdClosed and onAdSkipped. Skipped
     * and failed shows switch to others first to avoid that.
     */
    public static enum AdType {
        interstitialAd,
        video,
        others;
    }

    /**
     * Only showing blocks showAd, and only showAdOnMainThread sets it.
     */
    public static enum AdStates {
        showing,
        notshowing;
    }



}
