package com.belratix.base.util.rewardedvideo;

/** The callbacks of a rewarded video or interstitial play. */
public abstract class RewardedVideoAdsProtocol {
    public interface RewardedVideoAdsDelegate {
        void didPlayVideo(boolean seenVideo);
    }

    public interface InterstitialAdsDelegate {
        void didPlayInterstitial(boolean played);
    }
}
