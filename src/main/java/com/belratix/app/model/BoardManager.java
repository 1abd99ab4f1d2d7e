/*
 * Applies restaurant rules to placing, selling, storing and harvesting board cells on top of the
 * cafe base manager, and refreshes the market tab views to match. Buying, selling or storing
 * counters first flushes cached quantity changes. Sell and store refuse item id 0 and the last
 * host table. Guests are seated through findFreeTable, which draws from the door-reachable pairs
 * on Board. Harvesting a contract needs a counter to serve to. It then resets the cell and grants
 * experience, mastery, quest, tutorial and achievement progress.
 */
package com.belratix.app.model;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BoardManager extends CafeBoardManager {
	private static BoardManager instance;
	/**
	 * Lazily creates the single shared manager on first call.
	 */
	public static BoardManager instance() {
		if (instance == null) {
			instance = new BoardManager();
		}
		return instance;
	}

	@Override
	public Cell addCell(Vertex coordinates, int itemId) {
		// The id returned by alignChairWithTable is used for every step below, both for unstoring
		// and for buying.
		itemId = alignChairWithTable(coordinates, itemId);
		// A non-null result means the item came from storage, so no purchase is made.
		Cell cell = unstore(coordinates, itemId);
		if (cell != null) {
			ItemBase item = ItemBase.loadById(itemId);
			if ((item.flags & 4) != 0) {
				CallCenter.getGameActivity().marketTabView.refresh();
			}
			CallCenter.getGameActivity().marketTabView.updateItemViews();
		} else {
			ItemBase item = ItemBase.loadById(itemId);
			// When the cost exceeds cash less the cached, unflushed cash delta, pending changes
			// are flushed before the base purchase runs.
			if (item.cost > GameContext.instance().userInfo.cash - cachedCashDelta())
				flushCachedQuantityChanges();
			cell = super.addCell(coordinates, itemId);
		}
		if (ItemBase.loadById(itemId).isAppliance()) {
			CallCenter.getGameActivity().marketTabView.updateFactoryOverlay();
		}
		return cell;
	}

	/**
	 * Returns a random {chair, table} pair reachable from the door, where the chair has no avatar
	 * and the table is not reserved, or null if none qualify. The door must have an entry in the
	 * board's map, or the loop below fails on null.
	 */
	public Cell[] findFreeTable(Wall.RestaurantDoor door) {
		List<Cell[]> doorTables = Board.currentBoard().tablesWithChairs(door);

		List<Cell[]> freeDoorTables = new ArrayList<Cell[]>();
		
		for (Cell[] entry : doorTables) {
			if (entry[0].getAvatar() != null) continue;
			if (entry[1].isTableReserved()) continue;
			
			freeDoorTables.add(entry);
		}
		
		if (freeDoorTables.size() == 0)
			return null;
		
		int rand = (int) (Math.random() * freeDoorTables.size());
		return freeDoorTables.get(rand);
	}
	
	@Override
	public boolean harvestContractCell(Cell c) {
		if (!this.canHarvestContractCell(c))
			return false;

		// serveItem picks the counter that receives the contract output. Null means there is no
		// counter to serve to.
		CellBase counter = this.serveItem(c.secondaryItemId, c.getSecondaryItem().quantity);

		if (counter == null) {
			StormHashMap parameters = new StormHashMap();
			parameters.put("headerImage", "header_failure.png");
			parameters.put("description", CallCenter.getGameActivity().getResources().getString(R.string.error_no_counter));
			
			MessageDialogView.getView(CallCenter.getGameActivity(), parameters).show();
			
			// Select restaurant market tab
			int index = -1;
			for (int i = 0; i < GameContext.instance().marketTabs.size(); i++) {
				if (GameContext.instance().marketTabs.get(i).category == Item.ITEM_CATEGORY_COUNTER) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				CallCenter.getGameActivity().marketTabView.selectTab(index);
			}
			
			return false;
		}

		ChangeEvent.HarvestRestaurantContractCell harvest = new ChangeEvent.HarvestRestaurantContractCell();
		harvest.time = GameContext.instance().now();
		harvest.x = c.x;
		harvest.z = c.z;
		harvest.itemId = c.itemId;
		harvest.counterX = counter.x;
		harvest.counterZ = counter.z;
		GameContext.instance().addChangeEvent(harvest);

		// Captured before secondaryItemId is cleared below, because the reward and the tutorial
		// still need it.
		ItemBase harvestItem = c.getSecondaryItem();

		c.secondaryItemId = 0;
		c.setState(0);
		c.setStartTime(0);
		c.flags = 0;
		c.refreshView();

		InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, harvestItem.harvestExperience, c);
		UserInfo userInfo = GameContext.instance().userInfo;
		// Mastery goes to the counter's secondary item, not to the harvested cell.
		BoardManagerBase.showItemMasteryRankedUpDialog(userInfo.gainMastery(counter.secondaryItemId,
				GameContext.instance().appConstants.masteryPointsForHarvestingItem));

		QuestManager.instance().harvestContract(counter.getSecondaryItem());
		TutorialParser.instance().harvestContract(harvestItem.id);

		userInfo.totalHarvestings++;
		UserAchievement.increaseRankIfNeeded(10, true, true);

		return true;
	}

	/**
	 * Unlike Board.hostTableCount, this skips host tables still under construction.
	 */
	public List<Cell> hostTables() {
		List<Cell> cells = new ArrayList<Cell>();
		for (Cell cell : Board.currentBoard().getCells()) {
			if (cell.getItem().isHostTable() && !cell.isUnderConstruction()) {
				cells.add(cell);
			}
		}
		return cells;
	}

	@Override
	public HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory() {
		// Adds a count for each wall decoration position on the x and z walls to the base
		// per-category, per-subcategory counts. Empty positions are skipped because loadById
		// returns null for them.
		HashMap<Integer, HashMap<Integer, Integer>> map = super.itemCountByCategory();

		WallFeature wf = (WallFeature) GameContext.instance().board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		List<Wall> walls = Arrays.asList(new Wall[] { wf.wallx(), wf.wallz() });
		for (Wall wall : walls) {
			for (int i = 0; i < wall.getWidth(); i++) {
				ItemBase item = ItemBase.loadById(wall.getDecorationItemId(i));
				if (item == null)
					continue;

				Integer categoryId = item.category;
				Integer subcategoryId = item.subcategory;
				HashMap<Integer, Integer> submap = map.get(categoryId);
				if (submap == null) {
					submap = new HashMap<Integer, Integer>();
					map.put(categoryId, submap);
				}
				Integer count = submap.get(subcategoryId);
				if (count == null)
					submap.put(subcategoryId, new Integer(1));
				else
					submap.put(subcategoryId, count + 1);
			}
		}

		return map;
	}

	@Override
	public boolean sellCell(Cell cell) {
		if (cell.getItem().id == 0)
			return false; // item id 0 cannot be sold

		if (cell.getItem().isWallDecoration()) {
			// The decoration's orientation picks the wall. On wall 1 the position index is x /
			// 120; on any other it is z / 120 on wall 2.
			if (wallTypeForItemRotation(((GroundAndWallDriveStar) (cell.associatedView())).getItemOrientation()) == 1)
				return WallFeatureManager.instance().sellWallDecoration(cell.x / 120, 1);
			else
				return WallFeatureManager.instance().sellWallDecoration(cell.z / 120, 2);
		}

		// do not sell last host table
		if (cell.getItem().isHostTable() && GameContext.instance().board.hostTableCount() == 1)
			return false;

		if (cell.getItem().isCounter()) {
			flushCachedQuantityChanges();
		}

		if (!super.sellCell(cell)) {
			return false;
		}
		// Runs only after a successful base sell, so the factory overlay reflects the removal.
		if (cell.getItem().isAppliance()) {
			CallCenter.getGameActivity().marketTabView.updateFactoryOverlay();
		}
		return true;
	}

	@Override
	public boolean storeCell(Cell cell) {
		if (cell.getItem().id == 0)
			return false; // item id 0 cannot be stored

		// do not store last host table
		if (cell.getItem().isHostTable() && GameContext.instance().board.hostTableCount() == 1)
			return false;

		if (cell.getItem().isCounter()) {
			flushCachedQuantityChanges();
		}

		if (!super.storeCell(cell)) {
			return false;
		}
		if (cell.getItem().isAppliance()) {
			CallCenter.getGameActivity().marketTabView.updateFactoryOverlay();
		}

		// Arguments for the floating storage label shown at the cell's point.
		List<Long> arguments = new ArrayList<Long>();
		arguments.add(new Long(1));
		arguments.add(new Long(R.drawable.storage_small));
		CallCenter.getGameActivity().showAnimatedLabel(arguments, cell.getPoint());
		return true;
	}
}
