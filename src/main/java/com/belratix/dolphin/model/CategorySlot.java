/*
 * Looks up market categories by id in the game context's map, whose keys are the ids written as
 * decimal strings.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

/** A market category (GameContext.categorySlots, keyed by category id). */
public class CategorySlot extends ModelObject {
    public int id;
    public String name;
    public String imagePath;

    public static CategorySlot loadById(int categoryId) {
        GameContext gc = GameContext.instance();
        // Gives null when the map is not loaded or lacks the id, and id 7 is looked up under "7".
        return gc.categorySlots == null ? null : gc.categorySlots.get(String.valueOf(categoryId));
    }
}
