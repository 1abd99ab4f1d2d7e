package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** How often the player has redeemed one ensemble. */
public class UserEnsembleMastery extends ModelObject {
    public int ensembleId;
    public int level;
}
