package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/** The billboard of a board square's contents (items, tiles, the cursor). */
public class FarmBillboardPrimitive extends BillboardPrimitive {
    public FarmBillboardPrimitive(DriveStar owner) {
        super(owner);
    }
}
