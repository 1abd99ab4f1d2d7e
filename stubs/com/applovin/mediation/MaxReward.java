// Stand-in for AppLovin MAX's reward of a watched rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
