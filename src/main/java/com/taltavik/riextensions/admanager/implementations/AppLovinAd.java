/*
 * Loads and shows AppLovin MAX interstitial ads. requestAd starts the helper, polls every 500 ms
 * until the SDK reports initialized, and creates a new interstitial for the given id. It attaches
 * a listener and starts the load, then polls until the listener or cancelAd clears loading. The
 * failed flag decides the result. The listener also records the network name and reports clicks,
 * and showAd shows the ad only if it is ready.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.ads.TimedSession;
import app.util.Utility2;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AppLovinHelper;

public class AppLovinAd extends TimedSession {
    public MaxInterstitialAd interstitialAd;
    public boolean loading;
    public boolean failed;
    public boolean completed;
    public boolean cancelled;
    public String spot;

    private void log(String message) {
        System.out.println("AppLovinInterstitial: " + message);
    }
    /**
     * User this spot to request an ad for this network
     *
     * @param spot  Spot name
     * @param idKey Id in developer console
     * @return true If ad was successfully received
     */
    @Override
    public boolean requestAd(String spot, String idKey) {
        this.spot=spot;
        loading = true;
        AppLovinHelper.init();

        log("Caching interstitial");
        // Polls every 500 ms on the calling thread until the SDK is initialized.
        while(!AppLovinSdk.getInstance((Context) GameContext.activity).isInitialized()){
            log("Waiting since not initialized");
            Utility2.sleepMillis(500);
        }
        log("Creating Rewarded AD");
        // Each request creates a new interstitial object, replacing the one held from any earlier
        // request.
        interstitialAd=new MaxInterstitialAd(idKey,(Context) GameContext.activity);

        interstitialAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                log("Ad Loaded " + ad.getNetworkName());
                // Keeps only the text after the last dot of the network name.
                detail=ad.getNetworkName();
                if(detail.contains(".")) {
                    detail = detail.substring(detail.lastIndexOf(".") + 1);
                }
                // Ends the load timing that TimedSession tracks.
                markEnd();
                loading=false;
                failed=false;

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log("Ad closed");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log("Ad clicked " + ad.getNetworkName());
                // Clicks are reported with this session's origin and detail.
                AdManager.reportAdClick(AdManager.interstitialClickEvent,AppLovinAd.this.origin,
                        AppLovinAd.this.detail, spot, "networkIdKey");
            }
            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                log("Ad failed to load "+maxError.getMessage());
                loading=false;
                // Clearing loading with failed=true makes requestAd return false.
                failed=true;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        interstitialAd.loadAd();

            while (loading){
                Utility2.sleepMillis(500);
            }


        if (failed) {
            log("Returning false " + spot);
            return false;
        } else {
            log("Returning True " + spot);
            return true;
        }
    }

    @Override
    public void cancelAd() {
        // Ends the wait in requestAd and makes it return false.
        cancelled = true;
        loading = false;
        failed=true;
    }

    @Override
    public boolean isActive() {
        // Blocks the caller for six seconds, then reports completed.
        Utility2.sleepMillis(6000);
        return completed;
    }

    /**
     * A ad has loaded. Showing that ad.
     */
    @Override
    public void showAd(String source) {
        // Show Interstitial if loaded
        if (interstitialAd.isReady()) {
            interstitialAd.showAd((Activity) GameContext.activity);
        }
    }

}
