// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (play-services-ads, served only
// as an AAR): hooks for a full-screen ad's display; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }
}
