// Stand-in for com.google.android.gms.ads.AdValue (play-services-ads, served only as an AAR): the
// revenue an impression earned, handed to an OnPaidEventListener.
package com.google.android.gms.ads;

public final class AdValue {
}
