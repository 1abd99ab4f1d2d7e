/*
 * Decides, for one board square, which player actions are allowed and how its item is drawn. It
 * combines the placed item's category, the secondary item (a contract or dish) held on the cell,
 * the cell flags, and the timing inherited from the base cell. On stoves, state counts finished
 * preparation stages, and isPreprocessingCompleted, percentCompleted, readyToServe and isDead
 * build on one another. frameId turns that progress into a texture index. On counters, state is
 * the count that Waiter lowers by one per order.
 */
package com.belratix.app.model;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.view.ChairDriveStar;
import com.belratix.app.view.MultiItemDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.GroundAndWallDriveStar;

import java.util.ArrayList;
import java.util.List;

public class Cell extends CellBase
{
	protected Avatar avatar;
	/**
	 * setAvatar checks only this flag before redrawing; changing the flag does not refresh the
	 * view by itself.
	 */
	protected boolean hideAvatar;
	protected boolean tableReserved;

	public Cell (int x, int y, int width, int height, int depth)
	{
		super (x, y, width, height, depth);
	}

	public Cell (int x, int y, int width, int height)
	{
		super (x, y, width, height);
	}

	public Cell (int x, int y, int width, int height, int depth, int flags, int itemId)
	{
		super (x, y, width, height, depth, flags, itemId);
	}

	public Cell (Vertex vector, int depth)
	{
		super (vector, depth);
	}

	@Override
	public boolean canCancelContract ()
	{
		// Cancelling is offered only while a factory's contract is still running, meaning it is
		// neither harvestable nor dead. The cell must have both an item and a secondary item.
		return getItem ().isFactory () && getSecondaryItem ().isContract () && !canHarvestContract () && !isDead ();
	}

	@Override
	public boolean canClean ()
	{
		Item item = getItem ();

		if (item != null) {
			// A factory can be cleaned only after its contract has died; every other item returns
			// false.
			return item.isFactory () && isDead ();
		} else {
			return false;
		}
	}

	@Override
	public int cleanedItemId ()
	{
		return 0;
	}

	@Override
	public boolean canMove ()
	{
		return true;
	}

	@Override
	public boolean canHarvest ()
	{
		// Host tables are excluded, and other tables become harvestable only once the watered flag
		// is set.
		return getItem ().isTable () && !getItem ().isHostTable () && isWatered ();
	}

	@Override
	public boolean canHarvestContract ()
	{
		if (getItem ().isStove () && getSecondaryItem ().isContract () && readyToServe ()) {

			// The fertilized flag wins over death, so a fertilized stove contract stays
			// harvestable; the outer readyToServe test already covers every branch.
			if ((flags & ItemBase.CELL_FLAG_FERTILIZED) != 0) {
				return true;
			} else if (isDead ()) {
				return false;
			} else {
				return readyToServe ();
			}
		}

		return false;
	}

	@Override
	public boolean canShowActions ()
	{
		// Action menus are suppressed for the whole tutorial.
		if (TutorialParser.instance ().isUserInTutorial ()) {
			return false;
		}

		Item item = getItem ();

		if (item == null) {
			return false;
		}

		boolean canShowActions = false;

		if (item.isCounter ()) {
			canShowActions = secondaryItemId > 0 && state > 0;
		} else if (item.isStove () && secondaryItemId > 0 && ((percentCompleted () > 0 && percentCompleted () < 1) || isDead ())) {
			canShowActions = true;
		} else {
			canShowActions = super.canShowActions ();
		}

		return canShowActions;
	}

	@Override
	public boolean canShowMarket ()
	{
		if (isUnderConstruction ()) {
			return false;
		}

		// The market opens on a cleared square, or on a factory with no secondary item that is not
		// the cell of the action ActionQueue is currently processing.
		return itemId == ItemBase.ITEM_ID_CLEARED || (getItem ().isFactory () && secondaryItemId <= 0 && !(ActionQueue.instance ().getCurrentWrapper () != null && ActionQueue.instance ().getCurrentWrapper ().cell == this));
	}

	@Override
	public boolean canStartContractWithSecondaryItemId (int secondaryItemId)
	{
		boolean canStart = super.canStartContractWithSecondaryItemId (secondaryItemId);

		if (canStart) {
			Item secondaryItem = Item.loadById (secondaryItemId);

			// After the base checks pass, the recipe must have no requirement (0) or require this
			// appliance's subcategory; for example, requirementItemId 3 starts only on an
			// appliance whose subcategory is 3.
			canStart = secondaryItem.requirementItemId == 0 || secondaryItem.requirementItemId == getItem ().subcategory;
		}

		return canStart;
	}

