package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.Board;
import com.belratix.dolphin.model.CellBase;

/**
 * Which cell an action works on.
 */
public class ActionTransitionsBase {
    /** The wrapper's cell while it is still on the board, else the cell now at its point (or null). */
    public static CellBase getTargetCellForWrapper(ActionWrapper wrapper) {
        Board board = Board.currentBoard();
        if (wrapper.cell != null && board.getCells().contains(wrapper.cell)) {
            return wrapper.cell;
        }
        return board.getCell(wrapper.getTargetPoint());
    }
}
