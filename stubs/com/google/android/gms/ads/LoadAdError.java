// Stand-in for com.google.android.gms.ads.LoadAdError (play-services-ads, served only as an AAR):
// why an ad request brought no ad.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
