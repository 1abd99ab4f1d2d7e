/*
 * Tops up the parts a constructable item needs by comparing each required count with the player's
 * stored count and buying the difference one item at a time.
 */
package com.belratix.dolphin.activity;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.base.StormHashMap;

/**
 * Buys the parts a constructable item still lacks (DialogManager "buyAllParts:<id>").
 */
public class ConstructableActivity extends S8Activity {
    public static void buyAllParts(int itemId) {
        ItemBase item = ItemBase.loadById(itemId);
        if (item == null || item.parts == null) {
            return;
        }
        // Part ids are string keys that must parse as integers for buyItem. For example, a part
        // needing 3 with 1 stored is bought twice; 3 or more stored buys none.
        for (String partId : item.parts.keySet()) {
            UserItem stored = GameContext.instance().storedItems().get(partId);
            // A part never stored counts as 0 held.
            int have = stored == null ? 0 : stored.count;
            for (int i = have; i < item.parts.getInt(partId); i++) {
                MarketActivityBase.buyItem(Integer.parseInt(partId));
            }
        }
    }
}
