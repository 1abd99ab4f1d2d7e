package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

/** What the login reply says about this visit: the daily bonus and today's gift suggestion. */
public class LoginInfo extends ModelObject {
    public int bonusCash;
    public int baseBonusCash;
    public int dailyBonusCount;
    public StormHashMap dailyGiftSuggestion;
}
