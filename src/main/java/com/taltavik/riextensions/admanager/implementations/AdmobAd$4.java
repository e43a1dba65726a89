package com.taltavik.riextensions.admanager.implementations;

import com.google.android.gms.ads.interstitial.InterstitialAd;

class AdmobAd$4 implements Runnable {
    public InterstitialAd ad;
    public AdmobAd owner;
    public void run() {
        // Same trim as above: only the text after the last dot is kept.
        owner.detail = ad.getResponseInfo().getMediationAdapterClassName();
        if (owner.detail.contains(".")) {
            owner.detail = owner.detail.substring(owner.detail.lastIndexOf(".") + 1);
        }
    }
}
