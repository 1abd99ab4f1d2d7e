package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * The player's rank in each achievement (achievement id -> rank). A rank is the number of the
 * achievement's thresholds its counter has reached; the counters are UserInfo totals. A rank the
 * game changes is queued for the server as a user-info change event.
 */
public class UserAchievement {
    public StormHashMap ranks;

    public UserAchievement(StormHashMap achievementRanks) {
        ranks = achievementRanks != null ? achievementRanks : new StormHashMap();
    }

    /** Takes the server's ranks when it sent newer ones (force: even if not higher). */
    public void checkForServerUpdate(boolean force) {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo == null || userInfo.achievementRanks == null || userInfo.achievementRanks == ranks) return;
        for (String key : userInfo.achievementRanks.keySet()) {
            if (force || userInfo.achievementRanks.getInt(key) > ranks.getInt(key)) {
                ranks.put(key, userInfo.achievementRanks.getInt(key));
            }
        }
    }

    /** 10 served dishes, 20 neighbours, 30 sent gifts, 40 collected gifts, 60 spent favor points. */
    static long counterFor(int achievementId, UserInfo u) {
        switch (achievementId) {
            case 10: return u.totalHarvestings;
            case 20: return u.groupSize - 1;
            case 30: return u.totalSentGifts;
            case 40: return u.totalCollectedGifts;
            case 60: return u.totalSpentFavorPoints;
            default: return 0;
        }
    }

    /**
     * Raises the rank of an achievement to what its counter has reached. Returns whether it rose.
     * checkServer first takes the server's ranks; onlyUp keeps a rank from going down.
     */
    public static boolean increaseRankIfNeeded(int achievementId, boolean checkServer, boolean onlyUp) {
        GameContext gc = GameContext.instance();
        if (gc.achievements == null || gc.userInfo == null) return false;
        Achievement achievement = gc.achievements.get(String.valueOf(achievementId));
        if (achievement == null || achievement.rankThresholds == null) return false;
        UserAchievement user = gc.userAchievements();
        if (checkServer) user.checkForServerUpdate(false);
        long count = counterFor(achievementId, gc.userInfo);
        int rank = 0;
        ArrayList<Integer> thresholds = achievement.rankThresholds;
        while (rank < thresholds.size() && count >= thresholds.get(rank)) rank++;
        String key = String.valueOf(achievementId);
        int old = user.ranks.getInt(key);
        if (rank == old || (onlyUp && rank < old)) return false;
        user.ranks.put(key, rank);
        ChangeEvent.UserInfo event = new ChangeEvent.UserInfo(); // the server keeps the new rank
        event.time = gc.now();
        event.setting = "achievementRanks." + key;
        event.value = String.valueOf(rank);
        gc.addChangeEvent(event);
        return rank > old;
    }
}
