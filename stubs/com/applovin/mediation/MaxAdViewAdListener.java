// Stand-in for com.applovin.mediation.MaxAdViewAdListener (applovin-sdk, served only as an AAR).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
