/*
 * Loads and shows AdMob rewarded ads. requestAd resets its flags and calls loadRewardedAd, which
 * sets loading, builds the shared request once, waits for the init helper and posts the load to
 * the UI thread. requestAd then polls until the load callback or cancelAd clears loading. On a
 * successful load the ad is kept in rewardedAd, setupRewardedAd attaches listeners and records the
 * adapter name, and this object registers itself in GameContext.listeners. showAd plays the ad and
 * records the reward, and isActive reports it after a fixed wait. The lifecycle callbacks from
 * AdListener all do nothing.
 */
package com.taltavik.riextensions.admanager.implementations;

import listeners.AdListener;

import app.ads.SessionBase;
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;

public class AdmobVideoAd extends SessionBase implements AdListener {
    public boolean loading = false;
    public boolean loaded = false;
    public boolean rewarded = false;
    public boolean cancelled = false;

    public String spotName;

    public static AdRequest adRequest;
    public static Bundle extras;

    public static boolean initialized;

    /**
     * Cleared when a load succeeds.
     */
    public boolean pending = false;
    public RewardedAd rewardedAd;

    public static void resetState() {
        logMessage("admobVideo init");
        initialized = false;
    }

    public static AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Static accessors that let nested callback classes reach this instance's ad and setup.
     */
    public static RewardedAd getRewardedAd(AdmobVideoAd instance) {
        return instance.rewardedAd;
    }

    public static void onRewardedLoaded(AdmobVideoAd instance, RewardedAd admobInstance) {
        instance.setupRewardedAd(admobInstance);
    }

    public static void logMessage(String message) {
        Logger.log("AdmobVideoAd >>> " + message);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause(Object data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onResume(Object data) {

    }

    @Override
    public void onBackKey(Object data) {

    }

    @Override
    public void onFocusChanged(boolean status, String message) {

    }

    @Override
    public void onExit(Object data) {

    }

    /**
     * User this spot to request an ad for this network
     *
     * @param spot  Spot name
     * @param idKey Network id in developer console
     * @return true if will run this ad idKey. False otherwise
     */
    @Override
    public boolean requestAd(String spot, String idKey) {
        spotName = spot;

        logMessage("Request received for spot " + spot);
        // loading is cleared here, but loadRewardedAd sets it back to true before returning, so
        // the loop below waits for the load.
        loaded = false;
        loading = false;
        loadRewardedAd(idKey);


        // Blocks until the load callback or cancelAd() clears loading.
        while (loading) {
            Utility2.sleepMillis(500);
        }

        // A successful load registers this object with the game's listeners.
        if (loaded)
            GameContext.listeners.add(this);

        return loaded;
    }

    @Override
    public void cancelAd() {
        EventLogger.log("RI_AdmobVideoAd_cancelAd_" + spotName);
        cancelled = true;
        loading = false;
    }

    /**
     * @return True when rewarded.
     */
    @Override
    public boolean isActive() {
        // Blocks the caller for eight seconds, then reports whether the reward listener fired
        // during that time.
        Utility2.sleepMillis(8000);
        return rewarded;
    }

    /**
     * Shows the loaded rewarded ad, if there is one.
     */
    @Override
    public void showAd(String source) {
        // Cleared before showing, so only the reward from this showing counts.
        rewarded = false;


        // Without a loaded ad, this does nothing and rewarded stays false.
        if (rewardedAd != null) {
            EventLogger.log("RI_AdmobVideoAd_showAd_" + spotName);
            logMessage("rewardedVideo mediation network: " + detail);

            rewardedAd.setImmersiveMode(true);
            rewardedAd.show((Activity) GameContext.activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    rewarded = true;
                }
            });
        }

    }

    public final void loadRewardedAd(String idKey) {
        loading = true;

        AdmobInitHelper.init();

        // The shared request is built once with npa set when there is no consent; resetState
        // forces a rebuild.
        if(initialized == false){
            extras = new Bundle();
            if (!GameContext.userConsent)
                extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            initialized = true;
        }
        while(!AdmobInitHelper.ready){
            Utility2.sleepMillis(500);
        }
        Activity currentActivity = (Activity) GameContext.activity;
        // The load runs on the UI thread while requestAd's thread polls loading.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    logMessage("Admob initialization status " + AdmobInitHelper.ready);
                    markStart();
                    RewardedAd.load((Context) GameContext.activity, idKey, AdmobVideoAd.getAdRequest(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd admobInstance) {
                            // The ad is stored before onAdLoaded clears loading, so requestAd sees
                            // both in place when its wait ends.
                            rewardedAd = admobInstance;
                            origin = admobInstance.getResponseInfo().getResponseId();
                            AdmobVideoAd.this.onAdLoaded();
                            AdmobVideoAd.onRewardedLoaded(AdmobVideoAd.this, AdmobVideoAd.getRewardedAd(AdmobVideoAd.this));
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            AdmobVideoAd.this.onAdFailedToLoad();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while starting the load still clears loading, so requestAd does not
                    // hang.
                    onAdFailedToLoad();
                }
            }
        });
    }

    /**
     * Runs for each loaded ad. It attaches an empty paid-event listener on the main thread and
     * stores the short adapter name in detail. It also sets an empty full-screen callback.
     */
    public final void setupRewardedAd (RewardedAd admobInstance) {
        try {
            Utility2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    admobInstance.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Keeps only the text after the last dot, for example "a.b.SomeAdapter" becomes
            // "SomeAdapter". A failure here is printed and does not stop setup.
            detail = admobInstance.getResponseInfo().getMediationAdapterClassName();
            if (detail.contains(".")) {
                detail = detail.substring(detail.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        admobInstance.setFullScreenContentCallback(new FullScreenContentCallback() {
        });
    }

    public void onAdLoaded() {
        EventLogger.log("RI_AdmobVideoAd_onAdLoaded1_" + spotName);
        logMessage("admobVideo ad loaded");
        // Clearing loading ends requestAd's wait, and loaded=true makes it return true.
        loading = false;
        loaded = true;
        pending = false;
    }

    public void onAdFailedToLoad() {
        EventLogger.log("RI_AdmobVideoAd_onAdFailedToLoad1_" + spotName);
        logMessage("admobVideo ad failed to load");
        // loaded stays false, so requestAd returns false.
        loading = false;
    }

    @Override
    public void onStart() {
    }
}
