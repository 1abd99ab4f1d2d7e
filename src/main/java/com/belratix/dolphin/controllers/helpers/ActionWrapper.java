package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * One board action: its code (2 buy and place, 3 harvest, 5 start cooking, 6 prepare, 7 place,
 * 8 clean, 10 unstore, 11 fertilize, 12 water), the item, its rotation, the point and the tapped
 * cell (null on empty floor).
 */
public class ActionWrapper {
    public int action;
    public int itemId;
    public int itemRotation;
    public Cell cell;
    private final Vertex targetPoint;

    public ActionWrapper(int action, int itemId, Vertex targetPoint, Cell cell) {
        this.action = action;
        this.itemId = itemId;
        this.targetPoint = Vertex.make((float) Math.floor(targetPoint.x), 0, (float) Math.floor(targetPoint.z));
        this.cell = cell;
    }

    public Vertex getTargetPoint() {
        return targetPoint;
    }
}
