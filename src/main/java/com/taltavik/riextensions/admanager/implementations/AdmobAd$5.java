package com.taltavik.riextensions.admanager.implementations;

import com.google.android.gms.ads.FullScreenContentCallback;

class AdmobAd$5 extends FullScreenContentCallback {
    /**
     * Only defers to the base callback.
     */
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
    }
}
