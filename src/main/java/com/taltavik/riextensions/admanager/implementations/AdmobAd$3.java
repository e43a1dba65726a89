package com.taltavik.riextensions.admanager.implementations;

import com.google.android.gms.ads.interstitial.InterstitialAd;

class AdmobAd$3 implements Runnable {
    public InterstitialAd ad;
    public AdmobAd owner;
    public void run() {
        // Keeps only the simple class name of the mediation adapter.
        owner.detail = ad.getResponseInfo().getMediationAdapterClassName();
        if (owner.detail.contains(".")) {
            owner.detail = owner.detail.substring(owner.detail.lastIndexOf(".") + 1);
        }

    }


}
