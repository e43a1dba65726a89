/*
 * Starts the Mobile Ads SDK once per process, applying the under-age-of-consent tag first, and
 * keeps two static flags. initStarted blocks repeat starts, and ready turns true when the SDK
 * reports completion. reset() clears both flags, so the next init() runs the whole sequence again.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import app.util.Logger;

import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.taltavik.riextensions.GameContext;

public class AdmobInitHelper {

    public static boolean initStarted = false;
    public static boolean ready = false;

    public static void reset() {
        ready = false;
        initStarted = false;
    }

    /** Ensures admob sdk is initialization once only*/
    public static synchronized void init() {
        if (!initStarted) {
            // Set before any SDK call, so a later caller waiting on the class lock sees true and
            // only logs, even while initialization is still pending.
            initStarted = true;
            // The current configuration is rebuilt through toBuilder(), so settings already on it
            // are kept and only the consent tag changes. It is applied before initialize() so the
            // first requests carry it.
            RequestConfiguration configuration = MobileAds.getRequestConfiguration();
            configuration = configuration.toBuilder().setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).build();
            MobileAds.setRequestConfiguration(configuration);
            EventLogger.log("RI_AdmobInitHelper_init");
            MobileAds.initialize((Context) GameContext.activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Runs later in the SDK's callback, not inside init(), so ready can still be
                    // false for a while after init() returns.
                    ready = true;
                }
            });
        } else {
            Logger.log("Init Already Called");
        }
    }

}
