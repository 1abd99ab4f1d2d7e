package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.activity.MarketActivityBase;

/**
 * Growing the restaurant: expansion items (reward type 1) give a new board size
 * (rewardValue x rewardValue2). expand() buys the smallest size still above the board's.
 */
public class OnBoardExpansion {
    private static OnBoardExpansion instance;

    public static synchronized OnBoardExpansion instance() {
        if (instance == null) {
            instance = new OnBoardExpansion();
        }
        return instance;
    }

    public void expand() {
        Item next = null;
        for (Item item : GameContext.instance().getExpansionItems()) {
            if (MarketActivityBase.staticIsItemVisible(item) && (next == null || item.rewardValue < next.rewardValue
                    || (item.rewardValue == next.rewardValue && item.rewardValue2 < next.rewardValue2))) {
                next = item;
            }
        }
        if (next != null) {
            MarketActivityBase.buyItem(next.id);
        }
    }

    /** A bought expansion takes effect at once here (CafeBoard has none in progress). */
    public void complete() {
        android.util.Log.d("Game", "no board expansion in progress");
    }
}
