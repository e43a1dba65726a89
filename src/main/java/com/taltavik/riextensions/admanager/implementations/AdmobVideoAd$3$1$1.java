/*
 * Runnable that, on the loaded path of an AdmobVideoAd, copies the ad's response id into origin,
 * marks the ad loaded and runs setupRewardedAd, reaching the outer instance through callback and
 * the static accessors.
 */
package com.taltavik.riextensions.admanager.implementations;

class AdmobVideoAd$3$1$1 implements Runnable {
    public AdmobVideoAd$3$1 callback;
    public void run() {
        callback.this$1.this$0.origin = AdmobVideoAd.getRewardedAd(callback.this$1.this$0).getResponseInfo().getResponseId();
        callback.this$1.this$0.onAdLoaded();
        AdmobVideoAd.onRewardedLoaded(callback.this$1.this$0, AdmobVideoAd.getRewardedAd(callback.this$1.this$0));
    }
}
