/*
 * Decides whether an interstitial ad may be shown, and records each view and each suppression in
 * the user's savedState map. Every key it writes is also reported through a UserInfo change event
 * whose setting is the key prefixed with "savedState." and whose value is the number as a decimal
 * string. isInterstitialAvailableForPlacement reads back what handleInterstitialsSuppressedAtTime
 * and setInterstitialLastSeenTimestamp store, and compares those int times with GameContext.now();
 * the placement argument is not consulted. The single instance is created lazily on first access.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.TimeUtil;
import com.belratix.dolphin.model.ChangeEvent;

import java.util.AbstractMap;

public class InterstitialAdsManagerBase implements InterstitialAdsManagerListener
{
    ///////////////////////////////////////Singleton definition/////////////////////////////////////////////
    private static InterstitialAdsManagerBase _instance;
    
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static InterstitialAdsManagerBase getInstance()
    {
        if (null == _instance)
        {
            _instance = new InterstitialAdsManagerBase();
        }
        return _instance;
    }
    
    // 1. Check if it needs to be suppressed because of a recent abort
    // 2. Check if it needs to be suppressed because of a minimum interval
    // 3. Check if it needs to be suppressed because of a daily view cap
    @Override
    @SuppressWarnings("unchecked")
    public boolean isInterstitialAvailableForPlacement(RewardedVideoAdsBase.InterstitialAdsPlacement placement)
    {
        @SuppressWarnings("rawtypes")
        AbstractMap savedState = GameContext.instance().userInfo.savedState;
        // Without saved state no throttle can be evaluated, so no ad is offered.
        if (null == savedState)
        {
            return false;
        }
        int now = GameContext.instance().now();

        // 1. Check if it needs to be suppressed because of a recent abort
        int interstitialAdsSuppressDuration = GameContext.instance().appConstants.interstitialAdsSuppressDuration;
        // A missing key stays 0, and the "> 0" guards below treat 0 as never set.
        int interstitialAdsSuppressStartTime = 0;
        if (savedState.containsKey("interstitialAdsSuppressStartTime"))
        {
            interstitialAdsSuppressStartTime = ((Integer) savedState.get("interstitialAdsSuppressStartTime")).intValue();
        }
        // Example: start 1000 and duration 300 block now = 1000 through 1299; ads are allowed
        // again from 1300.
        if (interstitialAdsSuppressStartTime > 0 &&
                now < interstitialAdsSuppressStartTime + interstitialAdsSuppressDuration)
        {
            return false;
        }

        // 2. Check if it needs to be suppressed because of a minimum interval
        int interstitialAdsLastSeenTimestamp = 0;
        if (savedState.containsKey("interstitialAdsLastSeenTimestamp"))
        {
            interstitialAdsLastSeenTimestamp = ((Integer) savedState.get("interstitialAdsLastSeenTimestamp")).intValue();
        }
        int minTimeUntilNextInterstitialAdInSeconds = GameContext.instance().appConstants.minTimeUntilNextInterstitialAdInSeconds;
        // Example: last seen at 5000 with a minimum of 120 blocks any now below 5120.
        if (interstitialAdsLastSeenTimestamp > 0 &&
                now < interstitialAdsLastSeenTimestamp + minTimeUntilNextInterstitialAdInSeconds)
        {
            return false;
        }

        // 3. Check if it needs to be suppressed because of a daily view cap
        int interstitialAdsLastSeenDayTimestamp = 0;
        if (savedState.containsKey("interstitialAdsLastSeenDayTimestamp"))
        {
            interstitialAdsLastSeenDayTimestamp = ((Integer) savedState.get("interstitialAdsLastSeenDayTimestamp")).intValue();
        }

        int interstitialAdsViewCountToday = 0;
        if (savedState.containsKey("interstitialAdsViewCountToday"))
        {
            interstitialAdsViewCountToday = ((Integer) savedState.get("interstitialAdsViewCountToday")).intValue();
        }

        int interstitialAdsDayCap = GameContext.instance().appConstants.interstitialAdsDayCap;
        // The cap applies only when it is positive and the stored day equals today's UTC day. A
        // count left over from an earlier day is ignored here, so the limit effectively resets at
        // the UTC day boundary without anything being written. Example: cap 3 and count 3 on the
        // same day returns false.
        if (interstitialAdsDayCap > 0 &&
                TimeUtil.getUTCDateTimestampForTimestamp(now) == interstitialAdsLastSeenDayTimestamp &&
                interstitialAdsViewCountToday >= interstitialAdsDayCap)
        {
            return false;
        }
        
        return true;
    }

    @Override
    public void handleInterstitialsSuppressedAtTime(int suppressStartTime)
    {
        @SuppressWarnings("unchecked")
        AbstractMap<String, Object> savedState = GameContext.instance().userInfo.savedState;
        // Unlike the availability check, this assumes savedState is non-null.
        savedState.put("interstitialAdsSuppressStartTime", suppressStartTime);

        ChangeEvent.UserInfo userInfoChangeEvent = new ChangeEvent.UserInfo();
        userInfoChangeEvent.setting = "savedState.interstitialAdsSuppressStartTime";
        userInfoChangeEvent.value = String.valueOf(suppressStartTime);
        GameContext.instance().addChangeEvent(userInfoChangeEvent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setInterstitialLastSeenTimestamp(int timestamp)
    {
        @SuppressWarnings("rawtypes")
        AbstractMap savedState = GameContext.instance().userInfo.savedState;
        // This stamp is what the minimum-interval check reads.
        savedState.put("interstitialAdsLastSeenTimestamp", timestamp);

        ChangeEvent.UserInfo userInfoChangeEvent = new ChangeEvent.UserInfo();
        userInfoChangeEvent.setting = "savedState.interstitialAdsLastSeenTimestamp";
        userInfoChangeEvent.value = String.valueOf(timestamp);
        GameContext.instance().addChangeEvent(userInfoChangeEvent);
        
        int interstitialAdsDayCap = GameContext.instance().appConstants.interstitialAdsDayCap;
        // Day counters are maintained only while a cap is configured; with a cap of 0 the stored
        // day and count are left untouched.
        if (interstitialAdsDayCap > 0)
        {
            int utcDateTimestamp = TimeUtil.getUTCDateTimestampForTimestamp(timestamp);
            int interstitialLastSeenDayTimestamp = 0;
            int interstitialAdsViewCountToday = 0;

            // If either key is absent, both are treated as 0, so the count restarts at 1 below.
            if (!savedState.containsKey("interstitialAdsLastSeenDayTimestamp") ||
                    !savedState.containsKey("interstitialAdsViewCountToday"))
            {
                interstitialLastSeenDayTimestamp = 0;
                interstitialAdsViewCountToday = 0;
            }
            else
            {
                interstitialLastSeenDayTimestamp = ((Integer) savedState.get("interstitialAdsLastSeenDayTimestamp")).intValue();
                interstitialAdsViewCountToday = ((Integer) savedState.get("interstitialAdsViewCountToday")).intValue();
            }
            
            // Example: stored day D with count 2 and a new view on day D gives 3; a view on a
            // later day stores that day and resets the count to 1.
            int updatedInterstitialAdsViewCountToday = 1;
            if (utcDateTimestamp == interstitialLastSeenDayTimestamp)
            {
                updatedInterstitialAdsViewCountToday = interstitialAdsViewCountToday + 1;
            }
            else
            {
                // The day key and its event are written only when the day changes, while the count
                // is written and reported on every call.
                savedState.put("interstitialAdsLastSeenDayTimestamp", utcDateTimestamp);
                
                ChangeEvent.UserInfo dayTimestampChangeEvent = new ChangeEvent.UserInfo();
                dayTimestampChangeEvent.setting = "savedState.interstitialAdsLastSeenDayTimestamp";
                dayTimestampChangeEvent.value = String.valueOf(utcDateTimestamp);
                GameContext.instance().addChangeEvent(dayTimestampChangeEvent);
            }

            savedState.put("interstitialAdsViewCountToday", updatedInterstitialAdsViewCountToday);

            ChangeEvent.UserInfo viewCountChangeEvent = new ChangeEvent.UserInfo();
            viewCountChangeEvent.setting = "savedState.interstitialAdsViewCountToday";
            viewCountChangeEvent.value = String.valueOf(updatedInterstitialAdsViewCountToday);
            GameContext.instance().addChangeEvent(viewCountChangeEvent);
        }
    }
}
