/*
 * Holds one game item's catalog data and the logic derived from it. That logic covers lookups in
 * the shared GameContext item table, rotation id arithmetic, flag bit tests, unlocking with favor
 * points, and readable size and time strings. Rotations of an item share a base id, taken from
 * subgroup, then group, then the item's own id, and each quarter turn adds 100 to that base.
 * Unlocking takes favor from UserInfo, posts a change event and then stores the unrotated id, so
 * every rotation reads as unlocked. The cursor key and the offset vertex are worked out on first
 * use and then kept.
 */
package com.belratix.dolphin.model;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.utilities.ItemUpgradeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Several methods cast this to Item before passing it to GameContext or ItemUpgradeHelper, so the
 * concrete object is expected to be an Item.
 */
public abstract class ItemBase {

    public int id;
    public int group;
    public int subgroup;
    public String name;
    public String namePlural;
    public String imagePath;
    public String previewImagePath;
    public long cost;
    public long sellingPrice;
    public int completeFp;
    public int displayOrder;
    public boolean moveToFront;
    public long income;
    public int offense;
    public int defense;
    public int happiness;
    public int population;
    public int energy;
    public int food;
    public int width;
    public int height;
    public int requiredEnergy;
    public int requiredFood;
    public int buildFertilizeCost;
    public Object animationTimings;
    public int buildMaturity;
    public int expiryTime;
    public boolean featured;
    public int maturity;
    public int quantity;
    public int casualtyRate;
    /**
     * Starts at -1 until assigned; toString prints it as is, and isConstructablePart compares it
     * with 22.
     */
    public int category = -1;
    public int subcategory = -1;
    public int itemChainType;
    public int minGroupSize;
    public int requirementItemId;
    public int rewardType;
    public int rewardValue;
    public int maxAllowed;
    public int experience;
    public int favorCost;
    /**
     * Read through unlockFp(), which gives zero whenever isUnlockable() is false, so this raw
     * value is not the effective price.
     */
    private int unlockFp; // favor points needed to unlock the item
    public int lifespan;
    public int rewardValue2;
    public int requiredToolId;
    public int restoreFp;
    public int harvestedItemId;
    public int harvestExperience;
    public int minLevel;
    public int color;

    public ArrayList<StormHashMap> preparationStages;
    public StormHashMap croppedImageInfo;

    public StormHashMap parts;

    // rotation constants
    public static final int ROTATION_SW = 0;
    public static final int ROTATION_SE = 1;
    public static final int ROTATION_NE = 2;
    public static final int ROTATION_NW = 3;

    /**
     * Each cell flag is a distinct single bit (1, 2, 4, 8, 256, 512, 1024, 2048, 4096, 8192,
     * 16384), so flags can be combined with OR and tested with AND.
     */
    public static final int CELL_FLAG_NONE             = 0;
    public static final int CELL_FLAG_WATERED          = 1;
    public static final int CELL_FLAG_FERTILIZED       = 2;
    public static final int CELL_FLAG_READY            = 4;
    public static final int CELL_FLAG_RECENTLY_CREATED = 8;
    public static final int CELL_FLAG_IN_PREPARATION   = 512;
    public static final int CELL_FLAG_SHOW_EXTRA = 1024;
    public static final int CELL_FLAG_CONSTRUCTABLE    = 0x100;
    public static final int CELL_FLAG_DIRTY            = 0x2000;
    public static final int CELL_FLAG_REMOVED          = 0x4000;
    public static final int CELL_FLAG_ROBBABLE = 2048;
    public static final int CELL_FLAG_ROBBED = 4096;
    
    /**
     * Indexed by the ROTATION_* constants 0 to 3, so ROTATION_NE (2) maps to "NE".
     */
    public static final String[] ROTATION_STRINGS = {"SW", "SE", "NE", "NW"};

