/*
 * Models the reward granted for watching a rewarded video as a type, an id and a quantity, plus a
 * lazily built info map. BaseAdsRewardFactory.rewardFor picks the subclass from the type string
 * and fills in those fields. grantRewardsWithChangeEvent copies them into the change event and
 * then calls storeRewards. Only GemReward stores anything, by adding its quantity to favorAmount.
 * LootReward takes its code from currentCode and its time from the latest seen-video timestamp.
 */
package com.belratix.base.util.rewardedvideo;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.rewardedvideo.applovin.AppLovinRewardedVideoAds;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.UserInfo;

import java.util.List;

public abstract class RewardedVideoAdsReward
{
    private static final String GEM = "Gem";
    private static final String ITEM = "Item";
    private static final String LOOT = "Loot";
    
    public int rewardId;
    public int quantity;
    public String type;
    private StormHashMap _rewardInfo;
    
    /**
     * Fields go into the event first and the reward is applied after; in the base class the code
     * is the empty string and storing does nothing.
     */
    public void grantRewardsWithChangeEvent(ChangeEvent.GrantVideoAdsReward changeEvent)
    {
        changeEvent.rewardType = this.type;
        changeEvent.rewardId = this.rewardId;
        changeEvent.quantity = this.quantity;
        changeEvent.rewardCode = this.rewardCode();
        this.storeRewards();
    }
    
    public boolean isAvailable()
    {
        return true;
    }
    
    public int itemId()
    {
        return rewardInfo().getInt("itemId");
    }
    
    protected String rewardCode()
    {
        return "";
    }

    /**
     * Built once and cached, so the map reflects rewardId and quantity as they were on the first
     * call; changing those fields later does not update it.
     */
    public StormHashMap rewardInfo()
    {
        if (_rewardInfo == null)
        {
            _rewardInfo = generateRewardInfo();
        }
        return _rewardInfo;
    }
    
    public int rewardQuantity()
    {
        return rewardInfo().getInt("quantity");
    }
    
    public void storeRewards()
    {
        // No op
    }
    
    public StormHashMap generateRewardInfo()
    {
        return StormHashMap.EMPTY_MAP;
    }

    public static final class LootReward extends RewardedVideoAdsReward
    {
        /**
         * Returned as the reward code; it is null until a caller assigns it.
         */
        public String currentCode;
        
        @Override
        protected String rewardCode()
        {
            return currentCode;
        }
        
        public int lootTime()
        {
            // The loot time is the last entry of the list, or 0 when the list is null or empty.
            List<Integer> seenVideoAdsTimestamps = AppLovinRewardedVideoAds.getInstance().seenVideoAdsTimestamps;
            if (seenVideoAdsTimestamps != null && seenVideoAdsTimestamps.size() > 0)
            {
                return seenVideoAdsTimestamps.get(seenVideoAdsTimestamps.size() - 1);
            }
            return 0;
        }
    }
    
    public static final class GemReward extends RewardedVideoAdsReward
    {
        @Override
        public StormHashMap generateRewardInfo()
        {
            StormHashMap rewardInfo = new StormHashMap();
            // Gems always report itemId 0, whatever rewardId holds.
            rewardInfo.put("itemId", 0);
            rewardInfo.put("quantity", quantity);
            return rewardInfo;
        }

        @Override
        public void storeRewards()
        {
            UserInfo userInfo = GameContext.instance().userInfo;
            // Adds the quantity directly to the user's favorAmount.
            userInfo.favorAmount = userInfo.favorAmount + this.quantity;
        }
    }
    
    public static final class ItemReward extends RewardedVideoAdsReward
    {
        @Override
        public StormHashMap generateRewardInfo()
        {
            StormHashMap rewardInfo = new StormHashMap();
            // For items, the map's itemId comes from rewardId.
            rewardInfo.put("itemId", rewardId);
            rewardInfo.put("quantity", quantity);
            return rewardInfo;
        }
    }
    
    public interface RewardedVideoAdsRewardFactory
    {
        RewardedVideoAdsReward rewardFor(String type, int id, int qty);
        RewardedVideoAdsReward itemReward();
        RewardedVideoAdsReward lootReward();
        RewardedVideoAdsReward gemReward();
    }

    public static final class BaseAdsRewardFactory implements RewardedVideoAdsRewardFactory
    {
        public BaseAdsRewardFactory()
        {
        }
        
        @Override
        public RewardedVideoAdsReward rewardFor(String type, int id, int qty)
        {
            RewardedVideoAdsReward reward = null;
            // Calling equals on the constant means a null type does not throw; anything other than
            // "Item" or "Loot", including null, becomes a GemReward. Example: rewardFor("Item",
            // 42, 3) yields an ItemReward whose info is itemId 42 and quantity 3.
            if (ITEM.equals(type))
            {
                reward = itemReward();
                reward.type = ITEM;
            }
            else if (LOOT.equals(type))
            {
                reward = lootReward();
                reward.type = LOOT;
            }
            else
            {
                reward = gemReward();
                reward.type = GEM;
            }

            // The id and quantity are set after construction, so they must be in place before
            // rewardInfo() is first called.
            reward.rewardId = id;
            reward.quantity = qty;
            
            return reward;
        }

        @Override
        public RewardedVideoAdsReward itemReward()
        {
            return new ItemReward();
        }

        @Override
        public RewardedVideoAdsReward lootReward()
        {
            return new LootReward();
        }

        @Override
        public RewardedVideoAdsReward gemReward()
        {
            return new GemReward();
        }
    }
}
