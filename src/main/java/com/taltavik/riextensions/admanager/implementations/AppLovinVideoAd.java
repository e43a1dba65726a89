/*
 * Loads and shows AppLovin MAX rewarded ads. A single rewarded object, a cached loaded ad and a
 * busy/available state are static and shared by all instances, so only one load runs at a time.
 * requestAd waits for the SDK and reuses a cached ad if there is one; otherwise it waits while
 * another load is busy. It checks the cache again, then loads itself, polling until the listener
 * or cancelAd clears loading. showAd marks the state busy, and hiding the ad or a failed load or
 * display makes it available again.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.ads.TimedSession;
import app.util.Utility2;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AppLovinHelper;

public class AppLovinVideoAd extends TimedSession {
    public enum state{
        available,
        busy
    }
    /**
     * Static state shared by every instance: the rewarded object, the ad from the last successful
     * load that has not yet been used, and whether a load or show is in progress.
     */
    public static MaxRewardedAd rewardedAd;
    public static MaxAd loadedAd;
    public static state adState;
    public String spotName;
    public boolean loading;
    public boolean failed;
    public boolean loaded;
    public boolean cancelled;

    /**
     * Returns the shared state to idle with no ad and no cached result.
     */
    public static void resetState(){
        adState= state.available;
        rewardedAd=null;
        loadedAd=null;
    }
    private void log(String message) {
        System.out.println("ApplovinVideo: " + message);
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
        this.spotName=spot;
        loading = true;
        AppLovinHelper.init();

        log("Caching Video");
        while(!AppLovinSdk.getInstance((Context) GameContext.activity).isInitialized()){
            log("Waiting since not initialized");
            Utility2.sleepMillis(500);
        }
        // A cached load is used directly; the listener is reattached so its callbacks reach this
        // instance, and the cache is cleared so no other request uses the same ad.
        if(loadedAd!=null){
            attachListener(spot, idKey);
            onAdLoaded();
            loadedAd=null;
            return true;
        }
        // Waits while another load or show holds the busy state; cancelAd ends this wait early.
        while(adState.equals(state.busy)&&!cancelled){
            log("Waiting since ad is already caching");
            Utility2.sleepMillis(500);
        }
        if(cancelled){
            log("Timed out");

            return false;
        }
        // Checked again because a load that finished during the wait may have left a cached ad.
        if(loadedAd!=null){
            attachListener(spot, idKey);
            onAdLoaded();
            loadedAd=null;
            return true;
        }
        log("Creating Rewarded AD");
        // Marked busy before loading so that other requests wait instead of starting a second
        // load.
        adState= state.busy;
        rewardedAd=MaxRewardedAd.getInstance(idKey,(Context) GameContext.activity);
        attachListener(spot, idKey);
        rewardedAd.loadAd();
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

    /**
     * Shortens detail to the text after its last dot, ends the timing, and lets requestAd return
     * true.
     */
    public final void onAdLoaded() {
        log("Ad Loaded " + detail);
        if (detail.contains(".")) {
            detail = detail.substring(detail.lastIndexOf(".") + 1);
        }
        markEnd();
        loading=false;
        failed=false;
    }

    /**
     * The listener captures spot and idKey for click reports and writes to both this instance and
     * the static state.
     */
    public final void attachListener(String spot, String idKey) {
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                log("Video Started");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                log("Video completed");
                // loaded is set when the video completes, not when the ad loads, so isActive
                // reports completion.
                loaded=true;
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                log("user rewarded");
                rewardedAd=null;
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // The ad stays cached until showAd, onAdHidden or a later requestAd clears it.
                loadedAd=ad;
                detail=ad.getNetworkName();
                AppLovinVideoAd.this.onAdLoaded();

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log("Ad closed");
                // Hiding the ad clears the shared ad and cache and frees the busy state for the
                // next load.
                rewardedAd=null;
                loadedAd=null;
                adState= state.available;
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log("Ad clicked " + ad.getNetworkName());
                AdManager.reportAdClick(AdManager.interstitialClickEvent,AppLovinVideoAd.this.origin,
                        ad.getNetworkName(), spot, idKey);
            }

            @Override
            public void onAdLoadFailed(String s, MaxError error) {
                log("Ad failed to load "+error.getMessage());
                // A failed load frees the busy state and makes requestAd return false.
                adState= state.available;
                loading=false;
                failed=true;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                adState= state.available;
            }
        });
    }

    @Override
    public void cancelAd() {
        // Stops both the busy wait and the load wait in requestAd, which then returns false.
        cancelled = true;
        loading = false;
        failed=true;
    }

    @Override
    public boolean isActive() {
        Utility2.sleepMillis(6000);
        // Blocks the caller for six seconds, then reports whether the video completed.
        return loaded;
    }

    /**
     * A ad has loaded. Showing that ad.
     */
    @Override
    public void showAd(String source) {
        // Busy until the ad is hidden or fails to show, which blocks new loads while it shows.
        adState= state.busy;
        loadedAd=null;
        if (rewardedAd.isReady()) {
            rewardedAd.showAd((Activity) GameContext.activity);
        } else {
            // If the ad is not ready, nothing is shown and the state is freed at once.
            adState= state.available;
        }
    }

}
