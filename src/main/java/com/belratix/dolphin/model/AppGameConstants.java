/*
 * Holds this game's settings as plain public fields, one per setting. The two methods both read
 * gameGuide, one returning the raw string and the other resolving it to a drawable.
 */
package com.belratix.dolphin.model;

import com.belratix.base.AppConstantsBase;
import com.belratix.base.util.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/** This game's server settings (reply key "appConstants") on top of the engine's. */
public class AppGameConstants extends AppConstantsBase {
    public int changeEventSyncInterval;
    public float zoomMinRatio;
    public String gameGuide;
    public int newbieLevel;
    public int newbieHelpTextDelayMultiplier;
    public boolean isCollectionEnabled;
    public boolean moveCurrentLevelItemsToTheFront;
    public int minLevelToMoveItemsToTheFront;
    public ArrayList<Integer> hiddenQuestIds;
    public int guestbookFirstQuestId;
    public int minimumLevelForQuestMastery;
    public int minimumLevelForItemMastery;
    public int masteryPointsForPlantingItem;
    public int masteryPointsForHarvestingItem;
    public float fastItemMultiplier;
    public int maxFpSuggestion;
    public String animationsImagePath;
    public int cashStoreCategory;
    public String defaultAvatar;
    public String defaultQuestPartImage;
    public boolean giftRecipientPreSelect;
    public String invitationEmailSubject;
    public String invitationEmailBody;
    public String invitationTextBody;
    public float rewardMassCollectionDelay;
    public int slotUnlockCost;
    public HashMap<String, String> ironSourceInterstitialPlacementMap;
    public HashMap<String, String> ironSourceRewardedVideoAdsPlacementMap;

    /**
     * Returns the raw string, unlike guideImagePath, which turns it into a resource id.
     */
    public String gameGuide() {
        return gameGuide;
    }

    /** The drawable named by the game guide. */
    public int guideImagePath() {
        // A null or empty guide gives 0 without a lookup. Otherwise ResourceHelper resolves the
        // string as a drawable name, so callers get a resource id and not a path.
        return gameGuide == null || gameGuide.isEmpty() ? 0 : ResourceHelper.getDrawable(gameGuide);
    }
}
