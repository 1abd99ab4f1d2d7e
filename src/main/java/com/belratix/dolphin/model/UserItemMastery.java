package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** The player's mastery points and reached rank for one item. */
public class UserItemMastery extends ModelObject {
    public int itemId;
    public int masteryPoints;
    public int level;
}
