package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.RestaurantSelectionHandler;
import com.belratix.app.controllers.helpers.RestaurantSelectionManager;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.WatchRewardedAdDialogView;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsBase;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.UserInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: rewarded videos and interstitials through the AppLovin stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameHarness {
    /** The video offered on a cooking stove finishes its dish and is counted; the daily cap (one) then refuses another. */
    @Test
    public void videoSpeedsUpStoveUntilDailyCap() throws Exception {
        GameActivity activity = startGame();
        ViewUtil.popAllOverlays();
        Cell stove = (Cell) Board.currentBoard().getCell(Vertex.make(0, 0, 2));
        BoardManager.instance().startContractCell(stove, 1001);
        BoardManager.instance().prepareContractCell(stove); // mixed: it cooks for 30 s now
        RestaurantSelectionHandler.instance().tappedAtPoint(stove.getPoint());
        step(300);
        View content = activity.findViewById(android.R.id.content);
        find(content, WatchRewardedAdDialogView.class).findViewById(R.id.watch_button).performClick();
        step(500);
        assertEquals(1f, stove.percentCompleted(), 0f);
        assertEquals(1, AppLovinRewardedVideoAds.getInstance().numVideosSeenToday());
        WatchRewardedAdDialogView noMore = find(content, WatchRewardedAdDialogView.class);
        assertEquals(View.GONE, noMore.findViewById(R.id.watch_button).getVisibility());
        assertFalse(AppLovinRewardedVideoAds.getInstance().isVideoAvailableForPlacement(2));
    }

    /** Placing an item plays an interstitial; the next placement within the minimum interval plays none. */
    @Test
    public void interstitialAfterPlacingOnlyWhenRulesAllow() throws Exception {
        startGame();
        ViewUtil.popAllOverlays();
        StormHashMap saved = GameContext.instance().userInfo.savedState;
        RestaurantSelectionManager.instance().performAction(new ActionWrapper(2, 901, Vertex.make(1, 0, 1), null));
        step(500);
        assertEquals(1, saved.getInt("interstitialAdsViewCountToday"));
        assertTrue(GameContext.instance().now() - saved.getInt("interstitialAdsLastSeenTimestamp") <= 1);
        RestaurantSelectionManager.instance().performAction(new ActionWrapper(2, 901, Vertex.make(4, 0, 1), null));
        step(500);
        assertEquals(1, saved.getInt("interstitialAdsViewCountToday"));
    }

    /** An interstitial that never ended before the app stopped keeps interstitials off for the suppression window. */
    @Test
    public void interruptedInterstitialSuppressesThemForTheWindow() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("InterstitialAdsPending", true).putInt("InterstitialAdsPendingPlacement", 16).commit();
        startGame();
        AppLovinRewardedVideoAds ads = AppLovinRewardedVideoAds.getInstance();
        assertFalse(ads.isInterstitialAvailableForPlacement(16));
        GameContext gc = GameContext.instance();
        gc.userInfo.savedState.put("interstitialAdsSuppressStartTime", gc.now() - gc.appConstants.interstitialAdsSuppressDuration);
        assertTrue(ads.isInterstitialAvailableForPlacement(16));
    }

    /** A loaded interstitial or video stays playable past its request's ten-second timeout, also when the request is answered at once. */
    @Test
    public void loadedAdsOutlastTheirRequestTimeouts() throws Exception {
        startGame();
        ViewUtil.popAllOverlays();
        AppLovinRewardedVideoAds ads = AppLovinRewardedVideoAds.getInstance();
        ads.requestInterstitialForPlacement(16);
        ads.requestVideoForPlacement(2);
        step(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(ads.canPlayInterstitialForPlacement(16));
        GameContext.instance().userInfo.serverTime += 300; // five minutes on, the video's load is too old to count
        ads.requestVideoForPlacement(2); // answered at once by the video still loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(ads.canPlayVideoForPlacement(RewardedVideoAdsBase.RewardedVideoAdsPlacement.TIMER_SPEEDUP));
    }

    /** Each limiter record waits until the oldest view of its full window leaves it; views older than every window drop out. */
    @Test
    public void limiterWaitsForOldestViewOfAFullWindow() {
        GameContext gc = GameContext.instance();
        gc.userInfo = new UserInfo();
        gc.appConstants = new AppGameConstants();
        int now = gc.now();
        StormHashMap config = new StormHashMap();
        config.put("appId", "bakery");
        config.put("clientSecurityToken", "key");
        config.put("userId", "1");
        config.put("limiter", new ArrayList<Object>(List.of(limit(2, 3600), limit(3, 86400))));
        config.put("seenVideoAdsTimestamps", new ArrayList<Object>(List.of(now - 80000, now - 3000, now - 100)));
        gc.rewardedVideoAdsConfig = config;
        AppLovinRewardedVideoAds ads = AppLovinRewardedVideoAds.getInstance();
        ads.setup(RuntimeEnvironment.getApplication(), config);
        assertEquals(6400, (int) ads.secondsUntilNextVideo());
        config.put("seenVideoAdsTimestamps", new ArrayList<Object>(List.of(now - 90000, now - 3000)));
        ads.setup(RuntimeEnvironment.getApplication(), config);
        assertEquals(0, (int) ads.secondsUntilNextVideo());
        assertEquals(1, ads.numVideosSeenToday());
    }

    private static StormHashMap limit(int videos, int seconds) {
        StormHashMap record = new StormHashMap();
        record.put("videos", videos);
        record.put("seconds", seconds);
        return record;
    }
}
