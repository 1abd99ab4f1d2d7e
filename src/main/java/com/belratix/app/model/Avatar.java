package com.belratix.app.model;

import com.belratix.app.view.PromoterAvatarDriveStar;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

/**
 * A customer walking the board (grid units). Each game tick: step(), then act(). a Fresh customer comes in
 * through a usable door, walks to the closest host table, gets a free chair facing a dining
 * table, is served a portion from a counter and pays for it (a cash reward on the table), eats,
 * and walks out through its door, leaving the table dirty.
 */
public class Avatar extends DriveModel {
    public enum AvatarState {
        Fresh, WalkingToHost, WalkingToTable, Eating, Leaving, WalkingOut, Out
    }

    /** Share of a square walked per tick, and ticks spent eating. */
    public static final float STEP = 0.1f;
    public static final int EATING_TICKS = 100;
    public static final int AVATAR_TYPES = 4;

    public AvatarState state = AvatarState.Fresh;
    public float x;
    public float z;
    public boolean reachedDestination = true;
    public float stepProgress;
    public PathFinder.Path path = new PathFinder.Path();
    public int avatarOrientation;
    public int itemId;
    public String action = "Walk";
    private boolean hidden;
    private Wall.RestaurantDoor door;
    private Cell chair;
    private Cell table;
    private int ticksLeft;

