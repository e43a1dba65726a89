// Stand-in for com.facebook.ads.AdError (audience-network-sdk, served only as an AAR): why an ad did
// not load.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
