/*
 * Holds a CafeBoard's X wall (type 1) and Z wall (type 2). It finds doors by loading each slot's
 * decoration item and asking whether it is a door. It picks a random door whose inside floor
 * square the board's path finder does not mark. Both walls' views are refreshed or cleared
 * together.
 */
package com.belratix.dolphin.model;

import com.belratix.cafe.CafeBoard;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The two walls of the room, the X wall (type 1) and the Z wall (type 2), and their doors.
 */
public class WallFeature extends BoardFeature {
    private final CafeBoard board;
    private final Wall wallx;
    private final Wall wallz;

    public WallFeature(CafeBoard board, Wall wallx, Wall wallz) {
        this.board = board;
        this.wallx = wallx;
        this.wallz = wallz;
    }

    public Wall wallx() {
        return wallx;
    }

    public Wall wallz() {
        return wallz;
    }

    /**
     * Any type other than 1 gives the Z wall.
     */
    public Wall wallForType(int wallType) {
        return wallType == 1 ? wallx : wallz;
    }

    /** Every slot on either wall whose decoration is a door. */
    public List<Wall.RestaurantDoor> doors() {
        List<Wall.RestaurantDoor> doors = new ArrayList<Wall.RestaurantDoor>();
        for (Wall wall : new Wall[] { wallx, wallz }) {
            for (int i = 0; i < wall.getWidth(); i++) {
                // The door check runs only when loadById returns an item for the slot's decoration
                // id.
                Item decoration = ItemBase.loadById(wall.getDecorationItemId(i));
                if (decoration != null && decoration.isDoor()) {
                    doors.add(new Wall.RestaurantDoor(wall.wallType, i));
                }
            }
        }
        return doors;
    }

    /** The floor square just inside a door. */
    public Vertex locationForDoor(Wall.RestaurantDoor door) {
        // The slot index becomes the floor coordinate along that wall: an X-wall door at slot 3
        // gives (3, 0, 0), and a Z-wall door at slot 3 gives (0, 0, 3).
        return door.wallType == 1 ? Vertex.make(door.indexOnWall, 0, 0) : Vertex.make(0, 0, door.indexOnWall);
    }

    /** A random door whose inside square is free, or null. */
    public Wall.RestaurantDoor findARandomUsableDoor() {
        PathFinder pathFinder = board.getPathFinder();
        List<Wall.RestaurantDoor> usable = new ArrayList<Wall.RestaurantDoor>();
        for (Wall.RestaurantDoor door : doors()) {
            Vertex location = locationForDoor(door);
            // Without a path finder, every door counts as usable.
            if (pathFinder == null || !pathFinder.getMap((int) location.x, (int) location.z)) {
                usable.add(door);
            }
        }
        // Math.random() is in [0, 1), so the index runs from 0 to size - 1; with 3 doors, 0.7
        // gives 2.1, which becomes index 2.
        return usable.isEmpty() ? null : usable.get((int) (Math.random() * usable.size()));
    }

    @Override
    public FeatureType type() {
        return FeatureType.WALL_FEATURE_TYPE;
    }

    @Override
    public void refreshView() {
        wallx.refreshView();
        wallz.refreshView();
    }

    @Override
    public void clearAssociatedView() {
        wallx.clearAssociatedView();
        wallz.clearAssociatedView();
    }
}
