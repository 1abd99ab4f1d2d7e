package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A tab of the in-game market strip; category 99 is the cash store. */
public class MarketTab extends ModelObject {
    public int category;
    public String imagePath;
}
