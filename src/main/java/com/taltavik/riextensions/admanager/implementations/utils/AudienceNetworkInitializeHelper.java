/*
 * Starts the Audience Network SDK only when the SDK itself says it is not yet initialized, so this
 * class keeps no flag of its own and needs no reset. prepare() does nothing, and the listener
 * callback ignores the result.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import app.util.Logger;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.GameContext;

public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    public static void prepare() {

    }

    public static synchronized void init() {
        if (!AudienceNetworkAds.isInitialized((Context) GameContext.activity)) {
            EventLogger.log("RI_AudienceNetworkInitializeHelper_init");
            // A fresh instance of this class serves as the listener on each call. Its
            // onInitialized is empty, so callers learn the outcome by polling isInitialized().
            AudienceNetworkAds.buildInitSettings((Context) GameContext.activity)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        } else {
            Logger.log("<<FacebookAd>>  AudienceNetwork already initialized");
        }
    }

    public static boolean isInitialized() {
        return AudienceNetworkAds.isInitialized((Context) GameContext.activity);
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
    }

}
