package com.belratix.app.view;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.view.FarmDriveStar;

/** A chair, turned with its item's rotation (odd rotations mirror it). */
public class ChairDriveStar extends FarmDriveStar {
    public ChairDriveStar(Cell cell) {
        super(cell);
    }

    @Override
    public void refresh() {
        if (cell() != null) {
            itemBillboard.horizontalFlip = cell().getItem().getRotation() % 2 == 1;
        }
        super.refresh();
    }
}
