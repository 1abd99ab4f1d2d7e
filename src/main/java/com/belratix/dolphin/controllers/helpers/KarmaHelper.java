/*
 * Turns a karma amount into a star count using the GameContext thresholds, which are read again on
 * each call.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;

import java.util.List;

/**
 * Karma stars: GameContext.karmaList holds the karma needed for each star, in rising order.
 */
public class KarmaHelper {
    /**
     * Counts the leading thresholds that are met. With thresholds 10, 50 and 200 and 60 karma, it
     * returns 2; a null list gives 0.
     */
    public static int getKarmaLevel(int karmaAmount) {
        List<Object> levels = GameContext.instance().karmaList;
        int level = 0;
        while (levels != null && level < levels.size()
                && Double.parseDouble(String.valueOf(levels.get(level))) <= karmaAmount) {
            level++;
        }
        return level;
    }

    public static int getKarmaMaxLevel() {
        List<Object> levels = GameContext.instance().karmaList;
        return levels == null || levels.isEmpty() ? 1 : levels.size();
    }
}
