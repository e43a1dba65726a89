// Stand-in for com.applovin.mediation.MaxError (applovin-sdk, served only as an AAR): why an ad did
// not load or show.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
