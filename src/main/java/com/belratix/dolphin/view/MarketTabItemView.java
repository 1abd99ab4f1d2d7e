package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;

/**
 * Item cell of the in-game market strip. An item above the player's level that is not unlocked is
 * dimmed, shows its level and can't be bought; any other tap buys it through the strip.
 */
public class MarketTabItemView extends MarketItemViewBase {
    public MarketTabItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return ResourceHelper.getLayout("market_tab_item_view");
    }

    private boolean isLocked() {
        return item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked();
    }

    public void refreshState() {
        if (item == null) {
            return;
        }
        boolean locked = isLocked();
        setAlpha(locked ? 0.5f : 1.0f);
        if (locked && costLabel != null) {
            costLabel.setText("Level " + item.minLevel);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshState();
    }

    @Override
    protected void itemButtonPressed(View button) {
        if (item == null || isLocked()) {
            return;
        }
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof MarketTabView) {
                ((MarketTabView) p).buyItemDirect(item.id);
                return;
            }
        }
    }

    /**
     * Sets the game screen's placing mode for the item: wall items and wall tiles go on walls,
     * ground tiles on the floor.
     */
    public static void placeItemInWorld(Item item) {
        GameActivity gameActivity = CallCenter.getGameActivity();
        gameActivity.setPlacingWallItems(item.isWallDecoration() || item.isWallTile());
        gameActivity.setPlacingGroundTile(item.isGroundTile());
    }
}
