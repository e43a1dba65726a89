/*
 * Lets a caller thread load one Audience Network interstitial synchronously: requestAd starts
 * network setup, polls every 500 ms until it is ready, starts the load, then polls again until a
 * listener callback or cancelAd clears loading. The public flags loading, failed and completed are
 * the only link between that waiting thread and the listener, which reports errors, load
 * completion, display and clicks. showAd plays the loaded ad, and isActive later reports whether
 * it was displayed.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.ads.TimedSession;
import app.util.Logger;
import app.util.Utility2;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;

/**
 * Audience Network interstitial. Like the other networks' ads, requestAd blocks the calling thread
 * until the network is initialized and the load has ended.
 */
public class FacebookAd extends TimedSession {
    /**
     * Replaced by a new instance on every load, so showAd acts on the most recent request.
     */
    public InterstitialAd interstitialAd;
    public String spotName;
    public boolean loading = false;
    public boolean failed = false;
    public boolean completed = false;

    public static void resetAds() {
        Logger.log("<<FacebookAd>> init");
    }

    @Override
    public boolean requestAd(String spot, String placementId) {
        spotName = spot;
        // Only failed and loading are reset per request; completed keeps its last value.
        failed = false;
        loading = true;
        AudienceNetworkInitializeHelper.init();
        while (!AudienceNetworkInitializeHelper.isInitialized()) {
            Utility2.sleepMillis(500);
        }
        // Timing starts after initialization, so only the load is measured; onAdLoaded ends it,
        // while an error never does.
        markStart();
        load(placementId);
        // Waits until the load callback or cancelAd() clears loading.
        while (loading) {
            Utility2.sleepMillis(500);
        }
        // True only when the load ended without onError or cancelAd.
        return !failed;
    }

    /** Makes the network's ad for the placement, sets its listener and starts the load. */
    public void load(final String placementId) {
        interstitialAd = new InterstitialAd((Context) GameContext.activity, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Read later by isActive.
                completed = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdManager.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The network's message is kept as the session label before the wait is released.
                setLabel(adError.getErrorMessage());
                failed = true;
                loading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                markEnd();
                loading = false;
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdManager.reportAdClick(AdManager.interstitialClickEvent, "facebook", spotName, placementId, null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void cancelAd() {
        // Setting failed before clearing loading makes requestAd's wait end with a false result.
        failed = true;
        loading = false;
    }

    @Override
    public boolean isActive() {
        // Blocks the caller for six seconds, then reports whether onInterstitialDisplayed has
        // fired.
        Utility2.sleepMillis(6000);
        return completed;
    }

    @Override
    public void showAd(String source) {
        // An ad that has not loaded is not shown, and the call returns without doing anything.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
