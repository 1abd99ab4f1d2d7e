package com.belratix.base.util.rewardedvideo;

/** Offers a rewarded video to speed up a timer. */
public abstract class RewardedVideoAdsTimerSpeedupProtocol {
    public abstract boolean canShowVideo();

    public abstract void playVideo();
}
