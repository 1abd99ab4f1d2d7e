/*
 * Swaps one floor tile for a bought one. It finds the tile under the point, charges the player,
 * updates and redraws the tile, and then queues a ReplaceGround change event for the server. A
 * lazily created shared instance does this work.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Lays floor tiles bought in the market on the home board.
 */
public class GroundFeatureManagerBase {
    private static GroundFeatureManagerBase instance;

    public static GroundFeatureManagerBase instance() {
        if (instance == null) {
            instance = new GroundFeatureManagerBase();
        }
        return instance;
    }

    /** Replaces the floor tile at point with itemId, paid for; false when not possible. */
    public boolean replaceGround(int itemId, Vertex point) {
        Item item = ItemBase.loadById(itemId);
        GroundFeature ground = (GroundFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
        // point is in grid squares, and the casts truncate, so (2.7, 0, 3.2) selects tile (2, 3).
        Cell tile = ground != null ? ground.tileAt((int) point.x, (int) point.z) : null;
        // Because of short-circuiting, pay runs last, so the player is charged only after every
        // other check has passed.
        if (item == null || !item.isGroundTile() || tile == null || tile.itemId == itemId || !CafeBoardManager.pay(item)) {
            return false;
        }
        tile.itemId = itemId;
        tile.refreshView();
        CafeBoardManager.ReplaceGround event = new CafeBoardManager.ReplaceGround();
        event.time = GameContext.instance().now();
        // The event carries the tile's position in server units (grid index times 120), not the
        // grid index.
        event.x = tile.x;
        event.z = tile.z;
        event.itemId = itemId;
        GameContext.instance().addChangeEvent(event);
        return true;
    }
}
