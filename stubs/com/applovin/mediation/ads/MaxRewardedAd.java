// Stand-in for com.applovin.mediation.ads.MaxRewardedAd (applovin-sdk, served only as an AAR): one
// rewarded ad per ad unit. No ad network stands behind it, so every load ends in the listener's
// onAdLoadFailed and the ad is never ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) instances.put(adUnitId, ad = new MaxRewardedAd(adUnitId));
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) listener.onAdLoadFailed(adUnitId, () -> "No fill");
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(Activity activity) {
        if (listener != null) listener.onAdDisplayFailed(null, () -> "No ad loaded");
    }
}
