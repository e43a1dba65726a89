/*
 * Loads and shows AdMob interstitial ads for an ad session. requestAd blocks the calling thread,
 * first polling every 500 ms until the init helper is ready. It builds one shared request, posts
 * the load to the UI thread, and then polls again until the load callback, a load error or
 * cancelAd clears loading. A loaded ad is stored in a static slot chosen by spot name ("start",
 * "middle", "end" or any other name). showAd later picks a slot by its source argument. The slots,
 * request and init flag are static, so every instance shares them until resetState clears them.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.ads.TimedSession;
import app.util.Logger;
import app.util.Utility2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.github.anrwatchdog.EventLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;

public class AdmobAd extends TimedSession {
    /**
     * Static slots shared by all instances; a later load for the same spot replaces the ad held in
     * its slot.
     */
    public static InterstitialAd startAd, middleAd,endAd;
    public static boolean initialized;
    public boolean loading = false;
    public boolean failed = false;
    public boolean completed = false;
    public boolean cancelled = false;
    /**
     * Built once while initialized is false, so the consent flag is read only at that moment until
     * resetState forces a rebuild.
     */
    public static AdRequest adRequest;
    public static Bundle extras;
    public String spotName = "";
    public static InterstitialAd interstitialAd;


    /**
     * Empties the ad slots and forces the next requestAd to rebuild the shared request with the
     * current consent.
     */
    public static void resetState() {
        Logger.log("admob init");
        initialized = false;
        startAd = null;
        middleAd = null;
        endAd = null;
    }

    public static AdRequest getAdRequest() {
        return adRequest;
    }

    public static void logMessage(String message) {
        Logger.log("AdmobAd>> " + message);
    }


    /**
     * User this spot to request an ad for this network
     *
     * @param spot         Spot name
     * @param networkIdKey Network id in developer console
     * @return true If ad was successfully received
     */
    @Override
    public boolean requestAd(String spot, String networkIdKey) {
        // Set before the load is posted so that the wait loop below cannot pass before a callback
        // arrives.
        loading = true;
        spotName = spot;
        AdmobInitHelper.init();
        while(!AdmobInitHelper.ready){
            Utility2.sleepMillis(500);
        }
        if(initialized == false){
            extras = new Bundle();
            if (!GameContext.userConsent)
                extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            initialized = true;
        }

        Activity currentActivity = (Activity) GameContext.activity;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Marks the start of the load timing for the session.
                    markStart();
                    InterstitialAd.load((Context) GameContext.activity, networkIdKey, AdmobAd.getAdRequest(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            // The response id is kept as origin for this session.
                            AdmobAd.this.origin = ad.getResponseInfo().getResponseId();
                            // Kept in the slot showAd shows for this spot.
                            if (spot.equals("start")) startAd = ad;
                            else if (spot.equals("middle")) middleAd = ad;
                            else if (spot.equals("end")) endAd = ad;
                            else interstitialAd = ad;
                            AdmobAd.this.onAdLoaded();
                            ad.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    // Stores the short mediation adapter class name: for example,
                                    // "com.google.ads.mediation.admob.AdMobAdapter" becomes
                                    // "AdMobAdapter".
                                    detail = ad.getResponseInfo().getMediationAdapterClassName();
                                    if (detail.contains(".")) {
                                        detail = detail.substring(detail.lastIndexOf(".") + 1);
                                    }
                                }
                            });
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            logMessage("onAdFailedToLoad: " + loadAdError.getMessage());
                            AdmobAd.this.onAdFailedToLoad();
                        }
                    });
                } catch (Exception e) {
                    // If starting the load throws, loading is still cleared and failed is set, so
                    // requestAd returns false instead of waiting forever.
                    AdmobAd.this.onAdFailedToLoad();
                }
            }
        });
        // Waits until the load callback, a failure or cancelAd() clears loading.
        while (loading) {
            Utility2.sleepMillis(500);
        }

        if (failed) {
            logMessage("Returning false " + spot);
            return false;
        } else {
            logMessage("Returning True " + spot);
            return true;
        }
    }

    @Override
    public void cancelAd() {
        // Cancelling marks the load as failed so requestAd returns false.
        EventLogger.log("RI_AdmobAd_cancelAd_" + spotName);
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isActive() {
        // Blocks the caller for six seconds, then reports completed, which showAd resets to false.
        Utility2.sleepMillis(6000);
        return completed;
    }

    /**
     * A ad has loaded. Showing that ad.
     */
    @Override
    public void showAd(String source) {
        EventLogger.log("RI_AdmobAd_showAd_" + spotName);
        AdManager.muteAudioIfNeeded((Context) GameContext.activity);
        completed = false;

        // Picks the slot by source rather than by spotName; a null slot or an unmatched source
        // shows nothing.
        switch (source) {
            case "middle":
                if (Logger.debug)
                    logMessage("interstitial mediation network: " + middleAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spotName);
                if (middleAd != null) {
                    middleAd.setImmersiveMode(true);
                    middleAd.show((Activity) GameContext.activity);
                }
                break;
            case "end":
                if (Logger.debug)
                    logMessage("interstitial mediation network: " + endAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spotName);
                if (endAd != null) {
                    endAd.setImmersiveMode(true);
                    endAd.show((Activity) GameContext.activity);
                }
                break;
            case "start":
                if (Logger.debug)
                    logMessage("interstitial mediation network: " + startAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spotName);
                if (startAd != null) {
                    startAd.setImmersiveMode(true);
                    startAd.show((Activity) GameContext.activity);
                }
                break;
            case "interstitial":
                if (Logger.debug)
                    logMessage("interstitial mediation network: " + interstitialAd.getResponseInfo().getMediationAdapterClassName()+"_spot_"+spotName);
                if (interstitialAd != null) {
                    interstitialAd.setImmersiveMode(true);
                    interstitialAd.show((Activity) GameContext.activity);
                }
                break;
        }
    }

    public void onAdLoaded() {
        EventLogger.log("RI_AdmobAd_onAdLoaded1_" + spotName);
        Logger.log("Admob ad loaded");
        // Clearing loading ends the wait in requestAd, and failed=false makes it return true.
        loading = false;
        failed = false;
    }

    public void onAdFailedToLoad() {
        EventLogger.log("RI_AdmobAd_onAdFailedToLoad1_" + spotName);
        Logger.log("Admob ad failed to load");
        // Clearing loading ends the wait in requestAd, and failed=true makes it return false.
        loading = false;
        failed = true;
    }
}
