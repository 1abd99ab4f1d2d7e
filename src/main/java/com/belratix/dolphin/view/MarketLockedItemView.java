package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

/**
 * Market cell for an item above the player's level. It shows the unlock level and, when the item
 * can be unlocked for gems, an unlock button; a tap on the cell does nothing.
 */
public class MarketLockedItemView extends MarketItemViewBase {
    private final TextView unlockButton;

    public MarketLockedItemView(Context context) {
        super(context);
        unlockButton = (TextView) findViewById(ResourceHelper.getId("unlock_button"));
        unlockButton.setOnClickListener(v -> unlock());
    }

    @Override
    protected int getLayout() {
        return ResourceHelper.getLayout("market_locked_item_view");
    }

    @Override
    public void refresh() {
        super.refresh();
        costLabel.setText("Level " + item.minLevel);
        unlockButton.setVisibility(item.unlockFp() > 0 ? View.VISIBLE : View.GONE);
        unlockButton.setText("Unlock " + item.unlockFp());
    }

    private void unlock() {
        if (item.tryUnlock()) {
            AppBase.instance().currentActivity().refresh();
        } else if (GameContext.instance().userInfo.favorAmount < item.unlockFp()) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        }
    }

    @Override
    protected void itemButtonPressed(View button) {
    }
}
