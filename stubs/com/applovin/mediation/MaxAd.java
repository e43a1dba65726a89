// Stand-in for com.applovin.mediation.MaxAd (applovin-sdk, served only as an AAR): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
