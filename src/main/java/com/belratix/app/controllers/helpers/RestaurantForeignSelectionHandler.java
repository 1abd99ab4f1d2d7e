/*
 * Handles taps on a neighbour's board. The tapped cell is looked up and, only if it can be
 * watered, an action with code 12 for that cell runs at once through ActionQueue.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Taps on a neighbour's restaurant: the only thing to do there is help with a dining table.
 */
public class RestaurantForeignSelectionHandler implements SelectionHandlerDelegate {
    private static RestaurantForeignSelectionHandler instance;

    public static RestaurantForeignSelectionHandler instance() {
        if (instance == null) {
            instance = new RestaurantForeignSelectionHandler();
        }
        return instance;
    }

    @Override
    public boolean tappedAtPoint(Vertex point) {
        Cell cell = (Cell) Board.currentBoard().getCell(point);
        // An empty square or a cell that can't be watered returns false, so the tap counts as
        // unhandled.
        if (cell == null || !cell.canWater()) {
            return false;
        }
        ActionQueue.instance().addAction(new ActionWrapper(12, cell.itemId, point, cell));
        return true;
    }
}
