// Stand-in for AppLovin MAX's rewarded ad listener: adds the reward report.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
