package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;

import java.util.List;

/**
 * One wall of the room: a row of wall-tile slots, each of which may carry one decoration (a door
 * is a decoration). Wall type 1 runs along x (slot i at x = i), type 2 along z (slot i at z = i).
 */
public class Wall {
    /** A door: the wall it is on and its slot. */
    public static class RestaurantDoor {
        public int wallType;
        public int indexOnWall;

        public RestaurantDoor(int wallType, int indexOnWall) {
            this.wallType = wallType;
            this.indexOnWall = indexOnWall;
        }
    }

    public static class WallTile extends Cell {
        public boolean openDoor;

        public WallTile(int x, int z, int itemId) {
            super(x, z, 120, 120, 0, 0, itemId);
        }

        public void setOpenDoor(boolean openDoor) {
            this.openDoor = openDoor;
        }
    }

    public final int wallType;
    private final WallTile[] tiles;
    private final Cell[] decorations;

    /** tileIds and decorationIds give one item id per slot (0: default tile, no decoration). */
    public Wall(int wallType, int width, List<Object> tileIds, List<Object> decorationIds, int defaultTileId) {
        this.wallType = wallType;
        tiles = new WallTile[width];
        decorations = new Cell[width];
        for (int i = 0; i < width; i++) {
            int tileId = idAt(tileIds, i);
            tiles[i] = new WallTile(wallType == 1 ? i * 120 : 0, wallType == 1 ? 0 : i * 120, tileId > 0 ? tileId : defaultTileId);
            setDecorationItemId(i, idAt(decorationIds, i));
        }
    }

    private static int idAt(List<Object> ids, int i) {
        return ids != null && i < ids.size() ? ((Number) ids.get(i)).intValue() : 0;
    }

    public int getWidth() {
        return tiles.length;
    }

    public WallTile getWallTile(int index) {
        return index >= 0 && index < tiles.length ? tiles[index] : null;
    }

    public Cell getDecoration(int index) {
        return index >= 0 && index < decorations.length ? decorations[index] : null;
    }

    public int getDecorationItemId(int index) {
        Cell decoration = getDecoration(index);
        return decoration != null ? decoration.itemId : 0;
    }

    /** Puts a decoration on a slot (0 takes it off). */
    public void setDecorationItemId(int index, int itemId) {
        if (decorations[index] != null) {
            decorations[index].clearAssociatedView();
            decorations[index] = null;
        }
        if (itemId > 0) {
            decorations[index] = new Cell(tiles[index].x, tiles[index].z, 120, 120, 1, 0, itemId);
        }
    }

    public void refreshView() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].refreshView();
            if (decorations[i] != null) {
                decorations[i].refreshView();
            }
        }
    }

    public void clearAssociatedView() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].clearAssociatedView();
            if (decorations[i] != null) {
                decorations[i].clearAssociatedView();
            }
        }
    }
}
