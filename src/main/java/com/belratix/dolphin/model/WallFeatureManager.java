/*
 * Puts bought wall tiles and decorations on the current board's walls and sells decorations back.
 * Each change is paid or refunded, redrawn, queued as a change event for the server, and followed
 * by a path-finding refresh of the board. The WallFeature is looked up from the current board on
 * every call. The singleton is created lazily without locking.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.cafe.CafeBoardManager;

/**
 * Puts wall tiles and wall decorations (doors too) on the walls of the home board, and sells
 * decorations.
 */
public class WallFeatureManager {
    private static WallFeatureManager instance;

    public static WallFeatureManager instance() {
        if (instance == null) {
            instance = new WallFeatureManager();
        }
        return instance;
    }

    private WallFeature wallFeature() {
        // Looked up anew on each call, so changes always go to whichever board is current.
        return (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
    }

    public boolean replaceWallWithItemIdAtX(int itemId, int position) {
        return replaceWall(1, itemId, position);
    }

    public boolean replaceWallWithItemIdAtZ(int itemId, int position) {
        return replaceWall(2, itemId, position);
    }

    /**
     * wallType 1 is the X wall and 2 is the Z wall; position is the slot index on that wall.
     */
    private boolean replaceWall(int wallType, int itemId, int position) {
        Item item = ItemBase.loadById(itemId);
        WallFeature feature = wallFeature();
        Wall wall = feature != null ? feature.wallForType(wallType) : null;
        // An unknown item, a board without walls, or a slot outside the wall gives false before
        // anything is paid.
        if (item == null || wall == null || wall.getWallTile(position) == null) {
            return false;
        }
        if (item.isWallTile()) {
            // Putting up the tile already in the slot costs nothing and changes nothing; a failed
            // payment also leaves the tile as it was.
            if (wall.getWallTile(position).itemId == itemId || !CafeBoardManager.pay(item)) {
                return false;
            }
            wall.getWallTile(position).itemId = itemId;
        } else if (item.isWallDecoration()) {
            // An occupied slot must be sold first; a decoration is never replaced in place.
            if (wall.getDecorationItemId(position) != 0 || !CafeBoardManager.pay(item)) {
                return false;
            }
            wall.setDecorationItemId(position, itemId);
        } else {
            return false;
        }
        wall.refreshView();
        CafeBoardManager.ReplaceWall event = new CafeBoardManager.ReplaceWall();
        event.time = GameContext.instance().now();
        event.wallType = wallType;
        event.index = position;
        event.itemId = itemId;
        GameContext.instance().addChangeEvent(event);
        // Doors are decorations, so placing one can change which floor squares path finding can
        // reach.
        Board.currentBoard().refreshPathFindingInfo();
        return true;
    }

    /** Takes the decoration off a slot for its selling price. */
    public boolean sellWallDecoration(int slot, int wallType) {
        WallFeature feature = wallFeature();
        Wall wall = feature != null ? feature.wallForType(wallType) : null;
        // An empty slot, or an id loadById cannot resolve, makes the sale fail with no change.
        Item item = wall != null ? ItemBase.loadById(wall.getDecorationItemId(slot)) : null;
        if (item == null) {
            return false;
        }
        wall.setDecorationItemId(slot, 0);
        wall.refreshView();
        // The refund is the item's selling price, added straight to the player's cash.
        GameContext.instance().userInfo.cash += item.sellingPrice;
        CafeBoardManager.SellWallDecoration event = new CafeBoardManager.SellWallDecoration();
        event.time = GameContext.instance().now();
        event.wallType = wallType;
        event.index = slot;
        event.itemId = item.id;
        GameContext.instance().addChangeEvent(event);
        // Removing a door changes reachable squares, so path finding is rebuilt after every sale.
        Board.currentBoard().refreshPathFindingInfo();
        return true;
    }
}