    public void setHide(boolean hide) {
        hidden = hide;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean walking() {
        return !reachedDestination;
    }

    public boolean isPromoter() {
        return false;
    }

    public boolean isTappable() {
        return false;
    }

    public void tapped() {
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new PromoterAvatarDriveStar(this);
    }

    public Board associatedBoard() {
        return Board.currentBoard();
    }

    private WallFeature wallFeature() {
        return (WallFeature) associatedBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
    }

    public void randomizeType() {
        itemId = (int) (Math.random() * AVATAR_TYPES);
    }

    /** Finds a walk from a to b (both squares may be blocked); false when there is none. */
    public boolean setPath(Vertex a, Vertex b, PathFinder pathFinder) {
        if (pathFinder == null) {
            return false;
        }
        int ax = (int) a.x, az = (int) a.z, bx = (int) b.x, bz = (int) b.z;
        boolean aBit = pathFinder.getMap(ax, az), bBit = pathFinder.getMap(bx, bz);
        pathFinder.setMap(ax, az, false);
        pathFinder.setMap(bx, bz, false);
        boolean found = pathFinder.findPath(ax, az, bx, bz, path);
        pathFinder.setMap(ax, az, aBit);
        pathFinder.setMap(bx, bz, bBit);
        reachedDestination = !found || path.points.isEmpty();
        stepProgress = 0;
        return found;
    }

    /** Walks one tick along the path (the game loop calls it before act()); sets reachedDestination at its end. */
    public void step() {
        if (reachedDestination) {
            return;
        }
        if (path.points.isEmpty()) {
            reachedDestination = true;
            return;
        }
        Vertex next = path.points.get(0);
        avatarOrientation = next.x > x ? 0 : next.z > z ? 1 : next.x < x ? 2 : 3;
        stepProgress += STEP;
        if (stepProgress >= 1) {
            x = next.x;
            z = next.z;
            path.points.remove(0);
            stepProgress = 0;
            reachedDestination = path.points.isEmpty();
        }
        refreshView();
    }

    /** Decides what to do next, once per tick. True once the avatar is out and can be dropped. */
    public boolean act() {
        switch (state) {
            case Fresh:
                enterRestaurant();
                break;
            case WalkingToHost:
                if (reachedDestination) {
                    Cell[] seat = BoardManager.instance().findFreeTable(door);
                    if (seat == null || !setPath(Vertex.make(x, 0, z), seat[0].getPoint(), associatedBoard().getPathFinder())) {
                        state = AvatarState.Leaving;
                    } else {
                        chair = seat[0];
                        table = seat[1];
                        chair.setAvatar(this);
                        table.setTableReserved(true);
                        state = AvatarState.WalkingToTable;
                    }
                }
                break;
            case WalkingToTable:
                if (reachedDestination) {
                    Item dish = Waiter.instance().orderFood(table);
                    if (dish == null) {
                        standUp(false);
                    } else {
                        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int) dish.getIncomePerUnit(), table);
                        table.refreshView();
                        setHide(true);
                        ticksLeft = EATING_TICKS;
                        state = AvatarState.Eating;
                    }
                }
                break;
            case Eating:
                if (--ticksLeft <= 0) {
                    table.flags |= ItemBase.CELL_FLAG_DIRTY;
                    table.refreshView();
                    standUp(true);
                }
                break;
            case Leaving:
                walkOut();
                break;
            case WalkingOut:
                if (reachedDestination) {
                    setHide(true);
                    closeDoor();
                    state = AvatarState.Out;
                    refreshView();
                    clearAssociatedView();
                }
                break;
            default:
                break;
        }
        return state == AvatarState.Out;
    }

    private void enterRestaurant() {
        WallFeature wallFeature = wallFeature();
        door = wallFeature != null ? wallFeature.findARandomUsableDoor() : null;
        Cell host = null;
        if (door != null) {
            Vertex location = wallFeature.locationForDoor(door);
            x = location.x;
            z = location.z;
            host = associatedBoard().findClosestHostTable(location);
        }
        if (host == null || !Waiter.instance().canServeCustomer()
                || !setPath(Vertex.make(x, 0, z), host.getPoint(), associatedBoard().getPathFinder())) {
            state = AvatarState.Out;
            setHide(true);
            return;
        }
        path.points.remove(path.points.size() - 1);
        reachedDestination = path.points.isEmpty();
        randomizeType();
        openDoorToEnter(true);
        setHide(false);
        state = AvatarState.WalkingToHost;
        refreshView();
    }

    /** Leaves the chair; a table left clean (nothing was eaten) is free again at once. */
    private void standUp(boolean ate) {
        chair.setAvatar(null);
        if (!ate) {
            table.setTableReserved(false);
        }
        setHide(false);
        state = AvatarState.Leaving;
    }

    /** Starts the walk back to the door; true when the avatar was leaving. */
    public boolean walkOut() {
        if (state != AvatarState.Leaving) {
            return false;
        }
        WallFeature wallFeature = wallFeature();
        if (wallFeature == null || door == null
                || !setPath(Vertex.make(x, 0, z), wallFeature.locationForDoor(door), associatedBoard().getPathFinder())) {
            reachedDestination = true;
        }
        state = AvatarState.WalkingOut;
        return true;
    }

    /** Opens the door the avatar stands in (facing in when entering, out when leaving). */
    public void openDoorToEnter(boolean entering) {
        Wall.WallTile tile = doorTile();
        avatarOrientation = door != null && door.wallType == 1 ? (entering ? 0 : 2) : (entering ? 1 : 3);
        if (tile != null) {
            tile.setOpenDoor(true);
            tile.refreshView();
        }
    }

    public void closeDoor() {
        Wall.WallTile tile = doorTile();
        if (tile != null) {
            tile.setOpenDoor(false);
            tile.refreshView();
        }
    }

    private Wall.WallTile doorTile() {
        WallFeature wallFeature = wallFeature();
        return wallFeature == null || door == null ? null : wallFeature.wallForType(door.wallType).getWallTile(door.indexOnWall);
    }

    /** Back to a fresh avatar outside, giving up its chair and table (left dirty if it was eating). */
    public void reset() {
        if (chair != null && chair.getAvatar() == this) {
            chair.setAvatar(null);
        }
        if (table != null && state.ordinal() < AvatarState.Eating.ordinal()) {
            table.setTableReserved(false);
        } else if (table != null && state == AvatarState.Eating) {
            table.flags |= ItemBase.CELL_FLAG_DIRTY;
        }
        chair = null;
        table = null;
        door = null;
        path.points.clear();
        reachedDestination = true;
        stepProgress = 0;
        state = AvatarState.Fresh;
    }
}