    /**
     * Tested against the flags field. Some checks compare the masked value with the mask and
     * others with zero, which gives the same answer for single-bit masks like these.
     */
    public static final int ITEM_FLAG_NONE                     = 0;
    public static final int ITEM_FLAG_FENCE                    = 0x1;
    public static final int ITEM_FLAG_SHOWS_CONSTRUCTION       = 0x2;
    public static final int ITEM_FLAG_LOOT                     = 0x4; // This item can be looted.
    public static final int ITEM_FLAG_STORABLE                 = 0x8;
    public static final int ITEM_FLAG_ROAD                     = 0x10;
    public static final int ITEM_FLAG_RIVER                    = 0x20;
    public static final int ITEM_FLAG_FAST                     = 0x40;
    public static final int ITEM_FLAG_FOREVER                  = 0x80;
    public static final int ITEM_FLAG_RANDOMIZE                = 0x100;
    public static final int ITEM_FLAG_EASY                     = 0x200;
    public static final int ITEM_FLAG_OBSTACLE                 = 0x0400;
    public static final int ITEM_FLAG_VIRTUAL                  = 0x0800;
    public static final int ITEM_FLAG_CONSUMABLE               = 0x1000;
    public static final int ITEM_FLAG_HAS_NIGHT_IMAGE          = 0x2000;
    public static final int ITEM_FLAG_BANK                     = 0x4000;
    public static final int ITEM_FLAG_HOSPITAL                 = 0x8000;
    public static final int ITEM_FLAG_SPECIAL                  = 0x10000;
    public static final int ITEM_FLAG_PATH                     = 0x20000;
    public static final int ITEM_FLAG_ROLLING_INCOME           = 0x40000;
    public static final int ITEM_FLAG_GROUND_LAYER             = 0x80000;

    public static final int ITEM_REWARD_TYPE_NONE              = 0;
    
    /**
     * cursorKey forces this id to a 1x1 key, and getCostForAction charges this item's cost for
     * action 8.
     */
    public static final int ITEM_ID_CLEARED = 2;
    
    public static final int ITEM_ID_HARVESTED = 3;
    public static final int QUEST_LOCKED_MIN_LEVEL_VALUE = 1000;
    public static final int ITEM_CREATION_TIME = 30;

    public int flags;
    public StormHashMap info;
    public StormHashMap itemView = new StormHashMap();

    public static final int ITEM_REWARD_TYPE_EXPAND_BOARD      = 1;
    public static final int ITEM_REWARD_TYPE_SPEND_CASH        = 2;
    public static final int ITEM_REWARD_TYPE_FERTILIZER        = 3;
    public static final int ITEM_REWARD_TYPE_FERTILIZE_ALL     = 4;
    public static final int ITEM_REWARD_TYPE_CRATE             = 5;
    public static final int ITEM_REWARD_TYPE_GATHER_HELPER     = 6;
    public static final int ITEM_REWARD_TYPE_REFILL_ENERGY     = 7;
    public static final int ITEM_REWARD_TYPE_TOOL              = 8;
    public static final int ITEM_REWARD_TYPE_AVATAR_ITEM       = 9;
    public static final int ITEM_REWARD_TYPE_AFFECT_STAT       = 12;
    public static final int ITEM_REWARD_TYPE_PACK              = 13;
    public static final int ITEM_REWARD_TYPE_GIFT_FAVOR        = 14;
    public static final int ITEM_REWARD_TYPE_SPEND_FOOD        = 15;

    public static final int ITEM_COLOR_RED = 1;
    public static final int ITEM_COLOR_ORANGE = 2;
    public static final int ITEM_COLOR_YELLOW = 3;
    public static final int ITEM_COLOR_GREEN = 4;
    public static final int ITEM_COLOR_BLUE = 5;
    public static final int ITEM_COLOR_PURPLE = 6;
    public static final int ITEM_COLOR_BROWN = 7;
    public static final int ITEM_COLOR_DARKGRAY = 8;
    public static final int ITEM_COLOR_LIGHTGRAY = 9;
    
    /**
     * offsetSet records whether offset has been built from itemView yet; after the first
     * getOffset, later changes to itemView are not picked up.
     */
    private Vertex offset = null;
    private boolean offsetSet = false;

    /**
     * Only loadById fills and reads this cached context; every other method calls
     * GameContext.instance() directly.
     */
    private static GameContext gameContext;

