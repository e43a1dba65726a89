// Stand-in for com.applovin.mediation.ads.MaxInterstitialAd (applovin-sdk, served only as an AAR): a
// full-screen ad. No ad network stands behind it, so every load ends in the listener's
// onAdLoadFailed and the ad is never ready.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Called inside loadAd; MAX reports a failed load later.
        if (listener != null) listener.onAdLoadFailed(adUnitId, () -> "No fill");
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(Activity activity) {
        if (listener != null) listener.onAdDisplayFailed(null, () -> "No ad loaded");
    }
}
