package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

/** Items of one kind the player has in storage (GameContext.storedItems, keyed by item id). */
public class UserItem extends ModelObject {
    public int itemId;
    public int count;

    public static UserItem loadById(int itemId) {
        return GameContext.instance().storedItems().get(String.valueOf(itemId));
    }
}
