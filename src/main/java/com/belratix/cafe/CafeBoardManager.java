package com.belratix.cafe;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's actions on the restaurant board. Each one changes the board and the player's
 * values at once and queues a change event for the server. Portions taken from counters are
 * gathered and queued together by flushCachedQuantityChanges().
 */
public abstract class CafeBoardManager extends BoardManagerBase {

    /** Change event about one cell: its position (server units) and item. */
    public static class CellEvent extends ChangeEvent {
        public int x;
        public int z;
        public int itemId;
        public String csv() { return csv(x, z, itemId); }
    }

    public static class PlaceItem extends CellEvent { }
    public static class UnstoreItem extends CellEvent { }
    public static class SellCell extends CellEvent { }
    public static class StoreCell extends CellEvent { }
    public static class UpdateCell extends CellEvent { }
    public static class HarvestCell extends CellEvent { }
    public static class StartContractCell extends CellEvent { }
    public static class PrepareContractCell extends CellEvent { }
    public static class ClearContractCell extends CellEvent { }
    public static class FertilizeCell extends CellEvent { }
    public static class WaterCell extends CellEvent { }
    public static class ReplaceGround extends CellEvent { }
    /** itemId is the cell's item after the turn. */
    public static class RotateCell extends CellEvent { }

    /** A cell moved from (x, z) to (toX, toZ). */
    public static class MoveCell extends CellEvent {
        public int toX;
        public int toZ;
        public String csv() { return csv(x, z, itemId, toX, toZ); }
    }

    /** Portions taken from a counter: itemId is the dish. */
    public static class UpdateCounter extends CellEvent {
        public int quantity;
        public String csv() { return csv(x, z, itemId, quantity); }
    }

    public static class ReplaceWall extends ChangeEvent {
        public int wallType;
        public int index;
        public int itemId;
        public String csv() { return csv(wallType, index, itemId); }
    }

    public static class SellWallDecoration extends ReplaceWall { }

    public static class UnlockSlot extends ChangeEvent {
        public int cost;
        public String csv() { return csv(cost); }
    }

    private final Map<String, UpdateCounter> cachedQuantityChanges = new LinkedHashMap<String, UpdateCounter>();
    private long cachedCashDelta;
    private int unlockedSlots;

    protected static Board board() {
        return GameContext.instance().currentBoard();
    }

    protected static void queue(CellEvent event, CellBase cell, int itemId) {
        event.time = GameContext.instance().now();
        event.x = cell.x;
        event.z = cell.z;
        event.itemId = itemId;
        GameContext.instance().addChangeEvent(event);
    }

