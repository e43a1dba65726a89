/*
 * Wraps Unity Ads loading and showing for one placement at a time. requestAd checks for a
 * unity_key entry, starts shared SDK init through UnityInitHelper, polls its ready flag within a
 * timeout, then calls UnityAds.load and waits on the volatile loading flag. That flag is cleared
 * by a load callback, an init exception or cancelAd, which also set loaded or failed. isActive
 * reads loaded afterwards, and showAd clears it and needs placementId from an earlier requestAd.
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

import app.ads.TimedSession;

/**
 * Interstitial wrapper around Unity Ads. requestAd blocks the calling thread until SDK init and then
 * the load have finished.
 */
public class UnityAd extends TimedSession implements AdListener {

    /**
     * Each instance keeps its own loaded flag, so one ad's load or show leaves the others alone.
     */
    public boolean loaded = false;
    public String adName;
    /**
     * Cleared from listener callbacks and cancelAd while requestAd polls it; volatile makes each
     * poll see the new value.
     */
    public volatile boolean loading = false;
    public volatile boolean failed = false;
    public String placementId = null;
    public boolean cancelled = false;

    public static void resetState() {
        log("unity ad init");
        UnityInitHelper.reset();
    }

    public static void log(String text) {
        Logger.log("UnityAdInterstitial>>> " + text);
    }

    @Override
    public boolean requestAd(String keyword, String placement) {
        loading = true;
        adName = keyword;
        if (GameContext.initDictionary.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }
        log("Unity about to cache " + adName);

        try {
            UnityInitHelper.init();
        } catch (Exception e) {
            // An init exception marks failed but does not return, so the ready wait below still
            // runs.
            onLoadFailed();
        }

        // Example: code 20 gives max(10, 17) = 17 s, at most 34 sleeps of 500 ms; code 13 or less
        // uses the 10 s floor.
        long timeout = Math.max(10, code - 3) * 1000L;
        long timeTaken = 0L;

        boolean ready;
        // ready keeps the last polled value, which tells a finished init apart from a timeout.
        while (!(ready = UnityInitHelper.ready) && timeTaken < timeout) {
            long step = 500L;
            timeTaken += step;
            Utility2.sleepMillis((int) step);
        }

        if(!ready) {
            setLabel("InitTimedOut");
            return false;
        }

        // markStart runs only once init is ready, after the init wait.
        markStart();
        placementId = placement;
        UnityAds.load(placement, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                EventLogger.log("RI_UnityAd_onAdLoaded_" + adName);
                log("Unity Cached Loaded " + adName);
                loading = false;
                loaded = true;
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                EventLogger.log("RI_UnityAd_onAdFailedToLoad2_" + adName);
                log("Unity cache unity failed to load ad " + adName);
                loading = false;
                failed = true;
            }

        });

        // This only ends through a listener callback or cancelAd().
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
    public synchronized void cancelAd() {
        // Clearing loading releases requestAd's wait, and failed makes it return false.
        EventLogger.log("RI_UnityAd_cancelAd_" + adName);
        cancelled = true;
        loading= false;
        failed=true;
    }

    @Override
    public boolean isActive() {
        // Blocks the caller for 6 seconds before reporting loaded.
        Utility2.sleepMillis(6000);
        return loaded;
    }

    @Override
    public void showAd(String model) {
        // Cleared before showing, so isActive reports false until another load succeeds; the show
        // listener only logs clicks.
        loaded = false;
        EventLogger.log("RI_UnityAd_showAd_" + adName);
        UnityAds.show((Activity) GameContext.activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            }
            @Override
            public void onUnityAdsShowStart(String placementId) {
            }
            @Override
            public void onUnityAdsShowClick(String placementId) {
                EventLogger.log("RI_UnityAd_showCallBack_onAdClicked_" + adName);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            }
        });
    }

    private void onLoadFailed() {
        EventLogger.log("RI_UnityAd_onAdFailedToLoad1_" + adName);
        loading = false;
        failed = true;
    }

    /**
     * The AdListener lifecycle callbacks below do nothing for this ad.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume(Object x) {

    }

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
    public void onActivityResult(int bannerId, int status, Object data) {

    }

    @Override
    public void onBackKey(Object x) {

    }
}
