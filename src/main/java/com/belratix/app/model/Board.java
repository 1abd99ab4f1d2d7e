/*
 * Builds and caches, per restaurant door, the chair/dining-table pairs a guest can walk to, and
 * caches the closest reachable host table per start position. Both use the inherited path finder,
 * temporarily clearing the map bits at the path endpoints and restoring them after each search.
 * refreshPathFindingInfo rebuilds the door table and empties the host-table cache, so it must run
 * after the walkable map changes. Cells are mapped to a grid by dividing their x and z by 120.
 */
package com.belratix.app.model;

import com.belratix.cafe.CafeBoard;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.GroundFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Board extends CafeBoard {
	public PathFinder pathFinder;
	/**
	 * Door key (wallType * 10000 + indexOnWall, as a string) to {chair, table} pairs; null until
	 * the first fill.
	 */
	private Map<String, List<Cell[]>> tablesWithChairs;
	/**
	 * Cache from "x:z" start position to the host table found by findClosestHostTable.
	 */
	private Map<String, Cell> locationToHostTableDict = new HashMap<String, Cell>();

	public static Board currentBoard() {
		return GameContext.instance().currentBoard();
	}
	
	/**
	 * Grid indexes are shifted by one and the grid is padded by two, so a table at grid 0 can
	 * probe index -1 + 1 = 0 without leaving the array. Only one chair is kept per grid slot. A
	 * chair beside two tables appears in two pairs.
	 */
	public void fillTablesWithChairs() {
		int[] tableDim = { (width / 120) + 2, (height / 120) + 2 };

		Cell[][] cellArray = new Cell[tableDim[0]][tableDim[1]];
		ArrayList<Cell> desks = new ArrayList<Cell>();
		for (Cell c : this.cells) {
			Item item = c.getItem();
			if (item == null)
				continue;
			if (item.isChair()) {
				cellArray[(c.x / 120) + 1][(c.z / 120) + 1] = c;
			} else if (item.isDiningTable()) {
				desks.add(c);
			}
		}

		tablesWithChairs = new HashMap<String, List<Cell[]>>();
		WallFeature wallFeature = (WallFeature) this.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		List<Wall.RestaurantDoor> doors = wallFeature.doors();

		// With no doors the map stays empty rather than null, so getTablesWithChairs will not try
		// to fill it again.
		if (doors == null)
			return;

		for (Wall.RestaurantDoor door : doors) {
			List<Cell[]> entries = new ArrayList<Cell[]>();
			for (Cell desk : desks) {
				// Direction index i also encodes the rotation a facing chair needs: for example, a
				// rotatable chair at {-1, 0} (i = 1) must have itemId equal to its unrotated id +
				// 100.
				int[][] directions = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };

				int ncx = (desk.x / 120) + 1, ncz = (desk.z / 120) + 1;
				for (int i = 0; i < 4; i++) {
					int[] direction = directions[i];
					int cx = ncx + direction[0], cz = ncz + direction[1];
					Cell chair = cellArray[cx][cz];

					if (chair == null || chair.getItem().id == 0)
						continue;
					// a rotatable chair has to face the table
					if (chair.itemId != (chair.getItem().getUnrotatedItemId() + i*100) && chair.getItem().isRotatable())
						continue;

					Vertex doorLocation = wallFeature.locationForDoor(door);
					
					Vertex start, end;
					start = Vertex.make(doorLocation.x, 0, doorLocation.z);
					end = Vertex.make(chair.x / 120, 0, chair.z / 120);

					
					// The endpoint bits are saved, set to false for the search and restored
					// afterwards, so the bits the door or chair cell normally carry do not decide
					// whether a path is found.
					boolean startOldMapbit = getPathFinder().getMap((int) start.x, (int) start.z);
					boolean endOldMapbit = getPathFinder().getMap((int) end.x, (int) end.z);
					
					getPathFinder().setMap((int) start.x, (int) start.z, false);
					getPathFinder().setMap((int) end.x, (int) end.z, false);
					
					PathFinder.Path path = new PathFinder.Path();
					if (getPathFinder().findPath((int) start.x, (int) start.z, (int) end.x, (int) end.z, path)) {
						entries.add(new Cell[] { chair, desk });
					}
					
					getPathFinder().setMap((int) start.x, (int) start.z, startOldMapbit);
					getPathFinder().setMap((int) end.x, (int) end.z, endOldMapbit);
				}
			}
			// For example, wallType 2 and indexOnWall 5 give the key "20005".
			String key = new Integer(door.wallType * 10000 + door.indexOnWall).toString();
			tablesWithChairs.put(key, entries);
		}
	}
	
	/**
	 * Picks the host table whose path from start has the fewest points. Ties keep the table found
	 * first because the comparison is strict. Each result is cached under "x:z" until
	 * refreshPathFindingInfo clears the cache.
	 */
	public Cell findClosestHostTable(Vertex start) {
		int startX, startZ;
		startX = (int) start.x;
		startZ = (int) start.z;
		
		String key = startX + ":" + startZ;
		Cell closest = locationToHostTableDict.get(key);
		if (closest == null) {
			long minLength = Long.MAX_VALUE;
			
			PathFinder.Path path = new PathFinder.Path();
			for (Cell c : cells) {
				if (c.getItem().isHostTable()) {
					int x = c.x / 120;
					int z = c.z / 120;
					boolean endOldMapbit = getPathFinder().getMap(x, z);
					getPathFinder().setMap(x, z, false);
					if (getPathFinder().findPath(startX, startZ, x, z, path) && path.points.size() < minLength) {
						minLength = path.points.size();
						closest = c;
					}
					getPathFinder().setMap(x, z, endOldMapbit);
				}
			}
			locationToHostTableDict.put(key, closest);
		}
		return closest;
	}
	
	public Map<String, List<Cell[]>> getTablesWithChairs() {
		if (tablesWithChairs == null)
			this.fillTablesWithChairs();
		
		return tablesWithChairs;
	}
	
	/**
	 * Counts every host-table cell, including ones still under construction.
	 */
	public int hostTableCount() {
		int count = 0;
		
		for (Cell c : cells) {
			if (c.getItem().isHostTable()) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Uses the same adjacency and facing test as fillTablesWithChairs, but with no path check and
	 * no door. A chair next to two tables counts twice.
	 */
	public int numberOfTablesWithChairs() {
		int[] tableDim = { (width / 120) + 2, (height / 120) + 2 };

		Cell[][] cellArray = new Cell[tableDim[0]][tableDim[1]];
		ArrayList<Cell> desks = new ArrayList<Cell>();
		for (Cell c : this.cells) {
			Item item = c.getItem();
			if (item == null)
				continue;
			if (item.isChair()) {
				cellArray[(c.x / 120) + 1][(c.z / 120) + 1] = c;
			} else if (item.isDiningTable()) {
				desks.add(c);
			}
		}

		int count = 0;
		for (CellBase desk : desks) {
			int[][] directions = { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 } };

			int ncx = (desk.x / 120) + 1, ncz = (desk.z / 120) + 1;
			for (int i = 0; i < 4; i++) {
				int[] direction = directions[i];
				int cx = direction[0] + ncx, cz = direction[1] + ncz;
				CellBase chair = cellArray[cx][cz];

				if (chair == null || chair.getItem().id == 0)
					continue;
				if (chair.itemId != (chair.getItem().getUnrotatedItemId() + i*100) && chair.getItem().isRotatable())
					continue;

				count += 1;
			}
		}
		return count;
	}
	
	@Override
	public void reconstructScene() {
		// Marks the ground view dirty and refreshes it before the base scene rebuild.
		GroundFeature gf = (GroundFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.GROUND_FEATURE_TYPE);
		if (gf.ground() != null) {
			gf.ground().associatedViewDirty = true;
			gf.ground().refreshView();
		}
			
		super.reconstructScene();
	}
	
	@Override
	public void refreshPathFindingInfo() {
		super.refreshPathFindingInfo();
		// The table pairs and cached host tables both depend on the path map just refreshed.
		this.fillTablesWithChairs();
		this.locationToHostTableDict.clear();
	}
	
	/**
	 * Reads the map without the lazy fill, so the map must already have been built. Returns null
	 * for a door with no entry.
	 */
	public List<Cell[]> tablesWithChairs(Wall.RestaurantDoor door) {
		String key = new Integer(door.wallType * 10000 + door.indexOnWall).toString();
		return this.tablesWithChairs.get(key);
	}
}
