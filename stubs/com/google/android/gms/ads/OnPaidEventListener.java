// Stand-in for com.google.android.gms.ads.OnPaidEventListener (play-services-ads, served only as
// an AAR).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
