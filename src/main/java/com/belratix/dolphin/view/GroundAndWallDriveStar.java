package com.belratix.dolphin.view;

import com.belratix.app.model.Item;
import com.belratix.dolphin.model.CellBase;

/** A floor tile, wall tile or wall decoration: floor under everything, walls behind the items. */
public class GroundAndWallDriveStar extends FarmDriveStar {
    public GroundAndWallDriveStar(CellBase cell) {
        super(cell);
    }

    /** The item's rotation, 0 to 3 quarter turns. */
    public int getItemOrientation() {
        return cell().getItem().getRotation();
    }

    @Override
    protected int layerForCell(CellBase cell) {
        Item item = cell.getItem();
        return (item.isGroundTile() ? LAYER_GROUND : LAYER_WALL) + (cell.x + cell.z) / 120;
    }
}
