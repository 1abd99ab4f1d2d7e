/*
 * Drives rewarded video and interstitial ads through the AppLovin MAX SDK, tracking each load and
 * play in per-placement state maps keyed by the string that the app-constants placement maps give
 * for a numeric placement. setup must run first: it stores the context, loads the seen-video
 * timestamps, creates the managers and calls initSDK, which builds the state maps and starts SDK
 * initialization. A request marks its key pending, asks the SDK to load and posts a timeout;
 * processVideoRequestForPlacement or processInterstitialRequestForPlacement then caches success or
 * failure and starts any play that was waiting. Playing mutes music and shows a processing overlay
 * through getReadyToPlay, and the play-end and timeout handlers undo that with stopPlay, record
 * tracker events and report the outcome to the registered delegate. Seen-video timestamps and the
 * configured limiter rules decide how long the user must wait before the next rewarded video.
 */
package com.belratix.base.util.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardedVideoAdsBase implements RewardedVideoAdsListener {
    /**
     * Privacy policy address handed to the SDK's terms and privacy flow in finishInitializingSDK.
     */
    static private final String PRIVACY_POLICY_URL = "http://www.studio.example/privacy";

    // Rewarded video settings.
    private static final int REQUEST_GUARANTEE_TIME = 5 * 60; // 5 minutes, in the seconds of GameContext.now().
    /**
     * Milliseconds passed to Handler.postDelayed; when the timeout fires, the still-pending
     * request is processed as a failure.
     */
    private static final int REQUEST_TIMEOUT = 10000; // 10 seconds.

    /**
     * Static, so it is shared by every instance; it is set only from the SDK initialization
     * callback, and isVideoAvailableForPlacement refuses rewarded videos until it is true.
     */
    private static boolean initialized = false;

    /**
     * Numeric placement codes; the RewardedVideoAdsPlacement enum reuses these and adds further
     * codes directly.
     */
    public static final int RewardedVideoAdsPlacementNone = 0;
    public static final int RewardedVideoAdsPlacementHUD = 1;
    public static final int RewardedVideoAdsPlacementTimerSpeedup = 2;
    public static final int RewardedVideoAdsPlacementLevelSelect = 3;
    public static final int RewardedVideoAdsPlacementLevelComplete = 4;
    public static final int RewardedVideoAdsPlacementFreeDart = 5;
    public static final int RewardedVideoAdsPlacementCallHotAirBalloon = 6;
    public static final int RewardedVideoAdsPlacementDailyBonus = 7;
    public static final int RewardedVideoAdsPlacementGameLobbyHUD = 8;
    public static final int RewardedVideoAdsPlacementSpin = 9;
    public static final int RewardedVideoAdsPlacementBattleSpeedup = 10;

    public static final int RewardedVideoAdsPlacementCashMultiplierBoost = 26;
    public static final int RewardedVideoAdsPlacementDoubleWelcomeBonus = 27;

    /**
     * Music setting captured in getReadyToPlay so stopPlay can restore it once the ad ends.
     */
    private boolean currentMusicSetting;
    /**
     * Times, in GameContext.now() units, of plays the user engaged with, appended in play order;
     * setup seeds the list from config and secondsUntilNextVideo prunes and reads it.
     */
    protected List<Integer> seenVideoAdsTimestamps;

    /**
     * Reset at the start of each rewarded show by playRewardedVideoAdSDKForPlacement.
     */
    protected boolean currentRewardedVideoHadError;
    protected boolean currentRewardedVideoWasRewarded;
    protected boolean currentRewardedVideoWasClosed;

    protected boolean currentInterstitialWasClicked;
    /**
     * Delegates keyed by placement key. A rewarded delegate stays registered across plays once its
     * key has any request entry, while an interstitial delegate is removed after it hears one
     * outcome.
     */
    protected Map<String, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate> delegateMap;
    protected Map<String, RewardedVideoAdsProtocol.InterstitialAdsDelegate> interstitialDelegateMap;
    /**
     * Per-key rewarded request state: whether the last finished load succeeded, when the last
     * request started, and whether one is in flight. A missing entry reads as false or as never
     * requested.
     */
    protected Map<String, Boolean> isVideoRequestValidMap;
    protected Map<String, Integer> lastVideoRequestTimeMap;
    protected Map<String, Boolean> isVideoRequestPendingMap;
    /**
     * Same per-key request state for interstitials, used while
     * handleInterstitialRequestsPerPlacement returns true.
     */
    protected Map<String, Boolean> isInterstitialRequestValidMap;
    protected Map<String, Integer> lastInterstitialRequestTimeMap;
    protected Map<String, Boolean> isInterstitialRequestPendingMap;
    /**
     * Single global request state, used instead of the maps only when
     * handleInterstitialRequestsPerPlacement returns false.
     */
    private boolean isInterstitialRequestValid;
    private boolean isInterstitialRequestPending;
    /**
     * Set when a play was asked for before a load finished; it is one flag shared by all
     * placements, so only one waiting interstitial play is tracked at a time.
     */
    private boolean isInterstitialPlayPending;
    private long lastInterstitialRequestTime;
    /**
     * isVideoPlayPending does the same job for rewarded videos; isVideoPlaying is true from
     * getReadyToPlay until stopPlay.
     */
    protected boolean isVideoPlayPending;
    protected boolean isVideoPlaying;

    protected RewardedVideoAdsPlacement currentPlayingRewardedVideoAdsPlacement;
    protected Activity activity;
    /**
     * Each field keeps only the most recently scheduled runnable of its kind, so a cancel removes
     * that one alone.
     */
    private Runnable playVideoTimeoutRunnable;
    private Runnable playInterstitialTimeoutRunnable;
    private Runnable requestVideoTimeoutRunnable;
    private Runnable requestInterstitialTimeoutRunnable;

    /**
     * Main-looper handler, so every timeout runs on the UI thread alongside the view and dialog
     * calls it triggers.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //region Initialization

    static public boolean isInitialized() {
        return initialized;
    }

    private String sdkKey;
    protected Context context;

    /**
     * Must run before any request or play method, since it creates the state maps those methods
     * read. The maps are built even when no ad unit is configured; the SDK itself is set up only
     * if a rewarded or an interstitial ad unit is non-null.
     */
    public void initSDK(String clientToken, String userId) {

        delegateMap = new HashMap<String, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate>();
        interstitialDelegateMap = new HashMap<String, RewardedVideoAdsProtocol.InterstitialAdsDelegate>();

        isVideoRequestValidMap = new HashMap<String, Boolean>();
        lastVideoRequestTimeMap = new HashMap<String, Integer>();
        isVideoRequestPendingMap = new HashMap<String, Boolean>();

        isInterstitialRequestValidMap = new HashMap<String, Boolean>();
        lastInterstitialRequestTimeMap = new HashMap<String, Integer>();
        isInterstitialRequestPendingMap = new HashMap<String, Boolean>();

        if (GameContext.instance().appConstants.appLovinRewardedVideoAdUnit != null || GameContext.instance().appConstants.appLovinInterstitialAdUnit != null) {

            sdkKey = clientToken;
            // Needs context, which setup assigns before calling initSDK.
            AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();

            settings.setUserIdentifier(userId);
            finishInitializingSDK();
        }
    }

    /**
     * Initialization finishes asynchronously: initialized stays false until the callback runs, and
     * a null configuration in the callback leaves it false.
     */
    private void finishInitializingSDK() {
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();

        // Enabling the Terms and Privacy Policy Flow
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(PRIVACY_POLICY_URL));
        settings.getTermsAndPrivacyPolicyFlowSettings().setShowTermsAndPrivacyPolicyAlertInGdpr(true);

        // Built from the client token that initSDK stored, with MAX chosen as the mediation
        // provider.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey)
                .setMediationProvider("max")
                .build();

        AppLovinSdk.getInstance(context).initialize(initConfig, appLovinSdkConfiguration -> {
            // Record whether the AppLovin SDK finished initializing.
            if (appLovinSdkConfiguration == null) {
                Log.e("GameApp", "Finish Initalizing SDK - FAILED");
                initialized = false;
            } else {
                Log.e("GameApp", "Finish Initalizing SDK - SUCCESS");
                initialized = true;
            }
        });
    }

    //region Interstitial API

    public InterstitialAdsManagerBase interstitialAdsManager;

    protected MaxInterstitialAd interstitialAd;

    /**
     * Returns true here, so interstitial state is tracked per placement key; a subclass that
     * returns false switches every interstitial method to the single global fields.
     */
    protected boolean handleInterstitialRequestsPerPlacement() {
        return true;
    }

    /**
     * Returns true only when a new load was started. It declines when the placement is
     * unavailable, when a usable result is already cached, or when a request is already in flight
     * for the key, or globally in single-state mode.
     */
    protected boolean internalRequestInterstitialForPlacement(int placement) {

        String key = placementKeyForInterstitialAdsPlacement(placement);

        if (!isInterstitialAvailableForPlacement(placement)) {
            return false;
        }

        if (canPlayInterstitialForPlacement(placement)) {
            return false;
        }

        boolean perPlacementRequests = handleInterstitialRequestsPerPlacement();
        if (perPlacementRequests && Boolean.TRUE.equals(isInterstitialRequestPendingMap.get(key))) {
            return false;
        }

        if (!perPlacementRequests && isInterstitialRequestPending) {
            return false;
        }

        // Pending is set before the SDK call because requestInterstitialAdSDKForPlacement may
        // report an already-ready ad synchronously, and processInterstitialRequestForPlacement
        // ignores results for requests not marked pending.
        if (perPlacementRequests) {
            isInterstitialRequestPendingMap.put(key, true);
            lastInterstitialRequestTimeMap.put(key, GameContext.instance().now());
        } else {
            isInterstitialRequestPending = true;
            lastInterstitialRequestTime = GameContext.instance().now();
        }

        requestInterstitialAdSDKForPlacement(placement);

        // Schedule timeout.
        requestInterstitialTimeoutRunnable = () -> requestInterstitialTimeout(placement);
        // Fires after REQUEST_TIMEOUT ms and reports failure; if a result already arrived, it
        // finds pending cleared and does nothing.
        handler.postDelayed(requestInterstitialTimeoutRunnable, REQUEST_TIMEOUT);

        return true;
    }

    /**
     * Asserts and refuses when no interstitial manager exists; setup creates one. Requests are
     * also refused while all ad preloading is disabled in app constants.
     */
    @Override
    public boolean requestInterstitialForPlacement(int placement) {
        if (interstitialAdsManager == null) {
            StormUtil.S8Assert(false, "Trying to manage interstitials with no interstitial manager set up!");
            return false;
        }

        if (GameContext.instance().appConstants.disableAllAdPreloading) return false;

        return internalRequestInterstitialForPlacement(placement);
    }

    /**
     * Answers from cached request state only, without asking the SDK whether an ad is ready.
     */
    @Override
    public boolean canPlayInterstitialForPlacement(int placement) {

        if (interstitialAdsManager == null) {
            StormUtil.S8Assert(false, "Trying to manage interstitials with no interstitial manager set up!");
            return false;
        }

        // Compared with request times stored from the same clock. Example: a request stored at
        // 1000 stays usable while now is below 1300, since 1000 > now - 300; at now 1300 it has
        // expired.
        long now = GameContext.instance().now();

        boolean perPlacementRequests = handleInterstitialRequestsPerPlacement();
        if (perPlacementRequests) {
            String key = placementKeyForInterstitialAdsPlacement(placement);

            // These locals shadow the global fields. A key with no entry counts as not pending,
            // not valid and requested at time 0, which fails the recency test once now is at least
            // 300.
            boolean isInterstitialRequestPending = false;
            if (isInterstitialRequestPendingMap.containsKey(key)) {
                isInterstitialRequestPending = isInterstitialRequestPendingMap.get(key);
            }

            boolean isInterstitialRequestValid = false;
            if (isInterstitialRequestValidMap.containsKey(key)) {
                isInterstitialRequestValid = isInterstitialRequestValidMap.get(key);
            }

            long lastInterstitialRequestTime = 0;
            if (lastInterstitialRequestTimeMap.containsKey(key)) {
                lastInterstitialRequestTime = lastInterstitialRequestTimeMap.get(key);
            }

            boolean canPlay = !isInterstitialRequestPending && isInterstitialRequestValid &&
                    !isInterstitialPlayPending && (lastInterstitialRequestTime > now - REQUEST_GUARANTEE_TIME);

            return canPlay;
        } else {
            boolean canPlay = !isInterstitialRequestPending && isInterstitialRequestValid &&
                    !isInterstitialPlayPending && (lastInterstitialRequestTime > now - REQUEST_GUARANTEE_TIME);

            return canPlay;
        }
    }

    /**
     * Creates the interstitial ad object lazily from the configured ad unit. An ad that is already
     * ready is reported as a success at once; otherwise loadAd starts a load and the key stays
     * pending until a result is processed or the request timeout fires.
     */
    public void requestInterstitialAdSDKForPlacement(int placement) {

        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(GameContext.instance().appConstants.appLovinInterstitialAdUnit);
        }

        if (interstitialAd.isReady()) {
            processInterstitialRequestForPlacement(InterstitialAdsPlacement.fromValue(placement), true);
        } else {
            interstitialAd.loadAd();
        }
    }

    /**
     * Timeout path: reports a failed request, which is ignored if a result already cleared the
     * pending flag.
     */
    private void requestInterstitialTimeout(int placement) {
        processInterstitialRequestForPlacement(InterstitialAdsPlacement.fromValue(placement), false);
    }

    /**
     * Ignores results for requests not in flight. Otherwise it caches the result, clears
     * pending, and, if a play was waiting, either starts it or fails the delegate and clears the
     * persisted pending flag. The delegate is removed once notified, so it hears at most one
     * outcome from here.
     */
    public void processInterstitialRequestForPlacement(InterstitialAdsPlacement placement, boolean success) {
        String key = placementKeyForInterstitialAdsPlacement(placement.value);
        boolean perPlacementRequests = handleInterstitialRequestsPerPlacement();
        // Only a result for a request in flight is processed.
        if ((perPlacementRequests && !Boolean.TRUE.equals(isInterstitialRequestPendingMap.get(key))) ||
                (!perPlacementRequests && !isInterstitialRequestPending)) return; // Callback is no longer valid.

        // Cache the returned result.
        if (perPlacementRequests) {
            isInterstitialRequestPendingMap.put(key, false);
            isInterstitialRequestValidMap.put(key, success);
        } else {
            isInterstitialRequestPending = false;
            isInterstitialRequestValid = success;
        }

        if (isInterstitialPlayPending) {

            // Re-read from the cache just written, so this equals success for whichever mode is
            // active.
            boolean requestedInterstitialValid = perPlacementRequests ? Boolean.TRUE.equals(isInterstitialRequestValidMap.get(key)) : isInterstitialRequestValid;

            if (requestedInterstitialValid) {

                // On a successful start the delegate stays registered for the play-end or
                // play-timeout handler to notify.
                boolean result = startInterstitialForPlacement(placement.value);

                if (!result && interstitialDelegateMap.get(key) != null) {
                    interstitialDelegateMap.get(key).didPlayInterstitial(false);
                    interstitialDelegateMap.remove(key);
                }
            } else {
                isInterstitialPlayPending = false;

                if (interstitialDelegateMap.get(key) != null) {
                    interstitialDelegateMap.get(key).didPlayInterstitial(false);
                    interstitialDelegateMap.remove(key);
                }

                onInterstitialFlowEnd();
            }
        }

        // Cancels the latest request timeout so it cannot report a second result for this request.
        handleInterstitialRequestEndForPlacement();
    }

    /**
     * Clears the waiting flag and consumes the cached result before showing, so the same load is
     * not counted as playable again. After a successful show it mutes music and shows the overlay,
     * then, when a positive play timeout is configured, schedules playInterstitialTimeout, which
     * handleInterstitialPlayStartForPlacement cancels once the ad starts.
     */
    private boolean startInterstitialForPlacement(int placement) {

        isInterstitialPlayPending = false;

        boolean perPlacementRequests = handleInterstitialRequestsPerPlacement();
        if (perPlacementRequests) {
            isInterstitialRequestValidMap.put(placementKeyForInterstitialAdsPlacement(placement), false);
        } else {
            isInterstitialRequestValid = false;
        }

        boolean result = playInterstitialAdSDKForPlacement(placement);
        if (result) {
            getReadyToPlay();

            if (GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout > 0) {
                playInterstitialTimeoutRunnable = () -> playInterstitialTimeout(placement);

                // The config value is in seconds; for example 30 becomes 30000 ms for postDelayed.
                int rewardedVideoAdsPlayTimeout = GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout * 1000;

                handler.postDelayed(playInterstitialTimeoutRunnable, rewardedVideoAdsPlayTimeout);
            }

        }

        return result;
    }

    /**
     * Returns false without touching state when the ad is missing or not ready, or the placement
     * has no key. Otherwise it resets the click flag, marks that an ad was watched and shows the
     * ad under the placement key with the bucket custom data.
     */
    public boolean playInterstitialAdSDKForPlacement(int placement) {

        if (interstitialAd == null || !interstitialAd.isReady()) return false;

        String key = placementKeyForInterstitialAdsPlacement(placement);

        if (key == null) {
            return false;
        }

        currentInterstitialWasClicked = false;

        GameContext.instance().setRewardedVideoWatched(true);

        interstitialAd.showAd(key, customData(), activity);

        return true;
    }

    /**
     * Stores the activity the show calls use, and persists the pending flag with the placement
     * before anything else, so if the flow never reaches onInterstitialFlowEnd the next setup
     * finds the flag. With no usable load cached it marks a waiting play and returns whether a
     * request started; the play then begins in processInterstitialRequestForPlacement.
     */
    @Override
    public boolean playInterstitialForPlacement(int placement, Activity activity) {

        if (!isInterstitialAvailableForPlacement(placement)) {
            return false;
        }

        this.activity = activity;

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("InterstitialAdsPending", true);
        editor.putInt("InterstitialAdsPendingPlacement", placement);
        editor.apply();

        if (!canPlayInterstitialForPlacement(placement)) {
            isInterstitialPlayPending = true;
            return internalRequestInterstitialForPlacement(placement);
        }

        return startInterstitialForPlacement(placement);
    }

    /**
     * Registers the delegate before playing because a ready ad can be resolved synchronously
     * inside the call; a false return unregisters it. Plays in the game activity from CallCenter,
     * and the placement is round-tripped through the enum, so an unknown code is passed on as 0.
     */
    @Override
    public boolean playInterstitialForPlacement(int placement, RewardedVideoAdsProtocol.InterstitialAdsDelegate delegate) {

        String key = placementKeyForInterstitialAdsPlacement(placement);
        if (key == null) {
            return false;
        }

        interstitialDelegateMap.put(key, delegate);

        boolean ret = playInterstitialForPlacement(InterstitialAdsPlacement.fromValue(placement).getValue(), CallCenter.getGameActivity());
        if (!ret) {
            interstitialDelegateMap.remove(key);
        }

        return ret;
    }

    /**
     * Checks, in order, that the manager exists, interstitials are enabled, an ad unit is
     * configured, the user's level meets the minimum, and the user is not a payer when ads are
     * limited to non-payers.
     */
    @Override
    public boolean isUserEligibleForInterstitialAds() {
        if (interstitialAdsManager == null) {
            StormUtil.S8Assert(false, "Trying to manage interstitials with no interstitial manager set up!");
            return false;
        }

        if (!GameContext.instance().appConstants.interstitialAdsEnabled) {
            return false;
        }

        if (GameContext.instance().appConstants.appLovinInterstitialAdUnit == null ||
                GameContext.instance().appConstants.appLovinInterstitialAdUnit.isEmpty()) {
            return false;
        }

        UserInfo userInfo = GameContext.instance().userInfo;
        int userLevel = userInfo.getLevel();
        if (userLevel < GameContext.instance().appConstants.minLevelForInterstitialAds) {
            return false;
        }

        return !(GameContext.instance().appConstants.onlyShowInterstitialToNonPayers && userInfo.isPayer);
    }

    /**
     * Beyond user eligibility, the placement must map to a known enum value and have a config
     * entry under its decimal string, for example "2" for placement 2, whose enabled value is
     * Boolean TRUE; the interstitial manager makes the final decision.
     */
    @Override
    public boolean isInterstitialAvailableForPlacement(int placement) {

        if (!isUserEligibleForInterstitialAds()) {
            return false;
        }

        InterstitialAdsPlacement interstitialAdsPlacement = InterstitialAdsPlacement.fromValue(placement);
        if (interstitialAdsPlacement == InterstitialAdsPlacement.INTERSTITIAL_PLACEMENT_NONE) {
            return false;
        }

        String placementKey = String.valueOf(placement);
        StormHashMap placementClassData = (StormHashMap) GameContext.instance().appConstants.interstitialAdsPlacements.get(placementKey);

        if (placementClassData == null || !placementClassData.containsKey("enabled") || !Boolean.TRUE.equals(placementClassData.get("enabled"))) {
            return false;
        }

        return interstitialAdsManager.isInterstitialAvailableForPlacement(InterstitialAdsPlacement.fromValue(placement));
    }

    /**
     * Resets the per-play result flags and records the playing placement before showing, so this
     * play's callbacks start from a clean state. Returns false, with nothing changed, when the ad
     * is not ready or the placement has no key.
     */
    public boolean playRewardedVideoAdSDKForPlacement(int placement) {

        if (rewardedAd == null || !rewardedAd.isReady()) return false;

        String key = placementKeyForRewardedVideoAdsPlacement(placement);

        if (key == null) {
            return false;
        }

        this.currentRewardedVideoHadError = false;
        this.currentRewardedVideoWasRewarded = false;
        this.currentRewardedVideoWasClosed = false;

        this.currentPlayingRewardedVideoAdsPlacement = RewardedVideoAdsPlacement.fromValue(placement);

        Log.e("GameApp", "PlayRewardedVideoAdSDKForPlacement: placement " + placement + " placementKey " + key);

        GameContext.instance().setRewardedVideoWatched(true);
        rewardedAd.showAd(key, customData(), activity);
        return true;
    }

    // endregion

    //region Data Setup

    public boolean isVideoAvailableByCap() {
        // A value of zero or less from secondsUntilNextVideo means no limiter rule is currently
        // full.
        return (secondsUntilNextVideo() <= 0);
    }

    public boolean isVideoAvailable() {
        return isVideoAvailableByCap();
    }

    /**
     * Returns the largest wait across all limiter rules, or 0, and prunes the timestamp list as a
     * side effect. Example: one rule of 3 videos per 3600 s, timestamps 1000, 2000 and 2500, now
     * 3000: index 0 is already inside the window and three timestamps follow from it, so the wait
     * is 1000 + 3600 - 3000 = 1600.
     */
    @Override
    public Integer secondsUntilNextVideo() {
        int now = GameContext.instance().now();
        // Drops timestamps older than the longest rule window, since no rule can count them any
        // more.
        while (!seenVideoAdsTimestamps.isEmpty() && seenVideoAdsTimestamps.get(0) + maxInterval() < now) {
            seenVideoAdsTimestamps.remove(0);
        }
        int time = 0;
        for (StormHashMap record : limiter()) {
            // Each record must hold Integer values under videos and seconds for these casts to
            // succeed.
            int videos = (int) record.get("videos");
            int seconds = (int) record.get("seconds");
            // A rule with fewer than one video, or with more videos than there are recorded
            // timestamps, cannot be full and is skipped.
            if (videos < 1 || seenVideoAdsTimestamps.size() < videos) continue;
            // Stays -1 unless some timestamp is newer than now minus the rule's seconds; the wait
            // is then counted from the first such timestamp.
            int oldestDataPoint = -1;
            for (int i = 0; i < seenVideoAdsTimestamps.size(); i++) {
                // -1 means every data point is too old
                if (seenVideoAdsTimestamps.get(i) > now - seconds) {
                    oldestDataPoint = i;
                    break;
                }
            }
            // build up rest time if needed. if there is a data point too old skip cause its not important anymore
            if (oldestDataPoint >= 0 && seenVideoAdsTimestamps.size() - oldestDataPoint >= videos) {
                // need to see if any data points are too old and find the right one to calculate from
                time = Math.max(seenVideoAdsTimestamps.get(oldestDataPoint) + seconds - now, time);
            }
        }

        return time;
    }

    /**
     * Reads the limiter list of rule maps from the rewarded video config; the double cast is
     * unchecked, so element types are not verified here.
     */
    public ArrayList<StormHashMap> limiter() {

        return (ArrayList<StormHashMap>) (ArrayList<?>) GameContext.instance().rewardedVideoAdsConfig.get("limiter");
    }

    /**
     * Longest window among the rules, or 0 when there are none, in which case pruning drops every
     * timestamp older than now.
     */
    public int maxInterval() {
        int max = 0;
        for (StormHashMap i : limiter()) {
            max = Math.max((int) i.get("seconds"), max);
        }
        return max;
    }

    /**
     * Counts whatever timestamps are held, which reflects pruning only as of the last
     * secondsUntilNextVideo call.
     */
    @Override
    public int numVideosSeenToday() {
        return seenVideoAdsTimestamps.size();
    }

    //endregion

    //region Keys

    public String placementKeyForInterstitialAdsPlacement(int placement) {
        // Formats the placement as a decimal string, for example 5 becomes "5", and looks that up.
        String placementStringFormatter = "%d";
        return placementKeyForInterstitialAdsPlacement(String.format(placementStringFormatter, placement));
    }

    /**
     * Returns null when no map is configured or the placement has no entry; callers treat null as
     * an unsupported placement.
     */
    public String placementKeyForInterstitialAdsPlacement(String placement) {
        HashMap<String, String> placementMap = GameContext.instance().appConstants.ironSourceInterstitialPlacementMap;
        if (placementMap == null) return null;
        return placementMap.get(placement);
    }

    /**
     * Same lookup against the rewarded placement map; null means the placement has no key.
     */
    public String placementKeyForRewardedVideoAdsPlacement(int placement) {
        String placementStringFormatter = "%d";
        Map placementMap = GameContext.instance().appConstants.ironSourceRewardedVideoAdsPlacementMap;
        if (placementMap == null) return null;
        String key = (String) placementMap.get(String.format(placementStringFormatter, placement));
        return key;
    }

    //endregion

    //region Rewarded Video API

    @Override
    public boolean isVideoAvailableForPlacement(int placement) {

        // A rewarded video needs a configured ad unit; when a reward manager exists, both the
        // frequency cap and the manager must allow the placement; and the SDK must have finished
        // initializing.
        if (GameContext.instance().appConstants.appLovinRewardedVideoAdUnit == null ||
                GameContext.instance().appConstants.appLovinRewardedVideoAdUnit.isEmpty()) {
            return false;
        }

        if (rewardManager != null) {
            if (!isVideoAvailable() || !rewardManager.isPlacementAvailable(placement)) {
                return false;
            }
        }

        if (!isInitialized()) {
            return false;
        }

        return true;
    }

    /**
     * Reports only whether the single shared rewarded ad is ready; the placement does not affect
     * the answer.
     */
    @Override
    public boolean isVideoLoadedForPlacement(int placement) {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * The delegate is registered even when preloading is disabled, so a later play can still
     * report to it; a placement with no key returns without notifying the delegate.
     */
    @Override
    public void requestVideoForPlacement(int placement, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate) {

        String key = placementKeyForRewardedVideoAdsPlacement(placement);
        if (key == null) {
            return;
        }

        delegateMap.put(key, delegate);

        if (GameContext.instance().appConstants.disableAllAdPreloading) return;

        requestVideoForPlacement(placement);
    }

    /**
     * Unlike the request variant, an unmapped placement is reported to the delegate at once as not
     * played.
     */
    @Override
    public void playVideoForPlacement(int placement, RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate) {
        Log.e("GameApp", "RewardedVideoAdsBase > playVideoForPlacement: placement " + placement);

        String key = placementKeyForRewardedVideoAdsPlacement(placement);
        if (key == null) {
            delegate.didPlayVideo(false);
            return;
        }

        delegateMap.put(key, delegate);

        playVideoForPlacement(placement);
    }

    /**
     * Pairs with stopPlay: saves the music setting and turns music off for the ad, shows the
     * processing overlay and posts kModalViewControllerPresented.
     */
    public void getReadyToPlay() {
        isVideoPlaying = true;

        // Store the current music setting so it can be restored after the ad.
        UserInfo user = GameContext.instance().userInfo;
        currentMusicSetting = user.isMusicSoundEnabled;
        // Disable music while the ad plays.
        if (currentMusicSetting) {
            user.isMusicSoundEnabled = false;
            MusicController.instance().syncMusicSettings();
        }

        // Show processing.
        ViewUtil.setProcessing(true);

        NSNotificationCenter.defaultCenter().postNotificationNameObject("kModalViewControllerPresented", this);
    }

    /**
     * Restores music only when the stored setting differs from the current one, which avoids a
     * needless sync.
     */
    public void stopPlay() {
        isVideoPlaying = false;

        // Restore music settings that the SDK may have changed.
        UserInfo user = GameContext.instance().userInfo;
        if (user.isMusicSoundEnabled != currentMusicSetting) {
            user.isMusicSoundEnabled = currentMusicSetting;
            MusicController.instance().syncMusicSettings();
        }

        // Hide processing.
        NSNotificationCenter.defaultCenter().postNotificationNameObject("kModalViewControllerWillDismiss", this);
        ViewUtil.setProcessing(false);
    }

    /**
     * Runs when a started show has not reported its start within the configured time: it ends the
     * play state and tells the delegate false.
     */
    public void playVideoTimeout(int placement) {

        RewardedVideoAdsPlacement rewardedVideoAdsPlacement = RewardedVideoAdsPlacement.fromValue(placement);

        stopPlay();

        String key = placementKeyForRewardedVideoAdsPlacement(rewardedVideoAdsPlacement.getValue());

        if (delegateMap.get(key) != null) {

            delegateMap.get(key).didPlayVideo(false);

            // The delegate is cleared only for a key that has no request entry; once a key has
            // been requested its entry remains, even as false, so the delegate stays registered.
            if (!isVideoRequestPendingMap.containsKey(key)) {
                delegateMap.put(key, null);
            }
        }
    }

    /**
     * Preloads only while preloading is enabled; an unknown code becomes NONE before the request.
     */
    @Override
    public void requestVideoForPlacement(int placement) {

        if (GameContext.instance().appConstants.disableAllAdPreloading) return;

        internalRequestVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement));
    }

    /**
     * JSON sent with each show, for example {"bucketId": 7} for bucket 7.
     */
    private String customData() {

        return String.format("{\"bucketId\": %d}", bucketId);
    }

    /**
     * Timeout path for rewarded requests; ignored if a result already cleared the pending flag.
     */
    public void requestVideoTimeout(int placement) {
        processVideoRequestForPlacement(RewardedVideoAdsPlacement.fromValue(placement), false);
    }

    /**
     * Removes only the most recently posted request timeout.
     */
    public void handleVideoRequestEnd() {
        if (requestVideoTimeoutRunnable != null)
            handler.removeCallbacks(requestVideoTimeoutRunnable);
    }

    /**
     * Ignores results for keys not pending, then caches the result and clears pending. A waiting
     * play starts on success; on failure the user sees the localized error dialog and the delegate
     * hears false. The request timeout is cancelled last in every processed case.
     */
    protected void processVideoRequestForPlacement(RewardedVideoAdsPlacement rewardedVideoAdsPlacement, boolean start) {
        String key = placementKeyForRewardedVideoAdsPlacement(rewardedVideoAdsPlacement.getValue());

        if (!Boolean.TRUE.equals(isVideoRequestPendingMap.get(key))) {
            return;
        }
        // Cache the returned result.
        isVideoRequestPendingMap.put(key, false);
        isVideoRequestValidMap.put(key, start);

        // If we should handle starting the video, do so.
        if (isVideoPlayPending) {
            // Hide processing.
            ViewUtil.setProcessing(false);

            // The overlay shown by playVideoForPlacement while waiting has just been hidden; on a
            // successful show startPlayVideoForPlacement shows it again through getReadyToPlay.
            if (Boolean.TRUE.equals(isVideoRequestValidMap.get(key))) {
                startPlayVideoForPlacement(rewardedVideoAdsPlacement);
            } else {
                isVideoPlayPending = false;
                String errorMessage = GameContext.instance().serverLocalizedString("rewardedVideoAdsErrorMessage");
                MessageDialogView.getViewWithFailureMessage(context, errorMessage).show();


                if (delegateMap.get(key) != null) {
                    delegateMap.get(key).didPlayVideo(false);

                    if (!isVideoRequestPendingMap.containsKey(key)) {
                        delegateMap.put(key, null);
                    }
                }
            }
        }

        // Remove the request timeout.
        handleVideoRequestEnd();
    }

    /**
     * All must hold: no request in flight, the last result succeeded, the SDK ad is ready, no play
     * is waiting or running, and the last request started within REQUEST_GUARANTEE_TIME seconds. A
     * key never requested fails the containsKey check.
     */
    public boolean canPlayVideoForPlacement(RewardedVideoAdsPlacement rewardedVideoAdsPlacement) {
        String key = placementKeyForRewardedVideoAdsPlacement(rewardedVideoAdsPlacement.getValue());

        return !Boolean.TRUE.equals(isVideoRequestPendingMap.get(key)) && Boolean.TRUE.equals(isVideoRequestValidMap.get(key)) && isVideoLoadedForPlacement(rewardedVideoAdsPlacement.getValue()) &&
                !isVideoPlayPending && !isVideoPlaying &&
                lastVideoRequestTimeMap.containsKey(key) && lastVideoRequestTimeMap.get(key) > GameContext.instance().now() - REQUEST_GUARANTEE_TIME;
    }

    protected MaxRewardedAd rewardedAd;

    /**
     * Gets the shared rewarded ad for the configured unit on first use. A ready ad is reported as
     * a success synchronously, which is why the caller marks the key pending first; a new load
     * leaves the result to a later process call or the timeout.
     */
    public void requestRewardedVideoAdSDKForPlacement(int placement) {

        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(GameContext.instance().appConstants.appLovinRewardedVideoAdUnit);
        }

        if (!rewardedAd.isReady()) {
            rewardedAd.loadAd();
        } else {
            processVideoRequestForPlacement(RewardedVideoAdsPlacement.fromValue(placement), true);
        }
    }

    /**
     * Returns without notifying anyone when the placement is unavailable. Otherwise it either
     * starts at once or marks a waiting play, requests a load and shows the overlay;
     * processVideoRequestForPlacement finishes the waiting case.
     */
    @Override
    public void playVideoForPlacement(int placement) {
        Log.e("GameApp", "RewardedVideoAdsBase > playVideoForPlacement: placement " + placement);

        if (!isVideoAvailableForPlacement(placement)) {
            return;
        }

        if (!canPlayVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement))) {
            isVideoPlayPending = true;
            // Request a new video.
            internalRequestVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement));

            // Show processing.
            ViewUtil.setProcessing(true);
            return;
        }

        startPlayVideoForPlacement(RewardedVideoAdsPlacement.fromValue(placement));
    }

    /**
     * Clears the waiting flag and consumes the cached result before showing, so the same load is
     * not replayed. After a successful show it prepares the play state and, if a positive timeout
     * in seconds is configured, schedules playVideoTimeout in milliseconds;
     * handleVideoPlayStartForPlacement cancels it.
     */
    public void startPlayVideoForPlacement(RewardedVideoAdsPlacement rewardedVideoAdsPlacement) {
        // We are no longer in a play-pending state.
        isVideoPlayPending = false;

        // Mark the loaded request as used.
        isVideoRequestValidMap.put(placementKeyForRewardedVideoAdsPlacement(rewardedVideoAdsPlacement.getValue()), false);

        boolean result = playRewardedVideoAdSDKForPlacement(rewardedVideoAdsPlacement.getValue());
        if (result) {
            getReadyToPlay();

            if (GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout > 0) {
                playVideoTimeoutRunnable = () -> playVideoTimeout(rewardedVideoAdsPlacement.getValue());

                int rewardedVideoAdsPlayTimeout = GameContext.instance().appConstants.rewardedVideoAdsPlayTimeout * 1000;

                handler.postDelayed(playVideoTimeoutRunnable, rewardedVideoAdsPlayTimeout);
            }
        }
    }

    /**
     * Starts a load only for a configured, available placement with no usable cached result and no
     * request in flight. Pending and the request time are recorded before the SDK call so a
     * synchronous ready result is accepted; the timeout is posted afterwards, and if the result
     * already arrived it finds pending false and is ignored.
     */
    public void internalRequestVideoForPlacement(RewardedVideoAdsPlacement rewardedVideoAdsPlacement) {
        if (GameContext.instance().appConstants.appLovinRewardedVideoAdUnit == null ||
                GameContext.instance().appConstants.appLovinRewardedVideoAdUnit.isEmpty()) {
            return;
        }

        // Skip if videos aren't available for this placement.
        if (!isVideoAvailableForPlacement(rewardedVideoAdsPlacement.getValue())) return;

        String key = placementKeyForRewardedVideoAdsPlacement(rewardedVideoAdsPlacement.getValue());

        if (canPlayVideoForPlacement(rewardedVideoAdsPlacement)) return;

        // Already requesting a video.
        if (Boolean.TRUE.equals(isVideoRequestPendingMap.get(key))) return;

        // We have a request in motion.
        isVideoRequestPendingMap.put(key, true);
        lastVideoRequestTimeMap.put(key, GameContext.instance().now());

        requestRewardedVideoAdSDKForPlacement(rewardedVideoAdsPlacement.getValue());

        // Schedule timeout.
        requestVideoTimeoutRunnable = () -> requestVideoTimeout(rewardedVideoAdsPlacement.getValue());
        handler.postDelayed(requestVideoTimeoutRunnable, REQUEST_TIMEOUT);
    }

    /**
     * Ends the play state, adds a timestamp for the frequency cap on an engaged play, tracks the
     * end reason and tells the delegate true only for USER_ENGAGED.
     */
    protected void handleVideoPlayEndForPlacement(RewardedVideoAdsPlacement rewardedVideoAdsPlacement, RewardVideoAdDismissReason reason) {

        stopPlay();

        String rewardedVideoPlayEndReason = "";
        switch (reason) {
            case USER_ENGAGED:
                // Log amount watched.
                seenVideoAdsTimestamps.add(GameContext.instance().now());
                Log.e("GameApp", "RewardedVideoAdsBase > ADD > handleVideoPlayEndForPlacement: " + seenVideoAdsTimestamps + " \nSize: " + seenVideoAdsTimestamps.size());
                rewardedVideoPlayEndReason = "UserEngaged";
                break;
            case ABORTED:
                rewardedVideoPlayEndReason = "Aborted";
                break;
            // ERROR falls through, so errors are tracked as VideoEnded here, while the
            // interstitial tracker records Error.
            case ERROR:
            case VIDEO_ENDED:
                rewardedVideoPlayEndReason = "VideoEnded";
                break;
        }

        // Record the reason the video ended.
        ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
        changeEvent.key = "rewardedVideoPlayEndReason";
        // Joins placement and reason, for example "1#UserEngaged" for the HUD placement.
        changeEvent.value = String.format("%d#%s", rewardedVideoAdsPlacement.getValue(), rewardedVideoPlayEndReason);
        GameContext.instance().addChangeEvent(changeEvent);

        String key = placementKeyForRewardedVideoAdsPlacement(rewardedVideoAdsPlacement.getValue());
        RewardedVideoAdsProtocol.RewardedVideoAdsDelegate delegate = delegateMap.get(key);
        if (delegate != null) {
            Log.e("GameApp", "handleVideoPlayEndForPlacement > didPlayVideo reason: " + reason);
            delegate.didPlayVideo(reason == RewardVideoAdDismissReason.USER_ENGAGED);

            if (!isVideoRequestPendingMap.containsKey(key)) {
                delegateMap.put(key, null);
            }
        }
    }

    /**
     * Cancels the play timeout so a started ad is not later reported as failed, then tracks the
     * start.
     */
    public void handleVideoPlayStartForPlacement(RewardedVideoAdsPlacement rewardedVideoAdsPlacement) {
        // Remove the play-timeout.
        if (playVideoTimeoutRunnable != null)
            handler.removeCallbacks(playVideoTimeoutRunnable);

        ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
        changeEvent.key = "rewardedVideoPlayStart";
        changeEvent.value = String.valueOf(rewardedVideoAdsPlacement.getValue());
        GameContext.instance().addChangeEvent(changeEvent);
    }

    /**
     * Maps numeric codes to rewarded placements; codes 16 to 19 have no member.
     */
    public enum RewardedVideoAdsPlacement {
        NONE(RewardedVideoAdsPlacementNone),
        HUD(RewardedVideoAdsPlacementHUD),
        TIMER_SPEEDUP(RewardedVideoAdsPlacementTimerSpeedup),
        LEVEL_SELECT(RewardedVideoAdsPlacementLevelSelect),
        LEVEL_COMPLETE(RewardedVideoAdsPlacementLevelComplete),
        FREE_DART(RewardedVideoAdsPlacementFreeDart),
        CALL_HOT_AIR_BALLOON(RewardedVideoAdsPlacementCallHotAirBalloon),
        DAILY_BONUS(RewardedVideoAdsPlacementDailyBonus),
        GAME_LOBBY_HUD(RewardedVideoAdsPlacementGameLobbyHUD),
        SPIN(RewardedVideoAdsPlacementSpin),
        BATTLE_SPEEDUP(RewardedVideoAdsPlacementBattleSpeedup),
        MORE_MOVES(11),
        MORE_ENERGY(12),
        MORE_TIME(13),
        NO_DOOM_PLUS_RESOURCES(14),
        ANTI_CHOCOLATE_PLUS_RESOURCES(15),
        OUT_OF_ENERGY(20),
        OUT_OF_MOVES(21),
        POST_GAME_MORE_KEYS(22),
        AUTO_DAUB(23),
        ENTER_TOURNAMENT(24),
        REPLAY_TOURNAMENT(25),
        CASH_MULTIPLIER_BOOST(RewardedVideoAdsPlacementCashMultiplierBoost),
        DOUBLE_WELCOME_BONUS(RewardedVideoAdsPlacementDoubleWelcomeBonus),
        LEVEL_SELECT_MORE_MOVES(28),
        LEVEL_SELECT_MORE_CHESTS(29),
        LEVEL_SELECT_POWER_UP(30),
        HUD_LOOT(31);

        private final int value;

        RewardedVideoAdsPlacement(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search; any unknown code, such as 16, returns NONE, which getValue then passes on
         * as 0.
         */
        public static RewardedVideoAdsPlacement fromValue(int value) {
            for (RewardedVideoAdsPlacement unit : RewardedVideoAdsPlacement.values()) {
                if (unit.value == value) {
                    return unit;
                }
            }
            return NONE;
        }
    }

    /**
     * Interstitial placement codes; key lookups use the decimal form of each value.
     */
    public enum InterstitialAdsPlacement {
        INTERSTITIAL_PLACEMENT_NONE(0),
        INTERSTITIAL_PLACEMENT_LEVEL_START(1),
        INTERSTITIAL_PLACEMENT_LEVEL_COMPLETE_BEFORE_END_DIALOG(2),
        INTERSTITIAL_PLACEMENT_LEVEL_COMPLETE_AFTER_END_DIALOG(3),
        INTERSTITIAL_PLACEMENT_SELL_CITIZEN_AFTER_HATCH(4),
        INTERSTITIAL_PLACEMENT_PLACE_CITIZEN_AFTER_HATCH(5),
        INTERSTITIAL_PLACEMENT_AFTER_START_EVOLVE_CITIZEN(6),
        INTERSTITIAL_PLACEMENT_AFTER_FINISH_EVOLVE_CITIZEN(7),
        INTERSTITIAL_PLACEMENT_AFTER_START_BREED_CITIZEN(8),
        INTERSTITIAL_PLACEMENT_AFTER_FINISH_BREED_CITIZEN(9),
        INTERSTITIAL_PLACEMENT_AFTER_BATTLE(10),
        INTERSTITIAL_PLACEMENT_AFTER_MINING(11),
        INTERSTITIAL_PLACEMENT_START_TIMER_CONTRACT(12),
        INTERSTITIAL_PLACEMENT_HARVEST_CONTRACT(13),
        INTERSTITIAL_PLACEMENT_CLEAR_COUNTER(14),
        INTERSTITIAL_PLACEMENT_HANDLE_DEAD_CONTRACT(15),
        INTERSTITIAL_PLACEMENT_PLACE_ITEM_IN_WORLD(16);

        private final int value;

        InterstitialAdsPlacement(final int newValue) {
            value = newValue;
        }

        /**
         * Unknown codes return INTERSTITIAL_PLACEMENT_NONE, which
         * isInterstitialAvailableForPlacement rejects.
         */
        public static InterstitialAdsPlacement fromValue(int value) {
            for (InterstitialAdsPlacement unit : InterstitialAdsPlacement.values()) {
                if (unit.getValue() == value) {
                    return unit;
                }
            }
            return INTERSTITIAL_PLACEMENT_NONE;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * These values travel in the interstitial notification's result entry, for example -1 for
     * ERROR.
     */
    public enum RewardVideoAdDismissReason {
        ERROR(-1),
        USER_ENGAGED(0),
        ABORTED(1),
        VIDEO_ENDED(2);

        private final int value;

        RewardVideoAdDismissReason(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Must be called before the rest of the class is used; an invalid config leaves everything
     * unset. Otherwise it stores the context and bucket id, restores seen timestamps or starts an
     * empty list, creates the managers, initializes the SDK, optionally preloads a HUD video and
     * applies any leftover interstitial suppression.
     */
    @Override
    public void setup(Context context, StormHashMap config) {

        if (!isConfigValid(config)) {
            Log.e("GameApp", "AppLovin - Setup params not valid");
            return;
        }

        this.context = context;

        String sdkKey = config.getString("clientSecurityToken");
        String userId = config.getString("userId");
        bucketId = config.getInt("bucketId");

        if (config.containsKey("seenVideoAdsTimestamps")) {
            seenVideoAdsTimestamps = (List<Integer>) config.getArray("seenVideoAdsTimestamps");

            Log.e("GameApp", "RewardedVideoAdsBase > setup > seenVideoAdsTimestamps: " + seenVideoAdsTimestamps + " \nSize: " + seenVideoAdsTimestamps.size());

        }
        // Covers both a missing key and a null array, so secondsUntilNextVideo has a list to work
        // with after setup.
        if (seenVideoAdsTimestamps == null) {
            seenVideoAdsTimestamps = new ArrayList<>();
        }

        rewardManager = new RewardedVideoAdsRewardManager();
        interstitialAdsManager = new InterstitialAdsManagerBase();

        initSDK(sdkKey, userId);

        // Preloads the HUD video at setup only when delayed requests are off in ConfigManager and
        // login preloading is not disabled.
        if (!ConfigManager.instance().boolValue(ConfigManager.C_ENABLE_DELAYED_REWARDED_VIDEO_REQUEST) &&
                !GameContext.instance().appConstants.disableLoginAdPreloading &&
                // Don't request a video if we can't show one anyway.
                isVideoAvailableForPlacement(RewardedVideoAdsPlacementHUD)) {
            requestVideoForPlacement(RewardedVideoAdsPlacementHUD);
        }

       // Runs after the managers exist, since it may call the interstitial manager.
       suppressInterstitialAdsIfNecessary();
    }

    /**
     * Set from config in setup and sent with each show through customData.
     */
    public int bucketId;

    public RewardedVideoAdsRewardManager rewardManager;


    //endregion

    //region Interstitial Ads


    private void onInterstitialFlowEnd() {
        // Clears the persisted pending flag set by playInterstitialForPlacement, marking the flow
        // as finished so the next setup does not suppress interstitials.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("InterstitialAdsPending", false);
        editor.apply();
    }


    /**
     * Ends the play state and tracks the reason. The delegate hears true for USER_ENGAGED,
     * VIDEO_ENDED and ABORTED and false only for ERROR, while the notification carries the raw
     * reason value. USER_ENGAGED also adds a timestamp to the list the rewarded video cap reads.
     */
    protected void handleInterstitialPlayEndForPlacement(InterstitialAdsPlacement interstitialPlacement, RewardVideoAdDismissReason reason) {

        stopPlay();

        String interstitialPlayEndReason = "";
        switch (reason) {
            case USER_ENGAGED:
                interstitialPlayEndReason = "UserEngaged";
                // Log amount watched.
                seenVideoAdsTimestamps.add(GameContext.instance().now());
                break;
            case ABORTED:
                interstitialPlayEndReason = "Aborted";
                break;
            case ERROR:
                interstitialPlayEndReason = "Error";
                break;
            case VIDEO_ENDED:
                interstitialPlayEndReason = "VideoEnded";
                break;
        }

        // Record the reason the interstitial ended.
        ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
        changeEvent.key = "interstitialPlayEndReason";
        changeEvent.value = String.format("%d#%s", interstitialPlacement.getValue(), interstitialPlayEndReason);
        GameContext.instance().addChangeEvent(changeEvent);

        boolean didPlayInterstitial = (reason == RewardVideoAdDismissReason.USER_ENGAGED ||
                reason == RewardVideoAdDismissReason.VIDEO_ENDED ||
                reason == RewardVideoAdDismissReason.ABORTED);

        StormHashMap info = new StormHashMap();
        info.put("result", reason.getValue());
        NSNotificationCenter.defaultCenter().postNotificationNameObjectUserInfo("RewardedVideoInterstitialDidPlayNotification", this, info);

        String key = placementKeyForInterstitialAdsPlacement(interstitialPlacement.value);
        RewardedVideoAdsProtocol.InterstitialAdsDelegate delegate = interstitialDelegateMap.get(key);
        if (delegate != null) {
            delegate.didPlayInterstitial(didPlayInterstitial);
            interstitialDelegateMap.remove(key);
        }

        onInterstitialFlowEnd();
    }


    /**
     * Records a seen event and the last-seen time on the interstitial manager, cancels the play
     * timeout, tracks the start and hides the overlay.
     */
    public void handleInterstitialPlayStartForPlacement(InterstitialAdsPlacement interstitialPlacement) {
        // Track the fact that we've seen an ad.
        ChangeEvent.InterstitialAdsSeenChangeEvent interstitialAdsSeenChangeEvent = new ChangeEvent.InterstitialAdsSeenChangeEvent();
        int currentTime = GameContext.instance().now();

        interstitialAdsSeenChangeEvent.time = currentTime;
        GameContext.instance().addChangeEvent(interstitialAdsSeenChangeEvent);
        interstitialAdsManager.setInterstitialLastSeenTimestamp(currentTime);

        handler.removeCallbacks(playInterstitialTimeoutRunnable);

        ChangeEvent.TrackerChangeEvent changeEvent = new ChangeEvent.TrackerChangeEvent();
        changeEvent.key = "interstitialPlayStart";
        changeEvent.value = String.format("%d", interstitialPlacement.getValue());
        GameContext.instance().addChangeEvent(changeEvent);

        // Hide processing.
        ViewUtil.setProcessing(false);
    }

    // Handle the play-timeout.
    private void playInterstitialTimeout(int placement) {
        // Ends the play state, tells the delegate false and clears the persisted flag, so a
        // stalled show is not treated as pending on the next setup.
        stopPlay();
        String key = placementKeyForInterstitialAdsPlacement(placement);
        RewardedVideoAdsProtocol.InterstitialAdsDelegate delegate = interstitialDelegateMap.get(key);
        if (delegate != null) {
            delegate.didPlayInterstitial(false);
            interstitialDelegateMap.remove(key);
        }

        onInterstitialFlowEnd();
    }

    private void handleInterstitialRequestEndForPlacement() {
        // Remove the request timeout.
        if (requestInterstitialTimeoutRunnable != null)
            handler.removeCallbacks(requestInterstitialTimeoutRunnable);
    }

    /**
     * Runs from setup. A flag still set means the last interstitial flow never reached
     * onInterstitialFlowEnd; when a positive suppress duration is configured, it records a
     * suppression event for the stored placement, which defaults to 0, clears the flag and tells
     * the manager the time. With no duration the flag is left as it is.
     */
    public void suppressInterstitialAdsIfNecessary() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.getBoolean("InterstitialAdsPending", false) && GameContext.instance().appConstants.interstitialAdsSuppressDuration > 0) {
            int placement = sharedPreferences.getInt("InterstitialAdsPendingPlacement", 0);
            ChangeEvent.SuppressInterstitialAdsChangeEvent interstitialAdsSuppressionChangeEvent = new ChangeEvent.SuppressInterstitialAdsChangeEvent();
            interstitialAdsSuppressionChangeEvent.placement = placement;
            interstitialAdsSuppressionChangeEvent.time = GameContext.instance().now();
            GameContext.instance().addChangeEvent(interstitialAdsSuppressionChangeEvent);

            // We've processed this error, so reset it.
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("InterstitialAdsPending", false);
            editor.apply();

            interstitialAdsManager.handleInterstitialsSuppressedAtTime(interstitialAdsSuppressionChangeEvent.time);
        }
    }
    //endregion

    private boolean isConfigValid(StormHashMap config) {

        // Setup requires the appId, clientSecurityToken and userId keys; a null config is invalid.
        if (config == null) return false;

        if (!config.containsKey("appId")) return false;

        if (!config.containsKey("clientSecurityToken")) return false;

        if (!config.containsKey("userId")) return false;

        return true;
    }

}
