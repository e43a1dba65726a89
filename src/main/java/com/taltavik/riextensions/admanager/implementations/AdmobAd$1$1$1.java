package com.taltavik.riextensions.admanager.implementations;

import com.google.android.gms.ads.interstitial.InterstitialAd;

class AdmobAd$1$1$1 implements Runnable {
    public InterstitialAd ad;
    public AdmobAd$1$1 callback;
    public void run() {
        // Runs on the outer AdmobAd instance: stores the response id, then marks it loaded.
        callback.this$1.this$0.origin = ad.getResponseInfo().getResponseId();
        callback.this$1.this$0.onAdLoaded();
    }


}
