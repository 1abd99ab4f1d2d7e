package com.belratix.dolphin.view;

import com.belratix.dolphin.model.CellBase;

/** A decoration on the board: the item alone, drawn mirrored for its odd rotations. */
public class DecorationDriveStar extends FarmDriveStar {
    public DecorationDriveStar(CellBase cell) {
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
