// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (play-services-ads, served only as an
// AAR): the adapter class whose request extras (such as "npa") an AdRequest carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
