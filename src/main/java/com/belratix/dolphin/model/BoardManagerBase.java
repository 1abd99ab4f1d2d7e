package com.belratix.dolphin.model;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;

/**
 * Shared board-manager helpers.
 */
public class BoardManagerBase {
    /** Tells the player an item's mastery ranked up (rankUp: the ItemMastery from UserInfo.gainMastery, null if none). */
    public static void showItemMasteryRankedUpDialog(Object rankUp) {
        if (rankUp instanceof ItemMastery && CallCenter.getGameActivity() != null) {
            ItemMastery mastery = (ItemMastery) rankUp;
            ItemBase item = ItemBase.loadById(mastery.itemId);
            String text = CallCenter.getGameActivity().getString(R.string.mastery_ranked_up, item != null ? item.name : "", mastery.level);
            MessageDialogView.getViewWithSuccessMessage(CallCenter.getGameActivity(), text).show();
        }
    }
}
