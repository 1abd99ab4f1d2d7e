package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.DriveModel;

import java.util.List;

/**
 * The floor: one floor-tile cell per grid square, row by row.
 */
public class GroundFeature extends BoardFeature {
    /** The whole floor as one model; refreshing it refreshes every tile. */
    public static class Ground extends DriveModel {
        public Cell[][] tiles;

        @Override
        public void refreshView() {
            for (Cell[] row : tiles) {
                for (Cell tile : row) {
                    tile.refreshView();
                }
            }
            associatedViewDirty = false;
        }

        @Override
        public void clearAssociatedView() {
            for (Cell[] row : tiles) {
                for (Cell tile : row) {
                    tile.clearAssociatedView();
                }
            }
        }
    }

    private final Ground ground = new Ground();

    /** tileIds holds columns * rows floor item ids, row (z) by row; a missing or 0 id takes defaultTileId. */
    public GroundFeature(int columns, int rows, List<Object> tileIds, int defaultTileId) {
        ground.tiles = new Cell[columns][rows];
        for (int x = 0; x < columns; x++) {
            for (int z = 0; z < rows; z++) {
                int i = z * columns + x;
                int id = tileIds != null && i < tileIds.size() ? ((Number) tileIds.get(i)).intValue() : 0;
                ground.tiles[x][z] = new Cell(x * 120, z * 120, 120, 120, 0, 0, id > 0 ? id : defaultTileId);
            }
        }
    }

    public Ground ground() {
        return ground;
    }

    /** The floor tile at a grid square, or null off the board. */
    public Cell tileAt(int x, int z) {
        if (x < 0 || z < 0 || x >= ground.tiles.length || z >= ground.tiles[0].length) {
            return null;
        }
        return ground.tiles[x][z];
    }

    @Override
    public FeatureType type() {
        return FeatureType.GROUND_FEATURE_TYPE;
    }

    @Override
    public void refreshView() {
        ground.refreshView();
    }

    @Override
    public void clearAssociatedView() {
        ground.clearAssociatedView();
    }
}
