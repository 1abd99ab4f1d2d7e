package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** One mastery level of an ensemble. */
public class EnsembleMastery extends ModelObject {
    public int level;
    public int rewardCash;
    public int rewardFavorPoints;
    public int rewardExperience;
    public int rewardItemId;
}
