/*
 * Extends the market item cell with a mastery label reading "Mastery level/ranks". The level is
 * the player's UserItemMastery level for this item, or 0 when there is none. The ranks value is
 * the size of the GameContext.itemMastery list for the item. Both maps are keyed by the item id as
 * a string.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.model.UserItemMastery;

/**
 * Production cell of a dish with mastery: also shows the mastery rank reached out of its ranks.
 */
public class FactoryMasteryItemView extends MarketItemViewBase {
    public FactoryMasteryItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return ResourceHelper.getLayout("factory_mastery_item_view");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Expects itemMastery to hold an entry for this id. For example, level 2 of a three-rank
        // list shows "Mastery 2/3".
        String key = String.valueOf(item.id);
        UserItemMastery mastery = GameContext.instance().userItemMastery().get(key);
        ((TextView) findViewById(ResourceHelper.getId("mastery_label"))).setText(
                "Mastery " + (mastery != null ? mastery.level : 0) + "/" + GameContext.instance().itemMastery.get(key).size());
    }
}
