package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * One item on the board. Position and size are in server units (120 per grid square); itemId is
 * the item placed, secondaryItemId what it holds (a dish on a stove, counter or table).
 */
public class CellBase extends DriveModel {
    public int x;
    public int z;
    public int width;
    public int height;
    public int depth;
    public int itemId;
    public int secondaryItemId;
    public int flags;
    public int state;
    public int startTime;
    public int roadNeighbors = -1;
    public int riverNeighbors = -1;
    public int lastFrameId = -1;
    /** A cell that only follows the cursor and is not on the board. */
    public boolean phantom;

    public CellBase(int x, int y, int width, int height) {
        this(x, y, width, height, 0);
    }

    public CellBase(int x, int y, int width, int height, int depth) {
        this.x = x;
        this.z = y;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public CellBase(int x, int y, int width, int height, int depth, int flags, int itemId) {
        this(x, y, width, height, depth);
        this.flags = flags;
        this.itemId = itemId;
    }

    /** A cell at a grid point holding itemId, sized by that item. */
    public CellBase(Vertex vector, int itemId) {
        this((int) (vector.x * 120), (int) (vector.z * 120), 0, 0);
        this.itemId = itemId;
        Item item = getItem();
        this.width = item.width;
        this.height = item.height;
    }

    /** The placed item; an empty item (id 0) when the id is unknown. */
    public Item getItem() {
        Item item = ItemBase.loadById(itemId);
        return item != null ? item : new Item();
    }

    public ItemBase getSecondaryItem() {
        Item item = ItemBase.loadById(secondaryItemId);
        return item != null ? item : new Item();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public Vertex getPoint() {
        return Vertex.make(x / 120.0f, 0, z / 120.0f);
    }

    /** True when the grid square (gx, gz) lies under this cell. */
    public boolean covers(int gx, int gz) {
        int w = Math.max(1, width / 120), h = Math.max(1, height / 120);
        return gx >= x / 120 && gx < x / 120 + w && gz >= z / 120 && gz < z / 120 + h;
    }

    public boolean isWatered() {
        return (flags & ItemBase.CELL_FLAG_WATERED) != 0;
    }

    public boolean isUnderConstruction() {
        return (flags & ItemBase.CELL_FLAG_CONSTRUCTABLE) != 0;
    }

    public boolean isFactoryWithContract() {
        return getItem().isFactory() && secondaryItemId > 0;
    }

    public int secondsSinceStart() {
        return GameContext.instance().now() - startTime;
    }

    /** Share of the cooking (or growing) time passed, 0 to 1; a fertilized cell is done. */
    public float percentCompleted() {
        if ((flags & ItemBase.CELL_FLAG_FERTILIZED) != 0) {
            return 1;
        }
        ItemBase timed = isFactoryWithContract() ? getSecondaryItem() : getItem();
        if (startTime <= 0) {
            return 0;
        }
        float duration = timed.maturity * timed.getMaturityMultiplier();
        if (duration <= 0) {
            return 1;
        }
        return Math.max(0, Math.min(1, secondsSinceStart() / duration));
    }

    /** Favor points that finish the running dish at once. */
    public int getFertilizeCost() {
        return isFactoryWithContract() ? getSecondaryItem().completeFp : getItem().buildFertilizeCost;
    }

    public boolean hasMaxAnimals() {
        return false;
    }

    public boolean canShowActions() {
        return canHarvest() || canHarvestContract() || canClean() || canCancelContract();
    }

    public boolean canStartContractWithSecondaryItemId(int secondaryItemId) {
        ItemBase contract = ItemBase.loadById(secondaryItemId);
        return getItem().isFactory() && this.secondaryItemId <= 0 && contract != null && contract.isContract();
    }

    public boolean canCancelContract() {
        return false;
    }

    public boolean canClean() {
        return false;
    }

    public int cleanedItemId() {
        return 0;
    }

    public boolean canMove() {
        return true;
    }

    public boolean canHarvest() {
        return false;
    }

    public boolean canHarvestContract() {
        return false;
    }

    public boolean canShowMarket() {
        return false;
    }

    public boolean canTransitionToItemId(int itemId) {
        return false;
    }

    public boolean canWater() {
        return false;
    }

    public boolean flagIsSet(int flag) {
        return (flags & flag) != 0;
    }

    public int frameId() {
        return 0;
    }

    public boolean isDead() {
        return false;
    }

    public boolean isPreprocessingCompleted() {
        return state >= getSecondaryItem().getPreprocessingStageCount();
    }

    public boolean readyToServe() {
        return percentCompleted() >= 1;
    }
}
