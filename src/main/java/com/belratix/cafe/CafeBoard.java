package com.belratix.cafe;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * The restaurant room: the placed cells, the floor and the two walls, and the walking map.
 * Built from the board data of the server (see loadData).
 */
public class CafeBoard extends BoardBase {
    public ArrayList<Cell> cells = new ArrayList<Cell>();
    private PathFinder finder;

    /**
     * Fills the board from its server data, all in server units (120 per square):
     * {width, height, cells: [{itemId, x, z, secondaryItemId, flags, state, startTime}],
     * floor: [floor tile id per square, row by row], floorTileId (default),
     * wallx, wallz: [wall tile id per slot], wallxDecorations, wallzDecorations: [item id per slot, 0 none],
     * wallTileId (default)}.
     */
    public void loadData(StormHashMap data) {
        width = data.getInt("width");
        height = data.getInt("height");
        cells.clear();
        List<Object> list = data.getArray("cells");
        if (list != null) {
            for (Object o : list) {
                StormHashMap c = (StormHashMap) o;
                Cell cell = new Cell(Vertex.serverPointToVertex(c.getInt("x"), c.getInt("z")), c.getInt("itemId"));
                cell.secondaryItemId = c.getInt("secondaryItemId");
                cell.flags = c.getInt("flags");
                cell.state = c.getInt("state");
                cell.startTime = c.getInt("startTime");
                cells.add(cell);
            }
        }
        features.clear();
        features.add(new GroundFeature(width / 120, height / 120, data.getArray("floor"), data.getInt("floorTileId")));
        int wallTileId = data.getInt("wallTileId");
        features.add(new WallFeature(this,
                new Wall(1, width / 120, data.getArray("wallx"), data.getArray("wallxDecorations"), wallTileId),
                new Wall(2, height / 120, data.getArray("wallz"), data.getArray("wallzDecorations"), wallTileId)));
        refreshPathFindingInfo();
    }

    public ArrayList<Cell> getCells() {
        return cells;
    }

    /** The cell covering the grid square of point (phantom cells excluded), or null. */
    @Override
    public CellBase getCell(Vertex point) {
        int gx = (int) Math.floor(point.x), gz = (int) Math.floor(point.z);
        for (Cell cell : cells) {
            if (cell.covers(gx, gz)) {
                return cell;
            }
        }
        return null;
    }

    public CellBase firstCellWithItemId(int itemId) {
        for (Cell cell : cells) {
            if (cell.itemId == itemId) {
                return cell;
            }
        }
        return null;
    }

    /** True when an item of the given size fits on the floor at point without covering another cell. */
    public boolean isFree(Vertex point, int itemWidth, int itemHeight, CellBase ignored) {
        int gx = (int) Math.floor(point.x), gz = (int) Math.floor(point.z);
        int w = Math.max(1, itemWidth / 120), h = Math.max(1, itemHeight / 120);
        if (gx < 0 || gz < 0 || gx + w > width / 120 || gz + h > height / 120) {
            return false;
        }
        for (int x = gx; x < gx + w; x++) {
            for (int z = gz; z < gz + h; z++) {
                CellBase cell = getCell(Vertex.make(x, 0, z));
                if (cell != null && cell != ignored) {
                    return false;
                }
            }
        }
        return true;
    }

    public void addCell(Cell cell) {
        cells.add(cell);
        refreshPathFindingInfo();
        cell.refreshView();
    }

    public void removeCell(Cell cell) {
        cells.remove(cell);
        cell.clearAssociatedView();
        refreshPathFindingInfo();
    }

    public PathFinder getPathFinder() {
        return finder;
    }

    public PathFinder pathFinder() {
        return finder;
    }

    /** Rebuilds the walking map: every square under a cell is blocked. */
    public void refreshPathFindingInfo() {
        if (finder == null || finder.getWidth() != width / 120 || finder.getHeight() != height / 120) {
            finder = new PathFinder(width / 120, height / 120);
        }
        finder.clearMap();
        for (Cell cell : cells) {
            int w = Math.max(1, cell.width / 120), h = Math.max(1, cell.height / 120);
            for (int x = cell.x / 120; x < cell.x / 120 + w; x++) {
                for (int z = cell.z / 120; z < cell.z / 120 + h; z++) {
                    finder.setMap(x, z, true);
                }
            }
        }
    }

    /** Puts every model of this board (floor, walls, cells) into the scene again. */
    public void reconstructScene() {
        for (BoardFeature feature : features) {
            feature.clearAssociatedView();
            feature.refreshView();
        }
        for (Cell cell : cells) {
            cell.clearAssociatedView();
            cell.refreshView();
        }
    }

    /** Takes every model of this board out of the scene. */
    public void clearScene() {
        for (BoardFeature feature : features) {
            feature.clearAssociatedView();
        }
        for (Cell cell : cells) {
            cell.clearAssociatedView();
        }
    }

    /** Sets each road (river) cell's neighbour bits: 1 -z, 2 +x, 4 +z, 8 -x. */
    public void updateRoadCells() {
        int[][] steps = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
        for (Cell cell : cells) {
            cell.roadNeighbors = 0;
            cell.riverNeighbors = 0;
            for (int i = 0; i < 4; i++) {
                CellBase n = getCell(Vertex.make(cell.x / 120 + steps[i][0], 0, cell.z / 120 + steps[i][1]));
                if (n == null) {
                    continue;
                }
                Item item = n.getItem();
                if (item.isRoad() && cell.getItem().isRoad()) {
                    cell.roadNeighbors |= 1 << i;
                }
                if (item.isRiver() && cell.getItem().isRiver()) {
                    cell.riverNeighbors |= 1 << i;
                }
            }
        }
    }

    /** Marks the floor square (a table a neighbour has helped with, from the save reply). */
    @Override
    public void setGroundFlags(int x, int z) {
        GroundFeature ground = (GroundFeature) boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
        Cell tile = ground != null ? ground.tileAt(x, z) : null;
        if (tile != null) {
            tile.flags |= 1;
        }
    }

    /** The restaurant has no board expansions in progress. */
    public Object incompleteUserExpansion() {
        return null;
    }

    /** Shows this board in the scene once it becomes the current one. */
    @Override
    public void setCellsToBoardType(CurrentBoardType type) {
        reconstructScene();
    }
}
