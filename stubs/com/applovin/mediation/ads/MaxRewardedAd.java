// Stand-in for com.applovin.mediation.ads.MaxRewardedAd (applovin-sdk, served only as an AAR): one
// rewarded ad per ad unit. No ad network stands behind it, so, as with MaxInterstitialAd, every
// load ends in the listener's onAdLoadFailed and the ad is never ready.
package com.applovin.mediation.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxInterstitialAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Context context) {
        super(adUnitId, context);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) instances.put(adUnitId, ad = new MaxRewardedAd(adUnitId, context));
        return ad;
    }
}
