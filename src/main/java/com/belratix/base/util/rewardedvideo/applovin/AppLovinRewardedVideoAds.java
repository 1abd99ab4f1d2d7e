/*
 * Connects AppLovin MAX to RewardedVideoAdsBase. Each request first records its placement and, on
 * first use, creates the MAX ad object and attaches a listener, then hands off to the base
 * request. The MAX callbacks pass only a MaxAd, so the listeners use the recorded placements. Each
 * load, display and hide callback is reported to the matching base process or handle method. A
 * rewarded video's reward is granted through rewardManager as soon as MAX reports it, and the
 * dismiss reason then depends on whether that report came before the hide.
 */
package com.belratix.base.util.rewardedvideo.applovin;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;

/**
 * Rewarded videos and interstitials through AppLovin MAX: registers the ad listeners and turns
 * their load, show, reward and hide reports into RewardedVideoAdsBase's request and play steps.
 */
public class AppLovinRewardedVideoAds extends RewardedVideoAdsBase {
    /**
     * Created lazily by getInstance and kept for the process.
     */
    private static AppLovinRewardedVideoAds instance;

    /**
     * The placement that a rewarded load callback reports for, which is always the most recently
     * requested one.
     */
    private RewardedVideoAdsPlacement requestedVideoPlacement = RewardedVideoAdsPlacement.NONE;
    private InterstitialAdsPlacement requestedInterstitialPlacement = InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE;
    /**
     * Kept apart from the requested placement, so a new request made during a play does not change
     * which placement the display and hide callbacks report.
     */
    private InterstitialAdsPlacement playingInterstitialPlacement = InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE;

    public static synchronized AppLovinRewardedVideoAds getInstance() {
        if (instance == null) {
            instance = new AppLovinRewardedVideoAds();
        }
        return instance;
    }

    private final MaxRewardedAdListener rewardedListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            processVideoRequestForPlacement(requestedVideoPlacement, true);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Uses the base class's current playing placement, not requestedVideoPlacement.
            handleVideoPlayStartForPlacement(currentPlayingRewardedVideoAdsPlacement);
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Set before granting so that onAdHidden can choose USER_ENGAGED. With no
            // rewardManager the reward is skipped, but the flag is still set.
            currentRewardedVideoWasRewarded = true;
            if (rewardManager != null) {
                rewardManager.grantRewardForPlacement(currentPlayingRewardedVideoAdsPlacement.getValue());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            currentRewardedVideoWasClosed = true;
            // Closing before onUserRewarded gives ABORTED.
            handleVideoPlayEndForPlacement(currentPlayingRewardedVideoAdsPlacement,
                    currentRewardedVideoWasRewarded ? RewardVideoAdDismissReason.USER_ENGAGED : RewardVideoAdDismissReason.ABORTED);
        }
    };

    private final MaxAdListener interstitialListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            processInterstitialRequestForPlacement(requestedInterstitialPlacement, true);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            handleInterstitialPlayStartForPlacement(playingInterstitialPlacement);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Interstitials have no reward step, so every hide ends them with VIDEO_ENDED.
            handleInterstitialPlayEndForPlacement(playingInterstitialPlacement, RewardVideoAdDismissReason.VIDEO_ENDED);
        }
    };

    @Override
    public void requestRewardedVideoAdSDKForPlacement(int placement) {
        // Recorded before the base request runs, so a load callback reads this placement.
        requestedVideoPlacement = RewardedVideoAdsPlacement.fromValue(placement);
        // The MAX ad object for the configured ad unit is made once and reused for every later
        // request, with the listener attached only that first time.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit);
            rewardedAd.setListener(rewardedListener);
        }
        super.requestRewardedVideoAdSDKForPlacement(placement);
    }

    @Override
    public void requestInterstitialAdSDKForPlacement(int placement) {
        requestedInterstitialPlacement = InterstitialAdsPlacement.fromValue(placement);
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(GameContext.instance().appConstants.appLovinInterstitialAdUnit);
            interstitialAd.setListener(interstitialListener);
        }
        super.requestInterstitialAdSDKForPlacement(placement);
    }

    @Override
    public boolean playInterstitialAdSDKForPlacement(int placement) {
        // Set before the base play, so the display and hide callbacks report this placement.
        playingInterstitialPlacement = InterstitialAdsPlacement.fromValue(placement);
        return super.playInterstitialAdSDKForPlacement(placement);
    }
}