	@Override
	public boolean canTransitionToItemId (int itemId)
	{
		if (this.itemId == itemId) {
			return false;
		}

		if (itemId == ItemBase.ITEM_ID_CLEARED) {
			return canClean ();
		} else {
			Item item = Item.loadById (itemId);

			if (item == null) {
				return false;
			}

			// A transition must name the current item as its requirement. Factories also allow the
			// reverse step, back to the item that the current one requires.
			if (item.isFactory ()) {
				if (item.requirementItemId != this.itemId && item.id != getItem ().requirementItemId) {
					return false;
				}
			} else if (item.requirementItemId != this.itemId) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean canWater ()
	{
		// Only dining tables can be watered, and only while the watered flag is clear.
		if (!getItem ().isDiningTable ()) {
			return false;
		} else {
			return (flags & ItemBase.CELL_FLAG_WATERED) == 0;
		}
	}

	@Override
	public DriveStar driveStarInstanceForThisModel ()
	{
		// The renderer is chosen by item category in this order; anything not matched falls back
		// to the decoration renderer.
		if (getItem ().isChair ()) {
			return new ChairDriveStar (this);
		} else if (getItem ().isWallTile () || getItem ().isWallDecoration () || getItem ().isGroundTile ()) {
			return new GroundAndWallDriveStar (this);
		} else if (getItem ().isStove () || getItem ().isCounter () || getItem ().isDiningTable ()) {
			return new MultiItemDriveStar (this);
		} else {
			return new DecorationDriveStar (this);
		}
	}

	@Override
	public boolean flagIsSet (int flag)
	{
		// The ready flag is computed, not stored. On a foreign board, items with lifespan 0 never
		// report ready; otherwise ready means canHarvest. Any other mask counts as set if any of
		// its bits are set.
		if (flag == ItemBase.CELL_FLAG_READY) {
			if (GameContext.instance ().isCurrentBoardForeign () && getItem ().lifespan == 0) {
				return false;
			} else {
				return canHarvest ();
			}
		} else {
			return (flag & flags) != 0;
		}
	}

	@Override
	public int frameId ()
	{
		// Return default frame of nil
		Item item = getItem ();

		if (item == null) {
			return 0;
		}

		int itemId = item.id;
		List textures = item.itemView.getArray ("textures");

		if (textures == null) {
			return 0;
		}

		int count = textures.size ();
		int frame = 0;

		if (itemId == ItemBase.ITEM_ID_CLEARED || itemId == ItemBase.ITEM_ID_HARVESTED) {
			;// Do nothing
		} else if (item.isRoad () || item.isRiver ()) {
			// -1 means the neighbour masks have not been computed yet, so the whole board is
			// updated before the mask is used as the frame index.
			if (roadNeighbors == -1) {
				Board.currentBoard ().updateRoadCells ();
			}

			if (item.isRoad ()) {
				frame = roadNeighbors;
			} else {
				frame = riverNeighbors;
			}
		} else {
			float completion = 0;
			// Items that show construction spread their frames over the 30 seconds after start
			// unless flag bit 8 is set; otherwise progress comes from percentCompleted.
			boolean stretchFramesOverConstructionTime = item.showsConstruction () && (flags & 8) == 0;
			boolean considerWithered = item.itemView.get ("witheredTexture") != null;

			if (stretchFramesOverConstructionTime) {
				completion = (float) secondsSinceStart () / 30.0F;
			} else {
				completion = percentCompleted ();
			}

			if (completion > 1.0) {
				completion = 1;
			} else if (completion < 0) {
				completion = 0;
			}

			// A withered texture adds a slot at the end that only the dead case uses. Growing
			// frames skip the last slot unless lifespan is 0; for example, 4 textures without a
			// withered one give frame (int)(2 × 0.6) = 1 at 60 percent.
			if (considerWithered) {
				count++;
			}

			int lastFrame = count - 1;
			int growingFrames = count - 2;

			if (item.lifespan == 0) {
				growingFrames = lastFrame;
			}

			if (isDead ()) {
				frame = lastFrame;
			} else {
				frame = (int) (growingFrames * completion);
			}
		}

		// count becomes the highest valid index, and every frame, roads included, is capped there.
		// For example, 3 textures plus a withered one give count 4, then 3, so the dead frame 3
		// stays 3.
		count--;

		if (frame > count) {
			frame = count;
		}

		// The view refresh is tied to frame changes, so repeated calls with the same frame do not
		// redraw.
		if (lastFrameId != frame) {
			lastFrameId = frame;
			associatedView ().refresh ();
		}

		return frame;
	}

	public Avatar getAvatar ()
	{
		return avatar;
	}

	@Override
	public boolean isDead ()
	{
		Item item = getItem ();

		if (item == null) {
			return false;
		}

		// Checked in order, the following are never dead: a user at level 1 or below, a fertilized
		// cell, a non-factory, unfinished preprocessing, no contract, or a forever item.
		// Otherwise, a contract started at 1000 with lifespan 600 is dead from 1600.
		if (GameContext.instance ().userInfo.getLevel () <= 1) {
			return false;
		} else if ((flags & ItemBase.CELL_FLAG_FERTILIZED) != 0) {
			return false;
		} else if (!item.isFactory ()) {
			return false;
		} else if (!isPreprocessingCompleted ()) {
			return false;
		} else if (getSecondaryItem ().id == 0) {
			return false;
		} else if ((item.flags & ItemBase.ITEM_FLAG_FOREVER) != 0) {
			return false;
		} else {
			return GameContext.instance ().now () >= startTime + getSecondaryItem ().lifespan;
		}
	}

	public boolean isHideAvatar ()
	{
		return hideAvatar;
	}

	@Override
	public boolean isPreprocessingCompleted ()
	{
		ItemBase secondaryItem = getSecondaryItem ();

		// Having no secondary item counts as complete; otherwise state must reach the stage count,
		// or the cell must be fertilized, or the appliance must be easy.
		if (secondaryItem == null) {
			return true;
		}

		if (state >= secondaryItem.getPreprocessingStageCount () || (flags & ItemBase.CELL_FLAG_FERTILIZED) != 0) {
			return true;
		}

		return getItem ().isEasy ();
	}

	public boolean isTableReserved ()
	{
		return tableReserved;
	}

	public boolean lastPostPrepStage ()
	{
		ItemBase secondaryItem = getSecondaryItem ();

		if (secondaryItem == null) {
			return false;
		}

		// Easy appliances reach the last stage when progress is exactly 1; otherwise state must
		// reach the final stage index, for example 3 or more with 4 stages.
		if (getItem ().isEasy () && percentCompleted () == 1.0f) {
			return true;
		}

		ArrayList<StormHashMap> preparationStages = secondaryItem.preparationStages;

		if (preparationStages == null) {
			return false;
		} else {
			return state >= preparationStages.size () - 1;
		}
	}

	public boolean lastPrePrepStage ()
	{
		ItemBase secondaryItem = getSecondaryItem ();

		if (secondaryItem == null) {
			return false;
		}

		// Easy appliances sit at the last pre-preparation stage while progress is exactly 0.
		if (getItem ().isEasy () && percentCompleted () == 0) {
			return true;
		}

		ArrayList<StormHashMap> preparationStages = secondaryItem.preparationStages;

		if (preparationStages == null) {
			return false;
		} else {
			int prepCount = 0;
			boolean postPreparation;

			// This counts the stages not marked postPreparation; with 2 such stages the cell is at
			// the last one when state is 1.
			for (StormHashMap stage : preparationStages) {
				postPreparation = stage.getBoolean ("postPreparation");

				if (!postPreparation) {
					prepCount++;
				}
			}

			return state == prepCount - 1;
		}
	}

	public int numberOfPrePrepStages ()
	{
		// Returns 0 when there is no contract, for easy appliances, and when there is no stage
		// list; otherwise it uses the same count as lastPrePrepStage.
		int secondaryItemId = getSecondaryItem ().id;

		if (secondaryItemId == 0) {
			return 0;
		}

		// Easy items count as having no pre-preparation stages
		if (getItem ().isEasy ()) {
			return 0;
		}

		ArrayList<StormHashMap> preparationStages = getSecondaryItem ().preparationStages;

		if (preparationStages == null) {
			return 0;
		}

		int prepCount = 0;
		boolean postPreparation;

		for (StormHashMap stage : preparationStages) {
			postPreparation = stage.getBoolean ("postPreparation");

			if (!postPreparation) {
				prepCount++;
			}
		}

		return prepCount;
	}

	@Override
	public float percentCompleted ()
	{
		// Progress stays 0 until a factory holds a contract and its preprocessing is done, which
		// also holds frameId and the stove action check at 0.
		if (isFactoryWithContract () && isPreprocessingCompleted ()) {
			return super.percentCompleted ();
		} else {
			return 0;
		}
	}

	@Override
	public boolean readyToServe ()
	{
		int cellItemId = getItem ().id;

		// Empty cells, cells with no contract, and non-stove items count as ready.
		if (cellItemId == 0 || getSecondaryItem ().id == 0) {
			return true;
		}

		if (!getItem ().isStove ()) {
			return true;
		}

		ArrayList<StormHashMap> preparationStages = getSecondaryItem ().preparationStages;
		int preparationCount = preparationStages != null ? preparationStages.size () : 0;
		double multiplier;

		if ((getItem ().flags & ItemBase.ITEM_FLAG_FAST) != 0) {
			multiplier = GameContext.instance ().appConstants.fastItemMultiplier;
		} else {
			multiplier = 1.0f;
		}

		// Non-easy stoves must finish every preparation stage first.
		if (!getItem ().isEasy () && state < preparationCount) {
			return false;
		}

		// Ready once the timer has started and now reaches startTime + maturity × multiplier; for
		// example, maturity 300 at a fast multiplier of 0.5 from start 1000 gives 1150.
		// Fertilizing skips the wait.
		if (GameContext.instance ().now () >= startTime + getSecondaryItem ().maturity * multiplier && startTime > 0) {
			return true;
		} else if ((flags & ItemBase.CELL_FLAG_FERTILIZED) != 0) {
			return true;
		}

		return false;
	}

	public void setAvatar (Avatar avatar)
	{
		this.avatar = avatar;

		// No redraw happens while the avatar is hidden.
		if (!hideAvatar) {
			refreshView ();
		}
	}

	public void setHideAvatar (boolean hideAvatar)
	{
		this.hideAvatar = hideAvatar;
	}

	public void setTableReserved (boolean tableReserved)
	{
		this.tableReserved = tableReserved;
	}
}
