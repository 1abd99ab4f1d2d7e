package com.belratix.dolphin.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;

/**
 * The player's own record (reply key "userInfo"): money, experience, counters, settings, quest
 * progress. serverTime/clientTime pin the server clock (GameContextBase.now).
 */
public class UserInfo extends ModelObject {
    public int id;
    public String name;
    public String accountName;
    public String avatar;
    public String helpUrl;
    public long cash;
    public int favorAmount;
    public int experience;
    public int displayExperience;
    public int groupSize;
    public int karmaAmount;
    public int happiness;
    public int changeEventVersion;
    public int serverTime;
    public int clientTime;
    public int tutorialState;
    public int totalSpentFavorPoints;
    public long totalSpentCash;
    public int totalHarvestings;
    public int totalSentGifts;
    public int totalCollectedGifts;
    public boolean isPayer;
    public boolean isMultiDeviceEnabled;
    public boolean isMusicSoundEnabled;
    public boolean isEffectsSoundEnabled;
    public boolean isNotifyCommentsEnabled;
    public boolean isNotifyCropsEnabled;
    public boolean isNotifyCropsWateredEnabled;
    public ArrayList<Integer> unlockedItemIds = new ArrayList<Integer>();
    public StormHashMap achievementRanks;
    public StormHashMap savedState = new StormHashMap();
    /** quest id -> {"startTime", "progress": {part id -> count}} */
    public StormHashMap questProgress;
    /** quest id -> 1 */
    public StormHashMap completedQuestIds;

    /** The server sends its clock; the device clock at that moment is noted with it. */
    public void setServerTime(String s) {
        serverTime = Integer.parseInt(s);
        clientTime = (int) (System.currentTimeMillis() / 1000);
    }

    public StormHashMap questProgressMap() {
        if (questProgress == null) questProgress = new StormHashMap();
        return questProgress;
    }

    public StormHashMap completedQuestIdMap() {
        if (completedQuestIds == null) completedQuestIds = new StormHashMap();
        return completedQuestIds;
    }

    /** levelSchedule[n] is the experience that ends level n + 1. */
    public int getLevel() {
        ArrayList<Object> schedule = GameContext.instance().levelSchedule;
        if (schedule == null) return 1;
        int level = 1;
        for (Object needed : schedule) {
            if (experience >= Integer.parseInt(needed.toString()) && level < schedule.size()) level++;
            else break;
        }
        return level;
    }

    public void setExperience(int experience) {
        this.experience = experience;
        this.displayExperience = experience;
    }

    public boolean hasAccountName() {
        return accountName != null && accountName.length() > 0;
    }

    /** factorySchedule maps a level to the stoves allowed from it; 999999 when none is above. */
    public int nextFactoryIncreaseLevel() {
        StormHashMap schedule = GameContext.instance().factorySchedule;
        int level = getLevel();
        int next = 999999;
        if (schedule != null) {
            for (String key : schedule.keySet()) {
                int l = Integer.parseInt(key);
                if (l > level && l < next) next = l;
            }
        }
        return next;
    }

    public boolean isEffectsSoundEnabled() {
        return isEffectsSoundEnabled;
    }

    /** Sets the boolean setting field of that name (ClientApi's settings). */
    public void setValue(String setting, boolean value) {
        try {
            getClass().getField(setting).setBoolean(this, value);
        } catch (Exception e) {
            android.util.Log.e("Game", "no user setting " + setting);
        }
        cacheSettings();
    }

    /** Keeps the sound settings on the device, so they hold before the next login. */
    public void cacheSettings() {
        if (AppBase.instance() == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppBase.instance());
        prefs.edit().putBoolean("isMusicSoundEnabled", isMusicSoundEnabled)
                .putBoolean("isEffectsSoundEnabled", isEffectsSoundEnabled).apply();
    }

    /**
     * Adds mastery points to an item. Returns the ItemMastery rank newly reached, or null when
     * the rank did not change.
     */
    public Object gainMastery(int itemId, int points) {
        GameContext gc = GameContext.instance();
        String key = String.valueOf(itemId);
        UserItemMastery mastery = gc.userItemMastery().get(key);
        if (mastery == null) {
            mastery = new UserItemMastery();
            mastery.itemId = itemId;
            gc.userItemMastery().put(key, mastery);
        }
        mastery.masteryPoints += points;
        ArrayList<ItemMastery> ranks = gc.itemMastery != null ? gc.itemMastery.get(key) : null;
        ItemMastery reached = null;
        if (ranks != null) {
            for (ItemMastery rank : ranks) {
                if (rank.masteryPoints <= mastery.masteryPoints && rank.level > mastery.level
                        && (reached == null || rank.level > reached.level)) {
                    reached = rank;
                }
            }
        }
        if (reached != null) mastery.level = reached.level;
        return reached;
    }
}
