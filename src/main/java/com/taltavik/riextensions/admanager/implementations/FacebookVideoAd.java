/*
 * Swaps the interstitial for a rewarded video while keeping FacebookAd's blocking requestAd,
 * cancelAd and flags; only load, isActive and showAd differ. The listener clears loading on load
 * or error just as the parent's does, so requestAd's wait works the same way. Here, though,
 * completed is set when the video finishes rather than when it appears.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.util.Logger;
import app.util.Utility2;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * Audience Network rewarded video, loaded the same blocking way as FacebookAd; isActive reports
 * whether the reward was earned (completed).
 */
public class FacebookVideoAd extends FacebookAd {
    /**
     * Kept apart from the inherited interstitialAd, which this class never creates.
     */
    public RewardedVideoAd rewardedVideoAd;

    public static void resetAds() {
        Logger.log("<<FacebookVideoAd>> init");
    }

    @Override
    public void load(final String placementId) {
        rewardedVideoAd = new RewardedVideoAd((Context) GameContext.activity, placementId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                // Set only when the video plays to its end; isActive reports this value.
                completed = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                AdManager.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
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
                // Clicks are reported with the rewarded event and the facebookVideo source, so
                // they stay separate from interstitial clicks.
                AdManager.reportAdClick(AdManager.rewardedClickEvent, "facebookVideo", spotName, placementId, null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        rewardedVideoAd.loadAd();
    }

    @Override
    public boolean isActive() {
        // Waits eight seconds, two more than the interstitial, before reading completed.
        Utility2.sleepMillis(8000);
        return completed;
    }

    @Override
    public void showAd(String source) {
        // Clearing completed before each show means a reward from an earlier showing is not
        // counted again.
        completed = false;
        if (rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }
}
