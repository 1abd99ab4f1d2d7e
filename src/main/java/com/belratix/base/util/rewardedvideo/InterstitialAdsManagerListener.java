package com.belratix.base.util.rewardedvideo;

/** Decides when interstitials may show and records when they were seen or cut short. */
public interface InterstitialAdsManagerListener {
    boolean isInterstitialAvailableForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement placement);

    void handleInterstitialsSuppressedAtTime(int time);

    void setInterstitialLastSeenTimestamp(int time);
}
