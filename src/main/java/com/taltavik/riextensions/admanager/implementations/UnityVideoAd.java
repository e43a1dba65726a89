/*
 * Loads and shows a Unity Ads placement as a video ad, following the same pattern as the
 * interstitial wrapper. requestAd runs shared init via UnityInitHelper, polls its ready flag,
 * calls UnityAds.load and blocks until a load callback, an init exception or cancelAd clears the
 * volatile loading flag. Unlike that wrapper, it checks for unity_key only after the init wait and
 * markStart, and its cancelAd is not synchronized. showAd clears loaded and shows the placement
 * from the last request, while the static adFlag is reset by resetState.
 */
package com.taltavik.riextensions.admanager.implementations;

import listeners.AdListener;

import app.util.Logger;
import app.util.Utility2;

import android.app.Activity;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.GameContext;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import app.common.KeyValueMap;

import app.ads.SessionBase;

public class UnityVideoAd extends SessionBase implements AdListener {

    public boolean loaded = false;
    /**
     * Polled by requestAd while listener callbacks and cancelAd clear it; volatile lets each poll
     * see the change.
     */
    public volatile boolean loading = false;
    public volatile boolean failed = false;
    /**
     * Static, so shared by every instance; resetState sets it false.
     */
    public static boolean adFlag = false;
    public boolean cancelled = false;
    public String placementId = null;
    public String adName;

    public static void resetState() {
        log("unity video ad init");
        adFlag = false;
    }

    private static void log(String text) {
        Logger.log("UnityAdVideo>>> " + text);
    }

    @Override
    public boolean requestAd(String keyword, String placement) {
        loading = true;
        adName = keyword;
        try {
            UnityInitHelper.init();
        } catch (Exception e) {
            // Marks failure without returning, so the ready wait below still runs.
            onLoadFailed();
        }

        // Same init wait rule: at least 10 seconds, otherwise the cache timeout in seconds (code)
        // minus 3 seconds.
        long timeout = Math.max(10, code - 3) * 1000L;
        long timeTaken = 0L;

        boolean ready;
        // Example: code 15 gives max(10, 12) = 12 s, up to 24 sleeps of 500 ms; code 13 or less
        // uses the 10 s floor.
        while (!(ready = UnityInitHelper.ready) && timeTaken < timeout) {
            long step = 500L;
            timeTaken += step;
            Utility2.sleepMillis((int) step);
        }

        if(!ready) {
            setLabel("InitTimedOut");
            return false;
        }

        markStart();
        KeyValueMap eventParams = new KeyValueMap();
        eventParams.put("unity video ad spot", keyword);

        // Checked after init and the wait, so a missing key still waits for init before failing.
        if (GameContext.initDictionary.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }
        log("Unity video about to cache for " + placement);

        // showAd later shows whatever placement the latest request stored here.
        placementId = placement;
        UnityAds.load(placement, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                EventLogger.log("RI_UnityVideoAd_onAdLoaded_" + adName);
                log("Unity video Cached Loaded for " + placementId);
                loading = false;
                loaded = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                EventLogger.log("RI_UnityVideoAd_onAdFailedToLoad2_" + adName);
                log("Unity video cache unity failed to load ad " + placementId);
                loading = false;
                failed = true;
            }
        });

        // Loops until a load callback or the cancel, cancelAd(), clears loading.
        while (loading) {
            Utility2.sleepMillis(500);
        }

        // After an init exception loading is already false, so the wait above ends at once and
        // this returns false without waiting on the load.
        if (failed) {
            log("Returning false " + adName);
            return false;
        }

        log("Returning True " + adName);

        return true;
    }

    @Override
    public boolean isActive() {
        // Always blocks for 6 seconds, then reports this instance's loaded flag.
        Utility2.sleepMillis(6000);
        return loaded;
    }

    @Override
    public void showAd(String model) {
        EventLogger.log("RI_UnityVideoAd_showAd_" + adName);
        // Cleared before show, so isActive reports false until another successful load; the show
        // listener only logs clicks.
        loaded = false;
        UnityAds.show((Activity) GameContext.activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                EventLogger.log("RI_UnityVideoAd_showCallBack_onAdClicked_" + adName);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            }
        });
    }

    @Override
    public void cancelAd() {
        // Unlike the interstitial version this is not synchronized; clearing loading ends
        // requestAd's wait and failed makes it return false.
        EventLogger.log("RI_UnityVideoAd_cancelAd_" + adName);
        cancelled = true;
        loading= false;
        failed=true;
    }

    /**
     * Sets the same flags as the failed-load callback, ending requestAd's wait with a false
     * result.
     */
    public void onLoadFailed() {
        EventLogger.log("RI_UnityVideoAd_onAdFailedToLoad1_" + adName);
        log("unity video ad failed to load");
        loading = false;
        failed = true;
    }

    /**
     * Lifecycle callbacks from AdListener are empty for this ad.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onExit(Object x) {

    }

    @Override
    public void onPause(Object x) {

    }

    @Override
    public void onFocusChanged(boolean isChargedDuringVideo, String id) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int bannerId, int status, Object data) {

    }

    @Override
    public void onBackKey(Object x) {

    }

    @Override
    public void onResume(Object x) {

    }
}
