package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * The dish picker of one stove: a market of category 10 whose pick is cooked on factoryCell (set
 * through CallCenter by whoever opens the screen).
 */
public class ProductionActivityBase extends MarketActivity {
    public Cell factoryCell;

    @Override
    public int getLayout() {
        return R.layout.production_activity;
    }

    /** A dish that passes the market's checks starts cooking on the stove at once. */
    @Override
    public void itemSelected(int itemId, boolean keepMarketOpen) {
        GameActivity game = CallCenter.getGameActivity();
        game.setMode(GameActivity.MODE_NONE);
        fromActionMenu = false;
        super.itemSelected(itemId, keepMarketOpen);
        if (factoryCell != null && game.mode != GameActivity.MODE_NONE) {
            game.setMode(GameActivity.MODE_NONE);
            game.setCurrentItemId(0);
            ActionQueue.instance().addAction(new ActionWrapper(5, itemId, factoryCell.getPoint(), factoryCell));
        }
    }

    public void searchButtonClicked(View view) {
        AppBase.instance().playTapSound();
    }

    public void goToCashStore(View button) {
        buyCash(0);
    }

    /** Leaving the screen also lets go of the stove. */
    @Override
    public void dismissed(View sender) {
        GameController.instance().setSelectedCell(null);
        super.dismissed(sender);
    }
}
