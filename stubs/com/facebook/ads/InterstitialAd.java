// Stand-in for com.facebook.ads.InterstitialAd (audience-network-sdk, served only as an AAR): a
// full-screen ad for one placement. No ad network stands behind it, so every load ends in the
// listener's onError with a no-fill error and the ad is never loaded.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Called inside loadAd; Audience Network reports errors later.
        if (listener != null) listener.onError(this, new AdError("No fill"));
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