    /**
     * Returns null when the item table is missing or has no entry for the id; getCostForAction and
     * parts() use the result without checking it.
     */
    public static Item loadById(int itemId) {
        if (gameContext == null) {
            gameContext = GameContext.instance();
        }

        Item item = null;
        HashMap<Integer, Item> items = gameContext.items;
        if (items != null) {
            item = items.get(itemId);
        }
        return item;
    }

    /**
     * Keeps items whose minLevel is exactly the given level, that cost no favor and that the
     * market reports as visible. The order follows HashMap iteration, which is unspecified, so
     * callers sort the result if they need an order.
     */
    public static List<Item> loadItemsAtLevel(int level) {
        ArrayList<Item> matchingItems = new ArrayList<Item>();
        HashMap<Integer, Item> items = GameContext.instance().items;
        for (Map.Entry<Integer, Item> entry : items.entrySet()) {
            Item item = entry.getValue();
            if (item.minLevel == level && item.favorCost == 0
                && MarketActivityBase.staticIsItemVisible(item)) {
                matchingItems.add(item);
            }
        }

        return matchingItems;
    }

    // Sorts items by display order, optionally putting items flagged moveToFront first.
    public static void sortByDisplayOrder(List<Object> items) {
        // Collections.sort is stable, so pairs that are not both Items compare as 0 and keep their
        // input order. Two Items are ordered by moveToFront first only when the app constant is on
        // and the user's level has reached the configured minimum. Otherwise they are ordered by
        // ascending displayOrder; for example, 3 against 10 returns -7, so 3 comes first.
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof Item && rhs instanceof Item) {
                    GameContext context = GameContext.instance();
                    if (context.appConstants.moveCurrentLevelItemsToTheFront
                            && context.userInfo.getLevel() >= context.appConstants.minLevelToMoveItemsToTheFront) {
                        Item left = (Item) lhs;
                        Item right = (Item) rhs;
                        if (left.moveToFront != right.moveToFront) {
                            return left.moveToFront ? -1 : 1;
                        }
                    }
                    return ((Item) lhs).displayOrder - ((Item) rhs).displayOrder;
                }
                return 0;
            }
        });
    }

    /**
     * Filled by the first cursorKey call and never reset, so later changes to width or height do
     * not change the key.
     */
    private String _cursorKey = null;

    public static final int ITEM_CATEGORY_HABITAT = 4;

    public static final int ITEM_NOT_CHAINABLE     = 0;
    public static final int ITEM_CHAIN_TYPE_ROAD   = 1;
    public static final int ITEM_CHAIN_TYPE_RIVER  = 2;

    /**
     * Builds the key from whole 120-unit cells plus the remainder as a percentage. For width 180
     * and height 240: 180/120 gives 1, (180%120)*100/120 gives 50, which the loop below trims to
     * 5, and the depth is 2 with no fraction, giving "1_5x2". Width 150 gives 1 and 25, so "1_25".
     */
    public String cursorKey() {
        if (_cursorKey == null) {
            
            // whole units of 120 and the remainder as a percentage of 120
            int width = (int)(this.width / 120.0f);
            int widthFract = (int)(this.width % 120 * 100 / 120.0f);

	    // Dividing while the last digit is zero turns 50 into 5 and 10 into 1. The widthFract > 0
	    // test stops a zero remainder from looping forever.
	    while (widthFract > 0 && (widthFract % 10) == 0) {
		// dimensions have trailing zeros so just get rid of those.
		widthFract /= 10;
	    }

            int depth = (int)(this.height / 120.0f);
            int depthFract = (int)(this.height % 120 * 100 / 120.0f);

	    while (depthFract > 0 && (depthFract % 10) == 0) {
		// dimensions have trailing zeros so just get rid of those.
		depthFract /= 10;
	    }

            // The cleared item always uses the key "1x1", whatever its own size.
            if (this.id == ITEM_ID_CLEARED) {
                width = 1;
                widthFract = 0;
                depth = 1;
                depthFract = 0;
            }

            String rc = null;
            if (widthFract == 0 && depthFract == 0) {
                rc = "" + width + "x" + depth;
            } else if (widthFract == 0) {
                rc = "" + width + "x" + depth + "_" + depthFract;
            } else if (depthFract == 0) {
                rc = "" + width + "_" + widthFract + "x" + depth;
            } else {
                rc = "" + width + "_" + widthFract + "x" + depth + "_" + depthFract;
            }

            _cursorKey = rc;
	}

        return _cursorKey;
    }

    /**
     * Copies the GameContext list into a new ArrayList, so the caller can change the result
     * without touching the source list.
     */
    public ArrayList<Item> getVariations() {
        List variations = GameContext.instance().getVariationsForItem((Item) this);
        ArrayList<Item> result = new ArrayList<Item>(variations);
        return result;
    }

    /**
     * True only when GameContext returns more than one entry for this item.
     */
    public boolean hasVariations() {
        int numVariations = GameContext.instance().getVariationsForItem((Item) this).size();
        return (numVariations > 1);
    }

    /**
     * Returns the entry after this item in the rotation list and wraps from the last entry back to
     * the first; with four entries, index 3 leads to index 0. Returns null if this item is not in
     * the list.
     */
    public Item getRotatedItem() {
        List rotations = GameContext.instance().getRotationsForItem((Item) this);

        int idx = rotations.indexOf(this);
        if (idx < 0) return null;

        if (++idx < rotations.size()) {
            return (Item)rotations.get(idx);
        } else {
            return (Item)rotations.get(0);
        }
    }

    // steps is the number of 90 degree rotations
    public int getRotatedItemId(int steps) {
        int groupId = getUnrotatedItemId();
        return groupId + 100 * steps;
    }

    /**
     * Compares id with base, base+100, base+200 and base+300 in turn and returns the matching
     * index; id 1300 with base 1000 gives 3. An id that matches none of the four gives 0.
     */
    public int getRotation() {
        int groupId = getUnrotatedItemId();
        int rotation = 0;

        // currently, always 4 rotations for every item.
        for (int i = 0; i < 4; i++) {
            if (id == groupId) return rotation;
            rotation++;
            groupId += 100;
        }

        return 0;
    }

    /**
     * A subgroup or group of zero or below is skipped, so an item with neither is its own base.
     */
    public int getUnrotatedItemId() {
        if (subgroup > 0) return subgroup;
        if (group > 0) return group;
        return id;
    }

    public ArrayList<Item> rotations() {
        List rotations = GameContext.instance().getRotationsForItem((Item) this);
        ArrayList<Item> result = new ArrayList<Item>(rotations);
        return result;
    }

    public boolean isLoot() {
        return (flags & ITEM_FLAG_LOOT) == ITEM_FLAG_LOOT;
    }

    /**
     * Always false during the tutorial, even when the storable flag is set.
     */
    public boolean isStorable() {
        return !TutorialParser.instance().isUserInTutorial() && (flags & ITEM_FLAG_STORABLE) != 0;
    }

    public boolean isRoad() {
        return (flags & ITEM_FLAG_ROAD) == ITEM_FLAG_ROAD;
    }

    public boolean isRiver() {
        return (flags & ITEM_FLAG_RIVER) == ITEM_FLAG_RIVER;
    }

    public boolean isPath() {
        return (flags & ITEM_FLAG_PATH) == ITEM_FLAG_PATH;
    }

    public boolean isFence() {
        return (flags & ITEM_FLAG_FENCE) != 0;
    }

    public boolean isEasy() {
        return (flags & ITEM_FLAG_EASY) != 0;
    }

    public boolean isVirtual() {
        return (flags & ITEM_FLAG_VIRTUAL) == ITEM_FLAG_VIRTUAL;
    }

    public boolean isGroundLayerItem() {
        return (flags & ITEM_FLAG_GROUND_LAYER) == ITEM_FLAG_GROUND_LAYER;
    }

    public boolean showsConstruction() {
        return (flags & ITEM_FLAG_SHOWS_CONSTRUCTION) != 0;
    }

    public boolean allowRollingIncome() { return (flags & ITEM_FLAG_ROLLING_INCOME) != 0; }


    /**
     * Needs three things: the user is not in the tutorial, unlocking with gems is enabled, and the
     * reward type is none or avatar item.
     */
    private boolean isUnlockable() {
        if (!TutorialParser.instance().isUserInTutorial() && RootAppBase.HAS_UNLOCK_FOR_GEMS()) {
            if (rewardType == ITEM_REWARD_TYPE_NONE || rewardType == ITEM_REWARD_TYPE_AVATAR_ITEM) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the unrotated id, so unlocking any rotation covers all of them. indexOf is passed
     * an autoboxed Integer, so it matches Integer entries in the list.
     */
    public boolean isUnlocked() {
        UserInfo user = GameContext.instance().userInfo;
        List unlockedItems = user.unlockedItemIds;
        if (!isUnlockable() || unlockedItems == null || unlockedItems.indexOf(getUnrotatedItemId()) < 0) {
            return false;
        } else {
            return true;
        }
    }

    public float getOffsetConfirm() {
        return itemView.getFloat("offsetConfirm");
    }

    public float getOffsetDetail() {
        return itemView.getFloat("offsetDetail");
    }

    /**
     * Built once from the itemView keys offsetX, offsetY and offsetZ. Each call returns
     * Vertex.make(offset) instead of the cached field itself.
     */
    public Vertex getOffset() {
        if(!offsetSet) {
            offset = Vertex.make(itemView.getFloat("offsetX"), itemView.getFloat("offsetY"), itemView.getFloat("offsetZ"));
            offsetSet = true;
        }

        return Vertex.make(offset);
    }
    
    // Returns true if the item can be harvested
    public boolean isHarvestable() { return false; }
    public boolean canWater() { return false; }
    public boolean isCrop() { return false; }
    public boolean isTree() { return false; }
    public boolean isAnimal() { return false; }
    public boolean isGroundTile() { return false; }
    public boolean isWallTile() { return false; }
    public boolean isWallDecoration() { return false; }
    public boolean isFood() { return false; }
    public boolean isContract() { return false; }
    public boolean isEnergyRefill() { return false; }
    public boolean isDoor() { return false; }
    public boolean isDisplay() { return false; }
    public boolean isRack() { return false; }
    public boolean isDiningTable() { return false; }
    public boolean isChair() { return false; }
    public boolean isCollection() { return false; }
    public boolean isFactory() { return false; }
    public boolean isSpecialFactory() { return false; }
    public boolean isServiceBuilding() { return false; }
    public boolean isMakeUpStation() { return false; }

    // Returns true if the item can be rotated
    public boolean isRotatable() {
        if (TutorialParser.instance().isUserInTutorial()) return false;
        return (group != 0 && subgroup != 0) && GameContext.instance().getRotationsForItem((Item) this).size() > 1;
    }
    
    // Returns true if the item's frame will change
    public boolean updatesFrame() {
        return false;
    }

    public boolean isChainable() {
        return itemChainType != 0;
    }

    /**
     * Both items must have a nonzero chain type and the same one, so road (1) chains with road but
     * not with river (2).
     */
    public boolean canChainWith(Item item) {
        return isChainable() && item.isChainable() && itemChainType == item.itemChainType;
    }
    
    /**
     * Preparation stages come first and give only one stage's share. A constructable item with no
     * stages gives 0, and any other item gives its full experience.
     */
    public int addToWorldExperience() {
        if (preparationStages != null && !preparationStages.isEmpty()) {
            return preparationExperience();
        } else if (isConstructable()) {
            return 0;
        } else {
            return experience;
        }
    }

    public String productId() {
        if (info != null) {
            return info.getString("product_id");
        }

        return null;
    }

    public boolean isItemUpgradeAvailable() {
        return false;
    }

    public String avatarLocationKey() { return null; }
    public String helpText;

    public boolean hasNightImage() {
        return ITEM_FLAG_HAS_NIGHT_IMAGE == (flags & ITEM_FLAG_HAS_NIGHT_IMAGE);
    }

    public int getNumInStorage() {
        return BoardManager.instance().numberOfItemsInStorage(getUnrotatedItemId());
    }

    public boolean isConstructable() {
        return parts != null && parts.size() > 0;
    }

    public Item baseItem() {
        return ItemUpgradeHelper.instance().baseItem(getUnrotatedItemId());
    }

    public int baseItemLevel() {
        return ItemUpgradeHelper.instance().baseItemLevel(getUnrotatedItemId());
    }

    public int itemLevel() {
        return ItemUpgradeHelper.instance().itemLevel(getUnrotatedItemId());
    }

    public Item upgradedItem() {
        return ItemUpgradeHelper.instance().upgradedItem(getUnrotatedItemId());
    }

    public long incomePerUnit() { return income; }
    public float getMaturityMultiplier() { return 1.0f; }

    public List<String> maturityStrings() {
        return maturityStrings(maturity);
    }
    /**
     * Picks the largest unit below its limit and rounds up. For example, 59 gives "59","Secs", 90
     * gives ceil(1.5) = "2","Mins", and 3600 gives "1","Hr". Units are singular only when the
     * count is exactly 1.
     */
    public static List<String> maturityStrings(int maturity) {
        String age = "";
        String unit = "";
        if (maturity < 60) {
            age = String.valueOf(maturity);
            unit = maturity == 1 ? "Sec" : "Secs";
        } else if (maturity < 3600) {
            int mins = (int)Math.ceil(maturity / 60.0);
            age = String.valueOf(mins);
            unit = mins == 1 ? "Min" : "Mins";
        } else if (maturity < 3600 * 24) {
            int hrs = (int)Math.ceil(maturity / 3600.0);
            age = String.valueOf(hrs);
            unit = hrs == 1 ? "Hr" : "Hrs";
        } else {
            int days = (int)Math.ceil(maturity / (3600.0 * 24));
            age = String.valueOf(days);
            unit = days == 1 ? "Day" : "Days";
        }

        ArrayList<String> rc = new ArrayList<String>(2);
        rc.add(age);
        rc.add(unit);
        return rc;
    }

    /**
     * Splits experience into one share per stage plus one final share, rounded down: 100
     * experience with 3 stages gives floor(100/4) = 25.
     */
    public int preparationExperience() {
        if (preparationStages == null || preparationStages.isEmpty()) return 0;

        double rc = Math.floor((this.experience / (1.0 + preparationStages.size())));
        return (int)rc;
    }

    /**
     * Seconds left are expiryTime minus now, cast to int, and the method returns an empty string
     * once that reaches zero or less. Larger units round up, so 3601 seconds shows "2 hours left".
     */
    public String getTimeLeft() {
        int secs = (int)(expiryTime - GameContext.instance().now());
        if (secs <= 0) return "";
        if (secs < 60) {
            return "" + secs + (secs != 1 ? " seconds": " second") + " left";
        } else if (secs < 3600) {
            int min = (int)Math.ceil(secs / 60.0f);
            return "" + min + (min != 1 ? " mins" : " min") + " left";
        } else if (secs < 3600 * 24) {
            int hr = (int)Math.ceil(secs / 3600.0f);
            return "" + hr + (hr != 1 ? " hours" : " hour") + " left";
        } else {
            int days = (int)Math.ceil(secs / (3600.0f * 24));
            return "" + days + (days != 1 ? " days" : " day") + " left";
        }
    }

    /**
     * Returns what is left after every preparation share, so rounding down is absorbed here.
     * Experience 100 with 3 stages gives 100-75 = 25, and experience 10 with 3 stages gives shares
     * of 2 and a remainder of 4.
     */
    public List<Integer> netFinishExperience() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (preparationStages != null && !preparationStages.isEmpty()) {
            int preXp = preparationExperience();
            int total = experience;
            result.add(total - (preparationStages.size() * preXp));
        } else {
            result.add(experience);
        }

        return result;
    }

    /**
     * Counts only the stages whose postPreparation value reads false.
     */
    public int getPreprocessingStageCount() {
        if (this.preparationStages == null || this.preparationStages.isEmpty()) return 0;
        int numPreprocessingStages = 0;
        for (StormHashMap stage : this.preparationStages) {
            if (!stage.getBoolean("postPreparation")) {
                numPreprocessingStages++;
            }
        }
        return numPreprocessingStages;
    }

    /**
     * The mastery table is keyed by this item's own id as a string, not by the unrotated id, so
     * each rotation is looked up separately.
     */
    public boolean hasItemMastery() {
        HashMap<String, ArrayList<ItemMastery>> masteryHash = GameContext.instance().itemMastery;
        if (masteryHash != null) {
            ArrayList<ItemMastery> mastery = masteryHash.get(String.valueOf(id));
            return mastery != null;
        }

        return false;
    }

    /**
     * Uses integer division for heights from 1 to 120: 60 gives 2, 50 gives 2 and 120 gives 1. Any
     * other height, including zero, gives 1, so the division never sees a zero divisor.
     */
    public int getZWorldPointDenominator() {
        if (height <= 120 && height >= 1) {
            return 120 / height;
        }
        return 1;
    }

    public int getXWorldPointDenominator() {
        if (width <= 120 && width >= 1) {
            return 120 / width;
        }
        return 1;
    }

    /**
     * Steps run in this order: check, deduct favor, add to the spent total, update the achievement
     * rank, queue an UnlockItem event with the current time and id, and only then add the id to
     * the unlocked list. Every call to unlockFp() re-checks isUnlockable().
     */
    public boolean tryUnlock() {
        UserInfo user = GameContext.instance().userInfo;

        if (!isUnlocked() && isUnlockable() && user.favorAmount >= unlockFp() ) {
            user.favorAmount -= unlockFp();
            user.totalSpentFavorPoints += unlockFp();
            UserAchievement.increaseRankIfNeeded(60, true, true);

            ChangeEvent.UnlockItem changeEvent = new ChangeEvent.UnlockItem();
            changeEvent.time = GameContext.instance().now();
            changeEvent.itemId = this.id;
            GameContext.instance().addChangeEvent(changeEvent);

            this.forceUnlock();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the list on first use. No duplicate check is made, so calling this twice adds the
     * unrotated id twice.
     */
    public void forceUnlock() {
        UserInfo user = GameContext.instance().userInfo;
        if (user.unlockedItemIds == null) {
            user.unlockedItemIds = new ArrayList<Integer>();
        }

        user.unlockedItemIds.add(getUnrotatedItemId());
    }

    /**
     * Returns zero when the item cannot be unlocked, so the favor check in tryUnlock compares
     * against zero in that case.
     */
    public int unlockFp() {
        return isUnlockable()? unlockFp : 0;
    }

    /**
     * Integer.valueOf throws NumberFormatException if the string is not a valid integer.
     */
    public void setUnlockFp(String fp) {
        this.unlockFp = Integer.valueOf(fp);
    }

    public void setUnlockFp(int fp) {
        this.unlockFp = fp;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "Item(%s,cat=%d,sub=%d))",  name, category, subcategory);
    }

    /**
     * Action 2 or 7 returns this item's cost, action 8 returns the cleared item's cost, and any
     * other action returns 0.
     */
    public long getCostForAction(int action) {
        long rc = 0L;
        if (action == 2 || action == 7) {
            return cost;
        } else if (action == 8) {
            rc = loadById(ITEM_ID_CLEARED).cost;
        }
        return rc;
    }

    /**
     * Only actions 2, 7 and 8 carry this item's favor cost; every other action returns 0.
     */
    public int getFavorCostForAction(int action) {
        if (action == 2 || action == 7 || action == 8) {
            return favorCost;
        }

        return 0;
    }

    /**
     * When this item is not its own base, it defers to the item loaded under the unrotated id.
     * isConstructable reads the parts field directly rather than calling this method.
     */
    public StormHashMap parts() {
        int base = getUnrotatedItemId();
        if (base == id) {
            return parts;
        } else {
            return loadById(base).parts();
        }
    }

    /**
     * True only when category equals 22.
     */
    public boolean isConstructablePart() {
        return category == 22;
    }
}
