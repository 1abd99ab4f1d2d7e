package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.ArrayList;

/** An achievement: a counter with rank thresholds (GameContext.achievements, keyed by id). */
public class Achievement extends ModelObject {
    public int id;
    public String name;
    public String description;
    public String imagePath;
    public ArrayList<Integer> rankThresholds;

    /** Achievements are shown once the server sent any. */
    public static boolean isEnabled() {
        GameContext gc = GameContext.instance();
        return gc.achievements != null && !gc.achievements.isEmpty();
    }
}
