/*
 * Decides whether a queued board action can run. isValidAction loads the wrapper's target cell and
 * item, then checks what that action code needs; any code not listed is refused.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.controllers.helpers.ActionTransitionsBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.model.ItemBase;

/**
 * Whether an action fits its target cell now.
 */
public class ActionTransitions extends ActionTransitionsBase {
    public static boolean isValidAction(ActionWrapper wrapper) {
        // A missing target stays null, so every code that needs a cell returns false.
        Cell cell = (Cell) getTargetCellForWrapper(wrapper);
        ItemBase item = ItemBase.loadById(wrapper.itemId);
        switch (wrapper.action) {
            case 2:
            case 7:
                return item != null;
            case 3:
                return cell != null && (cell.canHarvestContract() || cell.canHarvest());
            case 5:
                return cell != null && cell.canStartContractWithSecondaryItemId(wrapper.itemId);
            case 6:
            case 11:
                return cell != null && cell.isFactoryWithContract();
            case 8:
                // The only code that also passes when no cell is at the target.
                return cell == null || cell.canClean();
            case 10:
                // Stock is counted by the unrotated item id, so a turned variant draws on its base
                // item's count.
                return item != null && BoardManager.instance().numberOfItemsInStorage(item.getUnrotatedItemId()) > 0;
            case 12:
                return cell != null && cell.canWater();
            default:
                return false;
        }
    }
}
