/*
 * Maps an item's numeric category and subcategory codes to the kind checks used by cells, Waiter
 * and the views, and derives income and experience figures from inherited fields. Stove and
 * factory share code 7, so isStove, isFactory and isAppliance always agree. Tables split into
 * dining and host tables by subcategory.
 */
package com.belratix.app.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.dolphin.model.ItemBase;

public class Item extends ItemBase
{
	public static final int ITEM_CATEGORY_COLLECTION = 70;
	public static final int ITEM_CATEGORY_FEATURED = 97;
	public static final int ITEM_CATEGORY_PERISHABLE = -1;

	public static final int ITEM_CATEGORY_TABLE = 1;
	public static final int ITEM_SUBCATEGORY_DINING_TABLE = 1;
	public static final int ITEM_SUBCATEGORY_HOST_TABLE = 2;
	/**
	 * Same code as ITEM_CATEGORY_FACTORY, so every stove is also a factory.
	 */
	public static final int ITEM_CATEGORY_STOVE = 7;
	public static final int ITEM_CATEGORY_COUNTER = 8;
	public static final int ITEM_CATEGORY_CHAIR = 2;
	public static final int ITEM_CATEGORY_DECORATION = 4;
	public static final int ITEM_CATEGORY_WALL_DECORATION = 3;
	public static final int ITEM_CATEGORY_FACTORY = 7;
	public static final int ITEM_CATEGORY_CONTRACT = 10;
	public static final int ITEM_CATEGORY_GROUND_TILE = 6;
	public static final int ITEM_CATEGORY_WALL_TILE = 5;
	public static final int ITEM_SUBCATEGORY_DOOR = 2;
	public static final int ITEM_CATEGORY_CONSTRUCTABLE_PART = 22;
	
	public static final int FOOD_FRAME_PREP = 0;
	public static final int FOOD_FRAME_COOKING = 1;
	public static final int FOOD_FRAME_COOKED = 2;
	public static final int FOOD_FRAME_COUNTER = 3;
	public static final int FOOD_FRAME_TABLE = 4;
	public static final int FOOD_FRAME_DIRTY = 5;
	public static final int FOOD_FRAME_SPOILED = 6;
	
	@Override
	public boolean canWater ()
	{
		// Matches the per-cell rule that only dining tables can be watered.
		return isDiningTable ();
	}
	
	public long getIncomePerUnit()
	{
		// Uses integer division, returning 0 when quantity is not positive; for example, income
		// 250 over quantity 4 gives 62.
		if (this.quantity > 0) {
			return this.income / this.quantity;
		} else	{
			return 0;
		}
	}
	
	@Override
	public float getMaturityMultiplier ()
	{
		if ((flags & ITEM_FLAG_FAST) != 0) {
			return GameContext.instance ().appConstants.fastItemMultiplier;
		} else {
			return super.getMaturityMultiplier ();
		}
	}

	public int getNetHarvestExperience ()
	{
		// Subtracts the per-stage share for every stage; for example, harvestExperience 100 with 3
		// stages gives 11 per stage and 100 - 33 = 67.
		return harvestExperience - getPreparationExperience () * preparationStages.size ();
	}

	public int getPreparationExperience ()
	{
		// A third of the harvest experience split over the stages by integer division; with no
		// stages the division throws ArithmeticException.
		return harvestExperience / 3 / preparationStages.size ();
	}

	public boolean isAppliance ()
	{
		return isFactory ();
	}

	@Override
	public boolean isChair ()
	{
		return category == ITEM_CATEGORY_CHAIR;
	}

	@Override
	public boolean isCollection ()
	{
		return category == ITEM_CATEGORY_COLLECTION;
	}

	@Override
	public boolean isContract()
	{
		return category == ITEM_CATEGORY_CONTRACT;
	}
	
	public boolean isCounter ()
	{
		return category == ITEM_CATEGORY_COUNTER;		
	}
	
	@Override
	public boolean isCrop ()
	{
		return category == ITEM_CATEGORY_PERISHABLE;
	}
	
	@Override
	public boolean isDiningTable ()
	{
		return category == ITEM_CATEGORY_TABLE && subcategory == ITEM_SUBCATEGORY_DINING_TABLE;
	}

	@Override
	public boolean isDoor ()
	{
		return category == ITEM_CATEGORY_WALL_DECORATION && subcategory == ITEM_SUBCATEGORY_DOOR;
	}

	@Override
	public boolean isFactory()
	{
		return category == ITEM_CATEGORY_FACTORY;
	}

	@Override
	public boolean isGroundTile ()
	{
		return category == ITEM_CATEGORY_GROUND_TILE;
	}

	public boolean isHostTable ()
	{
		return category == ITEM_CATEGORY_TABLE && subcategory == ITEM_SUBCATEGORY_HOST_TABLE;
	}

	public boolean isSellable ()
	{
		// Selling is blocked for every item while the user is in the tutorial.
		return !TutorialParser.instance ().isUserInTutorial ();
	}

	public boolean isStove ()
	{
		return category == ITEM_CATEGORY_STOVE;		
	}
	
	public boolean isTable ()
	{
		return category == ITEM_CATEGORY_TABLE;
	}
	
	@Override
	public boolean isWallDecoration ()
	{
		return category == ITEM_CATEGORY_WALL_DECORATION;
	}

	@Override
	public boolean isWallTile ()
	{
		return category == ITEM_CATEGORY_WALL_TILE;
	}

	@Override
	public boolean updatesFrame()
	{
		// Only stove items request frame updates.
		return isStove();
	}
}
