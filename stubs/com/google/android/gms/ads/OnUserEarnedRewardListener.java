// Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener (play-services-ads, served
// only as an AAR).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
