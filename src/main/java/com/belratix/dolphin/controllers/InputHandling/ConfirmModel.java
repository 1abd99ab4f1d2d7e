package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * The next action suggested on a cell: the player confirms it by tapping that cell again. Modes:
 * 6 place the cell held by the cursor, 5 prepare the dish, 3 serve it.
 */
public class ConfirmModel {
    private static ConfirmModel instance;
    private Cell attachedCell;
    private int suggestedMode;

    public static ConfirmModel instance() {
        if (instance == null) {
            instance = new ConfirmModel();
        }
        return instance;
    }

    public Cell getAttachedCell() {
        return attachedCell;
    }

    public void setAttachedCell(Cell cell) {
        attachedCell = cell;
    }

    public int getSuggestedMode() {
        return suggestedMode;
    }

    public void setSuggestedMode(int mode) {
        suggestedMode = mode;
    }

    public void removeSuggestion() {
        attachedCell = null;
        suggestedMode = 0;
    }

    /** Carries out the suggestion; false when there is none. */
    public boolean confirm() {
        int action = suggestedMode == 6 ? 7 : suggestedMode == 5 ? 6 : suggestedMode == 3 ? 3 : 0;
        Cell cell = attachedCell;
        if (action == 0 || cell == null) {
            return false;
        }
        removeSuggestion();
        int itemId = action == 6 ? cell.secondaryItemId : cell.itemId;
        ActionQueue.instance().addAction(new ActionWrapper(action, itemId, cell.getPoint(), cell.phantom ? null : cell));
        return true;
    }
}
