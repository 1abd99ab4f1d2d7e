package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** One mastery rank of an item: reached at masteryPoints, pays its rewards once. */
public class ItemMastery extends ModelObject {
    public int itemId;
    public int level;
    public int masteryPoints;
    public int rewardCash;
    public int rewardFavorPoints;
    public int rewardExperience;
}
