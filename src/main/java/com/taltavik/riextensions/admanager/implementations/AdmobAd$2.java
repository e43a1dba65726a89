/*
 * Paid-event listener for AdMob ads whose callback does nothing.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

class AdmobAd$2 implements OnPaidEventListener {

    public void onPaidEvent(AdValue adValue) {
    }

}
