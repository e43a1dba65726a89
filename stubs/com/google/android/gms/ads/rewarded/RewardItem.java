// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (play-services-ads, served only as an
// AAR): the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
