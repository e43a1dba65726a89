/*
 * Starts Unity Ads once, with the key read from GameContext.initDictionary under "unity_key". It
 * keeps the same initStarted and ready pair as the Mobile Ads helper, and reset() clears both to
 * allow a new attempt.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import app.util.Logger;

import android.app.Activity;

import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.GameContext;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityInitHelper {

    public static boolean initStarted = false;
    public static boolean ready = false;

    public static void reset() {
        ready = false;
        initStarted = false;
    }

    /** Ensures unity sdk is initialization once only*/
    public static synchronized void init() {
        if (!initStarted) {
            long startTime = System.currentTimeMillis();
            UnityAd.log("intialize Unity...");
            initStarted = true;
            // The third argument is the test-mode flag, so false requests live ads. The activity
            // is cast to Activity for this SDK, unlike the Context cast used by the other helpers.
            UnityAds.initialize((Activity) GameContext.activity, (String) GameContext.initDictionary.get("unity_key"), false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    // ready turns true only here. onInitializationFailed leaves it false while
                    // initStarted stays true, so another attempt needs reset() first.
                    ready = true;
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                }
            });
        } else {
            Logger.log("Init Already Called");
        }
    }
}
