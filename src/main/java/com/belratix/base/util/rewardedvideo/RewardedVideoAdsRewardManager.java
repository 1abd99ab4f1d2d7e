package com.belratix.base.util.rewardedvideo;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.ChangeEvent;

/**
 * The rewards of rewarded videos, per placement, from rewardedVideoAdsConfig "rewards":
 * {"<placement id>": {"rewardType": "Gem"|"Item"|"Loot", "rewardId": n, "quantity": n}}.
 * A placement without a reward offers no video.
 */
public class RewardedVideoAdsRewardManager {
    private final RewardedVideoAdsReward.RewardedVideoAdsRewardFactory factory = new RewardedVideoAdsReward.BaseAdsRewardFactory();

    public RewardedVideoAdsRewardManager() {
    }

    public RewardedVideoAdsReward rewardForPlacement(int placement) {
        StormHashMap config = GameContext.instance().rewardedVideoAdsConfig;
        StormHashMap rewards = config == null ? null : config.getDictionary("rewards");
        StormHashMap info = rewards == null ? null : rewards.getDictionary(String.valueOf(placement));
        if (info == null) {
            return null;
        }
        return factory.rewardFor(info.getString("rewardType"), info.getInt("rewardId"), info.getInt("quantity"));
    }

    public boolean isPlacementAvailable(int placement) {
        RewardedVideoAdsReward reward = rewardForPlacement(placement);
        return reward != null && reward.isAvailable();
    }

    /** Gives the player the placement's reward and tells the server with a change event. */
    public void grantRewardForPlacement(int placement) {
        RewardedVideoAdsReward reward = rewardForPlacement(placement);
        if (reward == null) {
            return;
        }
        ChangeEvent.GrantVideoAdsReward changeEvent = new ChangeEvent.GrantVideoAdsReward();
        reward.grantRewardsWithChangeEvent(changeEvent);
        GameContext.instance().addChangeEvent(changeEvent);
    }
}
