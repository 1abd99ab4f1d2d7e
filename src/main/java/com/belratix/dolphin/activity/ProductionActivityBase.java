package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R_2;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.AppBase;

/**
 * The dish picker of one stove: a market of category 10 whose pick is cooked on factoryCell (set
 * through CallCenter by whoever opens the screen).
 */
public class ProductionActivityBase extends MarketActivity {
    public Cell factoryCell;

    @Override
    public int getLayout() {
        return R_2.layout.production_activity;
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
