/*
 * Declares the calls through which the game works with rewarded videos and interstitials, each
 * keyed by an int placement id. A provider is set up once with a Context and a StormHashMap
 * config. Interstitials can then be requested, checked and played, and their result goes to either
 * an Activity or a delegate. Rewarded videos are requested and played with or without a delegate,
 * alongside per-user limits on how often videos may be watched.
 */
package com.belratix.base.util.rewardedvideo;

import android.app.Activity;
import android.content.Context;

import com.belratix.base.StormHashMap;

/** Rewarded videos and interstitials by placement id. */
public interface RewardedVideoAdsListener {
    void setup(Context context, StormHashMap config);

    boolean requestInterstitialForPlacement(int placement);

    boolean canPlayInterstitialForPlacement(int placement);

    boolean playInterstitialForPlacement(int placement, Activity activity);

    boolean playInterstitialForPlacement(int placement, RewardedVideoAdsProtocol.InterstitialAdsDelegate delegate);

    boolean isUserEligibleForInterstitialAds();

    boolean isInterstitialAvailableForPlacement(int placement);

    /**
     * Boxed Integer, so an implementation can return null instead of a count of seconds.
     */
    Integer secondsUntilNextVideo();

    int numVideosSeenToday();

    boolean isVideoAvailableForPlacement(int placement);

    boolean isVideoLoadedForPlacement(int placement);

    /**
     * With a delegate, the caller learns through didPlayVideo whether the video was seen.
     */
    void requestVideoForPlacement(int placement, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate);

    void requestVideoForPlacement(int placement);

    void playVideoForPlacement(int placement, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate);

    void playVideoForPlacement(int placement);
}
