package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;

/**
 * The view of a board cell: one billboard of the placed item, standing on the cell's square
 * (server units / 120) plus the item's offset, drawn in the frame the cell reports. Cells nearer
 * the viewer (greater x + z) sit on higher layers so they cover the ones behind.
 */
public class FarmDriveStar extends SelfRefreshDriveStar {
    public static final int LAYER_GROUND = 100;
    public static final int LAYER_WALL = 200;
    public static final int LAYER_ITEMS = 300;

    protected final FarmBillboardPrimitive itemBillboard = new FarmBillboardPrimitive(this);

    public FarmDriveStar(CellBase cell) {
        this(cell, 0);
    }

    protected FarmDriveStar(CellBase cell, int refreshFrequency) {
        super(cell, refreshFrequency);
    }

    public CellBase cell() {
        return (CellBase) getModel();
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[]{itemBillboard};
    }

    /** Texture of an item in a frame: its image path, with "_frame" before the extension for frames past 0. */
    public static String textureName(ItemBase item, int frame) {
        String path = item.imagePath != null ? item.imagePath : "item_" + item.id + ".s8i";
        if (frame <= 0) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 ? path + "_" + frame : path.substring(0, dot) + "_" + frame + path.substring(dot);
    }

    protected int layerForCell(CellBase cell) {
        return LAYER_ITEMS + (cell.x + cell.z) / 120;
    }

    @Override
    public void refresh() {
        CellBase cell = cell();
        if (cell == null) {
            return;
        }
        ItemBase item = cell.getItem();
        position.set(cell.getPoint());
        itemBillboard.setOffset(item.getOffset());
        itemBillboard.width = Math.max(1, cell.width / 120f);
        itemBillboard.height = itemBillboard.width;
        itemBillboard.setLayer(layerForCell(cell));
        itemBillboard.setTextureFile(textureName(item, cell.frameId()));
        itemBillboard.setHidden(item.id == 0);
        super.refresh();
    }

    @Override
    protected void selfRefresh() {
        refresh();
    }
}
