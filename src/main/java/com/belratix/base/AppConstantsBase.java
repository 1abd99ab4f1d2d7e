/*
 * Holds app-wide settings: server URLs, ad and interstitial rules, particle tuning, store URLs,
 * analytics ids and asset paths. Most fields are public and read directly. The camera slope and
 * particle getters substitute built-in defaults when a value is unset, so callers should use those
 * getters rather than the raw fields.
 */
package com.belratix.base;

public class AppConstantsBase {

	public String baseUrl;
	public String iapUrl;
	public String manifestUrl;
	public String serverImagePathRoot;
	public int adRefreshSeconds;

	/**
	 * Private, so it is read through cameraSlope() and written only through setCameraSlope.
	 */
	private float cameraSlope;

	public int minStoreProductPriceTierToRemoveInterstitialAds;
	public String appLovinInterstitialAdUnit;
	public String appLovinRewardedVideoAdUnit;
	public boolean interstitialAdsEnabled;
	public boolean interstitialAdRewardEnabled;
	public boolean onlyShowInterstitialToNonPayers;
	public boolean disableLoginAdPreloading;
	public boolean disableAllAdPreloading;
	public boolean showNoAdsBanner;
	public int minLevelForInterstitialAds;
	public int interstitialAdsPlayAttempts;
	public int interstitialAdsSuppressDuration;
	public int minTimeUntilNextInterstitialAdInSeconds;
	public int rewardedVideoAdsPlayTimeout;
	public int interstitialAdsDayCap;
	public int interstitialAdRewardItemId;
	public int interstitialAdRewardQuantity;
	public int ironSourceVideoAbortDelay;
	public StormHashMap interstitialAdsPlacements;

	public int bitakHubMinLevel;
	public boolean bitakHubEnabled;

	public int particleCutOffFPS;
	public int particleTargetFPS;
	public float particleTimeout;
	public int saleEndTime;

	/**
	 * Fallbacks for the particle getters when the configured value is zero or negative.
	 */
	private final float DEFAULT_PARTICLE_TIMEOUT = 0.5f;
	private final int DEFAULT_PARTICLE_TARGET_FPS = 30;
	private final int DEFAULT_PARTICLE_CUT_OFF_FPS = 8;

	public float adEngagementCallTimeoutInSeconds;

	public String androidMarketUrl;
	public String androidMarketUrlSuffix;
	public String amazonMarketUrl;
	public String amazonMarketUrlSuffix;
	public String googleAnalyticsAccountId;
	public String googleAnalyticsTrackingPrefix;

	public String uiKitImagePath;
	public String defaultPackagePath;
	public String defaultImagePath;
	public String hudImagePath;
	public String avatarThumbnailPath;
	public String defaultSoundPath;

	public StormHashMap soundEffectNames;
	public StormHashMap uiImagePaths;

	public float cameraSlope() {
		// Zero counts as unset. For example, an unset slope gives 0.495, and a stored 0.6 is
		// returned as is.
		if (0 != cameraSlope)
			return cameraSlope;

		return 0.495f;
	}

	public String defaultImagePath() {
		return defaultImagePath;
	}

	public int getParticleCutOffFPS() {
		// Non-positive values count as unset. For example, 0 or -3 gives 8, and 12 gives 12. The
		// two getters below follow the same rule.
		return particleCutOffFPS <= 0 ? DEFAULT_PARTICLE_CUT_OFF_FPS : particleCutOffFPS;
	}

	public int getParticleTargetFPS() {
		return particleTargetFPS <= 0 ? DEFAULT_PARTICLE_TARGET_FPS : particleTargetFPS;
	}

	public float getParticleTimeout() {
		return particleTimeout <= 0 ? DEFAULT_PARTICLE_TIMEOUT : particleTimeout;
	}

	public void setCameraSlope(Object o) {
		// The argument must be a Float: any other type throws ClassCastException, and null throws
		// NullPointerException when unboxed.
		cameraSlope = (Float) o;
	}
}
