package com.taltavik.riextensions.admanager.implementations;

import com.google.android.gms.ads.LoadAdError;

class AdmobAd$1$1$2 implements Runnable {
    public LoadAdError error;
    public AdmobAd$1$1 callback;
    public void run() {
        // Logs the load error and marks the owning ad as failed.
        AdmobAd.logMessage("onAdFailedToLoad: " + error.getMessage());
        callback.this$1.this$0.onAdFailedToLoad();
    }


}