    /**
     * Pays for an item (cash and favor points) and gains its experience. False, with the
     * insufficient cash or favor points dialog, when the player can't afford it.
     */
    public static boolean pay(ItemBase item) {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.cash < item.cost || userInfo.favorAmount < item.favorCost) {
            if (CallCenter.getGameActivity() != null) {
                DialogManager.instance().showDialog(CallCenter.getGameActivity(), userInfo.cash < item.cost ? "dialogInsufficientCash" : "dialogInsufficientFP");
            }
            return false;
        }
        userInfo.cash -= item.cost;
        userInfo.totalSpentCash += item.cost;
        userInfo.favorAmount -= item.favorCost;
        userInfo.totalSpentFavorPoints += item.favorCost;
        userInfo.setExperience(userInfo.experience + item.addToWorldExperience());
        if (item.cost > 0) {
            QuestManager.instance().spendCash((int) item.cost, (Item) item);
        }
        return true;
    }

    public boolean canAddCell(Vertex point, int itemId) {
        Item item = ItemBase.loadById(itemId);
        if (item == null || item.width == 0 || board() == null) {
            return false;
        }
        if (item.isGroundTile() || item.isWallTile() || item.isWallDecoration()) {
            return true;
        }
        return board().isFree(point, item.width, item.height, null) && !hasMaxItems(item)
                && !(item.isFactory() && hasMaxFactories());
    }

    /** Buys an item and places it at point; null when it can't be placed or paid for. */
    public Cell addCell(Vertex point, int itemId) {
        if (!canAddCell(point, itemId) || !pay(ItemBase.loadById(itemId))) {
            return null;
        }
        Cell cell = placeCell(point, itemId);
        queue(new PlaceItem(), cell, itemId);
        QuestManager.instance().gainItem(cell.getItem(), 1);
        return cell;
    }

    /** Places a stored copy of the item at point; null when none is stored or it doesn't fit. */
    public Cell unstore(Vertex point, int itemId) {
        Item item = ItemBase.loadById(itemId);
        if (item == null || numberOfItemsInStorage(item.getUnrotatedItemId()) <= 0 || !canAddCell(point, itemId)) {
            return null;
        }
        GameContext.instance().storedItems().get(String.valueOf(item.getUnrotatedItemId())).count--;
        Cell cell = placeCell(point, itemId);
        queue(new UnstoreItem(), cell, itemId);
        return cell;
    }

    private Cell placeCell(Vertex point, int itemId) {
        Cell cell = new Cell(Vertex.make((float) Math.floor(point.x), 0, (float) Math.floor(point.z)), itemId);
        cell.flags = ItemBase.CELL_FLAG_RECENTLY_CREATED;
        cell.startTime = GameContext.instance().now();
        board().addCell(cell);
        return cell;
    }

    /** Moves a board cell to a free grid square. */
    public boolean moveCell(Cell cell, Vertex point) {
        if (!cell.canMove() || !board().isFree(point, cell.width, cell.height, cell)) {
            return false;
        }
        MoveCell event = new MoveCell();
        event.toX = (int) Math.floor(point.x) * 120;
        event.toZ = (int) Math.floor(point.z) * 120;
        queue(event, cell, cell.itemId);
        cell.x = event.toX;
        cell.z = event.toZ;
        board().refreshPathFindingInfo();
        cell.refreshView();
        return true;
    }

    /** Turns a cell to the next rotation of its item; false for an item that has no other. */
    public boolean rotateCell(Cell cell) {
        Item next = cell.getItem().getRotatedItem();
        if (next == null || next.id == cell.itemId) {
            return false;
        }
        queue(new RotateCell(), cell, next.id);
        cell.itemId = next.id;
        cell.refreshView();
        return true;
    }

    /** A chair placed beside a dining table is turned to face it (first side in the order -z, -x, +z, +x). */
    public int alignChairWithTable(Vertex point, int itemId) {
        Item item = ItemBase.loadById(itemId);
        if (item == null || !item.isChair() || !item.isRotatable()) {
            return itemId;
        }
        int[][] directions = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };
        for (int i = 0; i < 4; i++) {
            CellBase table = board().getCell(Vertex.make(point.x + directions[i][0], 0, point.z + directions[i][1]));
            if (table != null && table.getItem().isDiningTable()) {
                return item.getRotatedItemId(i);
            }
        }
        return itemId;
    }

    public boolean sellCell(Cell cell) {
        Item item = cell.getItem();
        board().removeCell(cell);
        GameContext.instance().userInfo.cash += item.sellingPrice;
        queue(new SellCell(), cell, cell.itemId);
        return true;
    }

    public boolean storeCell(Cell cell) {
        Item item = cell.getItem();
        if (!item.isStorable()) {
            return false;
        }
        board().removeCell(cell);
        storeItem(item.getUnrotatedItemId());
        queue(new StoreCell(), cell, cell.itemId);
        return true;
    }

    public int numberOfItemsInStorage(int itemId) {
        UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(itemId));
        return userItem != null ? userItem.count : 0;
    }

    public boolean storeItem(int itemId) {
        return storeItem(itemId, 1, null);
    }

    /** Adds quantity copies of the item to storage (senderName: who gave it, may be null). */
    public boolean storeItem(int itemId, int quantity, String senderName) {
        if (ItemBase.loadById(itemId) == null) {
            return false;
        }
        UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(itemId));
        if (userItem == null) {
            userItem = new UserItem();
            userItem.itemId = itemId;
            GameContext.instance().storedItems().put(String.valueOf(itemId), userItem);
        }
        userItem.count += quantity;
        return true;
    }

    public boolean hasMaxItems(Item item) {
        if (item == null || item.maxAllowed <= 0 || board() == null) {
            return false;
        }
        int count = 0;
        for (Cell cell : board().getCells()) {
            if (cell.getItem().getUnrotatedItemId() == item.getUnrotatedItemId()) {
                count++;
            }
        }
        return count >= item.maxAllowed;
    }

    /** The stoves allowed at the player's level (GameContext.factorySchedule: level -> count) plus unlocked slots. */
    public int maxFactories() {
        StormHashMap schedule = GameContext.instance().factorySchedule;
        if (schedule == null || schedule.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        int level = GameContext.instance().userInfo.getLevel(), best = -1, max = 0;
        for (String key : schedule.keySet()) {
            int at = Integer.parseInt(key);
            if (at <= level && at > best) {
                best = at;
                max = schedule.getInt(key);
            }
        }
        return max + unlockedSlots;
    }

    public boolean hasMaxFactories() {
        int count = 0;
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.getItem().isFactory()) {
                count++;
            }
        }
        return count >= maxFactories();
    }

    /** Buys one more stove slot with favor points. */
    public boolean unlockSlot(int cost) {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.favorAmount < cost) {
            return false;
        }
        userInfo.favorAmount -= cost;
        userInfo.totalSpentFavorPoints += cost;
        unlockedSlots++;
        UnlockSlot event = new UnlockSlot();
        event.time = GameContext.instance().now();
        event.cost = cost;
        GameContext.instance().addChangeEvent(event);
        return true;
    }

    /** Counts the board's cells: category -> subcategory -> count. */
    public HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory() {
        HashMap<Integer, HashMap<Integer, Integer>> map = new HashMap<Integer, HashMap<Integer, Integer>>();
        for (Cell cell : GameContext.instance().board.getCells()) {
            Item item = cell.getItem();
            HashMap<Integer, Integer> submap = map.get(item.category);
            if (submap == null) {
                submap = new HashMap<Integer, Integer>();
                map.put(item.category, submap);
            }
            Integer count = submap.get(item.subcategory);
            submap.put(item.subcategory, count == null ? 1 : count + 1);
        }
        return map;
    }

    /** 1 for the X wall (rotation 0, 2), 2 for the Z wall (rotation 1, 3). */
    public int wallTypeForItemRotation(int rotation) {
        return rotation % 2 == 0 ? 1 : 2;
    }

    /** Turns a cell into the item it can change to (upgrade), paid for. */
    public boolean updateCell(Cell cell, int itemId) {
        if (cell == null || !cell.canTransitionToItemId(itemId)) {
            return false;
        }
        if (itemId == ItemBase.ITEM_ID_CLEARED) {
            return clearContractCell(cell);
        }
        Item item = ItemBase.loadById(itemId);
        if (!pay(item)) {
            return false;
        }
        cell.itemId = itemId;
        cell.width = item.width;
        cell.height = item.height;
        board().refreshPathFindingInfo();
        queue(new UpdateCell(), cell, itemId);
        return true;
    }

    /** Collects a table a neighbour has helped with. */
    public boolean harvestCell(Cell cell) {
        if (!cell.canHarvest()) {
            return false;
        }
        cell.flags &= ~ItemBase.CELL_FLAG_WATERED;
        queue(new HarvestCell(), cell, cell.itemId);
        InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, (int) cell.getItem().income, cell);
        return true;
    }

    /** A neighbour helps with a dining table. */
    public boolean waterCell(Cell cell) {
        if (!cell.canWater()) {
            return false;
        }
        cell.flags |= ItemBase.CELL_FLAG_WATERED;
        queue(new WaterCell(), cell, cell.itemId);
        return true;
    }

    public boolean canHarvestContractCell(Cell cell) {
        return cell.canHarvestContract();
    }

    public abstract boolean harvestContractCell(Cell cell);

    /** Starts a dish on a stove; its timer starts once its preparation stages are done. */
    public boolean startContractCell(Cell cell, int contractItemId) {
        if (!cell.canStartContractWithSecondaryItemId(contractItemId) || !pay(ItemBase.loadById(contractItemId))) {
            return false;
        }
        cell.secondaryItemId = contractItemId;
        cell.state = 0;
        cell.flags = 0;
        cell.startTime = cell.numberOfPrePrepStages() == 0 ? GameContext.instance().now() : 0;
        GameContext context = GameContext.instance();
        if (context.userInfo.getLevel() >= context.appConstants.minimumLevelForItemMastery) {
            showItemMasteryRankedUpDialog(context.userInfo.gainMastery(contractItemId, context.appConstants.masteryPointsForPlantingItem));
        }
        queue(new StartContractCell(), cell, contractItemId);
        return true;
    }

    /** Does the next preparation stage: one before cooking, or one after it is cooked. */
    public boolean prepareContractCell(Cell cell) {
        ItemBase dish = cell.getSecondaryItem();
        if (dish.id == 0) {
            return false;
        }
        int stages = dish.preparationStages == null ? 0 : dish.preparationStages.size();
        int preStages = cell.numberOfPrePrepStages();
        if (cell.state < preStages) {
            cell.state++;
            if (cell.state == preStages) {
                cell.startTime = GameContext.instance().now();
            }
        } else if (cell.state < stages && cell.percentCompleted() >= 1) {
            cell.state++;
        } else {
            return false;
        }
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.setExperience(userInfo.experience + dish.preparationExperience());
        queue(new PrepareContractCell(), cell, dish.id);
        return true;
    }

    /** Cleans a stove whose dish has spoiled. */
    public boolean clearContractCell(Cell cell) {
        if (!cell.canClean()) {
            return false;
        }
        int dishId = cell.secondaryItemId;
        cell.secondaryItemId = 0;
        cell.state = 0;
        cell.startTime = 0;
        cell.flags = 0;
        queue(new ClearContractCell(), cell, dishId);
        return true;
    }

    /** Finishes the running dish at once for favor points. */
    public boolean fertilizeCell(Cell cell) {
        int cost = cell.getFertilizeCost();
        UserInfo userInfo = GameContext.instance().userInfo;
        if (!cell.isFactoryWithContract() || cell.readyToServe() || cell.isDead()) {
            return false;
        }
        if (userInfo.favorAmount < cost) {
            DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientFP");
            return false;
        }
        userInfo.favorAmount -= cost;
        userInfo.totalSpentFavorPoints += cost;
        cell.flags |= ItemBase.CELL_FLAG_FERTILIZED;
        queue(new FertilizeCell(), cell, cell.secondaryItemId);
        return true;
    }

    /** Puts a cooked dish on a counter holding the same dish, else on an empty one; null if none. */
    public CellBase serveItem(int itemId, int quantity) {
        Cell target = null;
        for (Cell cell : board().getCells()) {
            if (!cell.getItem().isCounter()) {
                continue;
            }
            if (cell.secondaryItemId == itemId && cell.state > 0) {
                target = cell;
                break;
            }
            if (target == null && (cell.secondaryItemId <= 0 || cell.state <= 0)) {
                target = cell;
            }
        }
        if (target == null) {
            return null;
        }
        if (target.secondaryItemId != itemId) {
            target.state = 0;
        }
        target.secondaryItemId = itemId;
        target.state += quantity;
        target.refreshView();
        return target;
    }

    public List<Cell> nonEmptyCounters() {
        List<Cell> counters = new ArrayList<Cell>();
        for (Cell cell : board().getCells()) {
            if (cell.getItem().isCounter() && cell.secondaryItemId > 0 && cell.state > 0) {
                counters.add(cell);
            }
        }
        return counters;
    }

    /** Sets the portions left on a counter; portions taken are gathered for the server. */
    public void updateCounter(Cell counter, int portions) {
        int taken = counter.state - portions;
        counter.state = portions;
        if (taken <= 0) {
            return;
        }
        String key = counter.x + "," + counter.z + "," + counter.secondaryItemId;
        UpdateCounter change = cachedQuantityChanges.get(key);
        if (change == null) {
            change = new UpdateCounter();
            change.x = counter.x;
            change.z = counter.z;
            change.itemId = counter.secondaryItemId;
            cachedQuantityChanges.put(key, change);
        }
        change.time = GameContext.instance().now();
        change.quantity += taken;
        cachedCashDelta += taken * ((Item) counter.getSecondaryItem()).getIncomePerUnit();
    }

    /** Cash earned from counters that the server has not been told about yet. */
    public long cachedCashDelta() {
        return cachedCashDelta;
    }

    public void flushCachedQuantityChanges() {
        for (UpdateCounter change : cachedQuantityChanges.values()) {
            GameContext.instance().addChangeEvent(change);
        }
        cachedQuantityChanges.clear();
        cachedCashDelta = 0;
    }

    /** Label data after a harvest: (amount, icon) pairs for cash, experience and, if gained, mastery. */
    public static List<Long> setupHarvestAnimationData(int itemId, long cash, int experience, int level, int mastery) {
        List<Long> data = new ArrayList<Long>();
        data.add(cash);
        data.add((long) R.drawable.coins_small);
        data.add((long) experience);
        data.add((long) R.drawable.exp_small);
        Item item = ItemBase.loadById(itemId);
        if (item != null && level >= GameContext.instance().appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
            data.add((long) mastery);
            data.add((long) R.drawable.mastery_small);
        }
        return data;
    }
}
