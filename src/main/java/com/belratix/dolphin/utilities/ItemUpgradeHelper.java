package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.HashMap;

/**
 * Upgrade chains of items: an item whose requirementItemId is another item's id is that item's
 * upgrade (Cell.canTransitionToItemId). Dishes are left out: their requirementItemId names a
 * stove kind. Rebuilt whenever GameContext.items is replaced.
 */
public class ItemUpgradeHelper {
    private static ItemUpgradeHelper instance;
    private HashMap<Integer, Item> indexedItems;
    private final HashMap<Integer, Item> upgrades = new HashMap<Integer, Item>();

    public static synchronized ItemUpgradeHelper instance() {
        if (instance == null) {
            instance = new ItemUpgradeHelper();
        }
        return instance;
    }

    private synchronized HashMap<Integer, Item> items() {
        HashMap<Integer, Item> items = GameContext.instance().items;
        if (items != indexedItems) {
            upgrades.clear();
            if (items != null) {
                for (Item item : items.values()) {
                    if (item.requirementItemId > 0 && !item.isContract()) {
                        upgrades.put(item.requirementItemId, item);
                    }
                }
            }
            indexedItems = items;
        }
        return items;
    }

    private Item previous(int itemId) {
        HashMap<Integer, Item> items = items();
        Item item = items != null ? items.get(itemId) : null;
        if (item == null || item.isContract() || item.requirementItemId <= 0) {
            return null;
        }
        return items.get(item.requirementItemId);
    }

    public Item upgradedItem(int itemId) {
        items();
        synchronized (this) {
            return upgrades.get(itemId);
        }
    }

    /** The first item of the chain (the item itself when nothing leads to it). */
    public Item baseItem(int itemId) {
        HashMap<Integer, Item> items = items();
        Item base = items != null ? items.get(itemId) : null;
        int steps = 0;
        for (Item p = previous(itemId); p != null && steps++ < 100; p = previous(p.id)) {
            base = p;
        }
        return base;
    }

    /** 1 for the base item, 2 for its upgrade, and so on. */
    public int itemLevel(int itemId) {
        int level = 1;
        for (Item p = previous(itemId); p != null && level <= 100; p = previous(p.id)) {
            level++;
        }
        return level;
    }

    /** The player level the chain opens at: the base item's minLevel. */
    public int baseItemLevel(int itemId) {
        Item base = baseItem(itemId);
        return base != null ? base.minLevel : 0;
    }
}
