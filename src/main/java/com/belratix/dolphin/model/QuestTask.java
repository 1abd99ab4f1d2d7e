/*
 * One task of a quest, with fields filled from data by setters and criteria that list item,
 * category, level or mission conditions. Quest.linkTasks stamps questId and taskIndex onto each
 * task. The match methods pass when any single criterion matches, and the display methods defer to
 * QuestManager.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestTask {
	
    public int questId;
    public int taskIndex;
    public QuestTaskType taskType;
    public int value;
    public String image;
    public boolean consumed;
    public String text;
    public int skipCost;
    public String appHandler;
    public ArrayList<StormHashMap> criteria;
    public boolean canAskFriends;
    public int delta;
    public String actionButtonText;
    public String action;
    public String hint;
    public String engagementUrl;


    public Quest quest() {
        return Quest.loadById(this.questId);
    }

    /**
     * Maps the integer code in the text to a task type; Integer.valueOf throws on non-numeric
     * text.
     */
    public void setTaskType(String s) {
        this.taskType = QuestTaskType.valueOf(Integer.valueOf(s).intValue());
    }

    /**
     * A null item never matches and empty criteria match everything. Each criterion matches on the
     * same unrotated item id or, with includesUpgrades, on any item along the target's
     * upgradedItem chain. It also matches on a positive category equal to the item's, when the
     * criterion's subcategory is 0 or below or equals the item's; so category 3 with subcategory 0
     * matches every category-3 item.
     */
    public boolean criteriaMatchesItem(Item item, boolean includesUpgrades) {
        if (item == null) {
            return false;
        }

        if (this.criteria == null || this.criteria.isEmpty()) {
            return true;// Empty criteria are "matching everything"
        }

        Iterator iterator = this.criteria.iterator();
        while (iterator.hasNext()) {
            StormHashMap nextCriterion = (StormHashMap)iterator.next();
            ItemBase targetItem = ItemBase.loadById(nextCriterion.getInt("itemId"));

            if (targetItem != null && item.getUnrotatedItemId() == targetItem.getUnrotatedItemId()) {
                return true;// Item criterion
            }

            if (includesUpgrades && targetItem != null) {
                targetItem = targetItem.upgradedItem();
                while (targetItem != null) {
                    if (item.getUnrotatedItemId() == targetItem.getUnrotatedItemId()) {
                        return true;
                    }
                    targetItem = targetItem.upgradedItem();
                }
            }

            if (nextCriterion.getInt("category") > 0) {
                if (item.category == nextCriterion.getInt("category")) {
                    if (nextCriterion.getInt("subcategory") <= 0 || item.subcategory == nextCriterion.getInt("subcategory")) {
                        return true;// Category/subcategory criterion
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares the mission id with each criterion's "itemId" entry; empty criteria match every
     * mission.
     */
    public boolean criteriaMatchesMissionId(int missionId) {
        if (this.criteria == null || this.criteria.isEmpty()) {
            return true;// Empty criteria are "matching everything"
        }

        Iterator iterator = this.criteria.iterator();
        while (iterator.hasNext()) {
            StormHashMap nextCriterion = (StormHashMap)iterator.next();
            int targetId = nextCriterion.getInt("itemId");
            if (missionId == targetId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips any criterion whose "level" is above the given level, so at level 4 a level-5
     * criterion is ignored. Unlike the other overload, it does not follow upgrades.
     */
    public boolean criteriaMatchesItem(Item item, int level) {
        if (item == null) {
            return false;
        }

        if (this.criteria == null || this.criteria.isEmpty()) {
            return true;// Empty criteria are "matching everything"
        }

        Iterator iterator = this.criteria.iterator();
        while (iterator.hasNext()) {
            StormHashMap nextCriterion = (StormHashMap)iterator.next();
            if (level < nextCriterion.getInt("level")) {
                continue;
            }

            ItemBase targetItem = ItemBase.loadById(nextCriterion.getInt("itemId"));

            if (targetItem != null && item.getUnrotatedItemId() == targetItem.getUnrotatedItemId()) {
                return true;// Item criterion
            }

            if (nextCriterion.getInt("category") > 0) {
                if (item.category == nextCriterion.getInt("category")) {
                    if (nextCriterion.getInt("subcategory") <= 0 || item.subcategory == nextCriterion.getInt("subcategory")) {
                        return true;// Category/subcategory criterion
                    }
                }
            }
        }
        return false;
    }

    public int displayProgress() {
        return QuestManager.instance().progressForTask(this);
    }

    /**
     * SpendCoins always targets 1, the same threshold linkTasks gives its part.
     */
    public int displayTarget() {
        if (this.taskType == QuestTaskType.SpendCoins) {
            return 1; // spending coins always targets a single completion
        }

        return QuestManager.instance().targetForTask(this);
    }

    public boolean displayComplete() {
        return QuestManager.instance().isCompleteTask(this);
    }

    /**
     * Returns the explicit image, or else the image path of the first criterion whose positive
     * itemId loads an item, or null.
     */
    public String image() {
        if (this.image != null) {
            return image;
        }
        if (this.criteria != null) {
        	Iterator iterator = this.criteria.iterator();
            while (iterator.hasNext()) {
                StormHashMap nextCriterion = (StormHashMap)iterator.next();
                int itemId = nextCriterion.getInt("itemId");
                if (itemId > 0) {
                	ItemBase item = ItemBase.loadById(itemId);
                    if (item != null) {
                        return item.imagePath;
                    }
                }
            }
        }
        return null;
    }

}
