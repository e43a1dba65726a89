// Stand-in for com.applovin.mediation.MaxReward (applovin-sdk, served only as an AAR): the reward a
// rewarded ad grants.
package com.applovin.mediation;

public interface MaxReward {
}
