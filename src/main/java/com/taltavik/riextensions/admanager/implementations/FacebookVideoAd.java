package com.taltavik.riextensions.admanager.implementations;

import app.ads.SessionBase;
import app.util.Logger;
import app.util.Utility2;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.GameContext;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;

/**
 * Audience Network rewarded video, loaded the same blocking way as FacebookAd; isActive reports
 * whether the reward was earned.
 */
public class FacebookVideoAd extends SessionBase {
    public RewardedVideoAd rewardedVideoAd;
    public String spotName;
    public boolean loading = false;
    public boolean failed = false;
    public boolean rewarded = false;

    public static void resetAds() {
        Logger.log("<<FacebookVideoAd>> init");
    }

    @Override
    public boolean matches(String spot, String placementId) {
        spotName = spot;
        loading = true;
        AudienceNetworkInitializeHelper.init();
        while (!AudienceNetworkInitializeHelper.isInitialized()) {
            Utility2.sleepMillis(500);
        }
        markStart();
        rewardedVideoAd = new RewardedVideoAd((Context) GameContext.activity, placementId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                rewarded = true;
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
                AdManager.reportAdClick(AdManager.rewardedClickEvent, "facebookVideo", spotName, placementId, null);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        rewardedVideoAd.loadAd();
        while (loading) {
            Utility2.sleepMillis(500);
        }
        return !failed;
    }

    @Override
    public void begin() {
        failed = true;
        loading = false;
    }

    @Override
    public boolean isActive() {
        Utility2.sleepMillis(8000);
        return rewarded;
    }

    @Override
    public void setSource(String source) {
        rewarded = false;
        if (rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }
}
