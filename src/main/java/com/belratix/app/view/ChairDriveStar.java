package com.belratix.app.view;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.view.DecorationDriveStar;

/** A chair, turned with its item's rotation (odd rotations mirror it), as a decoration is. */
public class ChairDriveStar extends DecorationDriveStar {
    public ChairDriveStar(Cell cell) {
        super(cell);
    }
}
