/*
 * Holds one quest's data as setters fill it in, mirrors it into the id, name, parts, description
 * and rewardText fields read elsewhere, and answers chain, expiry and type questions against the
 * quest table in GameContext. setQuestId and setTasks both rebuild parts from the tasks, so
 * whichever runs last supplies the questId stamped on every task and part. A chain follows
 * parentId upward and childIds downward, staying on quests with the same chainName. Start, touch
 * and completion state come from QuestManager. Three comparators order quest lists, each ending in
 * display-priority order.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Quest extends ModelObject implements Comparable<Quest> {

    /**
     * The ordinal is the data code: 0 is None, 1 MasterySet, 2 Tutorial, 3 Guided and 4 GuestBook,
     * so reordering the constants changes what the data means. valueOf(int) maps any out-of-range
     * code, such as 7 or -1, to None.
     */
    public enum CustomType {
        None, MasterySet, Tutorial, Guided, GuestBook;

        public static CustomType valueOf(int i) {
            CustomType[] values = values();
            if (i >= 0 && i < values.length) {
                return values[i];
            }
            else {
                return None;
            }
        }
    };

    public int questId;
    public int parentId;
    public int displayPriority;
    public int releaseTime;
    public int expirationTime;
    public CustomType customType;
    public int rewardExperience;
    public int rewardCash;
    public int rewardFavorPoints;
    public int rewardItemId;
    public int expirationRewardFavorCost;
    public int rewardFood;
    public int rewardUnlockItemId;
    public String rewardImageName;
    public int rewardItemQuantity;
    public boolean rewardHidden;
    public int timeLimit;
    public int minLevel;
    public StormHashMap detailsView;
    public StormHashMap rewardView;
    public StormHashMap expirationView;
    public StormHashMap introView;
    public String title;
    public StormHashMap tasks;
    public ArrayList<Integer> childIds;


    public String icon;
    public String chainName;
    public int externalPriority;

    // The same quest as QuestManagerBase and the progress views read it: id and name are
    // questId and title, parts are the tasks (part id = task index, threshold = target).
    public int id;
    public String name;
    public HashMap<String, QuestPart> parts;
    public int maxLevel;
    public String minVersion;
    public int bonusLifespan;
    public int bonusCash;

    /**
     * parseInt throws NumberFormatException on non-numeric text; the parts are rebuilt so they
     * carry the new id.
     */
    public void setQuestId(String s) {
        this.questId = this.id = Integer.parseInt(s);
        linkTasks();
    }

    public void setTitle(String s) {
        this.title = this.name = s;
    }

    // The intro and reward texts as the quest dialogs read them.
    public String description;
    public String rewardText;

    /**
     * A null view throws here, since its "text" entry is read at once; the same holds for
     * setRewardView.
     */
    public void setIntroView(StormHashMap view) {
        this.introView = view;
        this.description = view.getString("text");
    }

    public void setRewardView(StormHashMap view) {
        this.rewardView = view;
        this.rewardText = view.getString("text");
    }

    public void setTasks(StormHashMap tasks) {
        this.tasks = tasks;
        linkTasks();
    }

    /**
     * Rebuilds parts from scratch, one QuestPart per task under the same key, and parses that key
     * as the task index, so keys must be numeric. The itemId comes from the first criterion, or is
     * 0 when there are none. A SpendCoins task gets threshold 1 whatever its value, matching
     * QuestTask.displayTarget. Values that are not QuestTask objects throw ClassCastException.
     */
    private void linkTasks() {
        if (this.tasks == null) {
            return;
        }
        this.parts = new HashMap<String, QuestPart>();
        for (Map.Entry<String, Object> entry : this.tasks.entrySet()) {
            QuestTask task = (QuestTask) entry.getValue();
            QuestPart part = new QuestPart();
            part.questId = task.questId = this.questId;
            part.partId = task.taskIndex = Integer.parseInt(entry.getKey());
            part.questType = task.taskType != null ? task.taskType.code : 0;
            part.itemId = (task.criteria != null && !task.criteria.isEmpty()) ? task.criteria.get(0).getInt("itemId") : 0;
            part.threshold = task.taskType == QuestTaskType.SpendCoins ? 1 : task.value;
            part.totalFpCost = task.skipCost;
            part.name = task.text;
            this.parts.put(entry.getKey(), part);
        }
    }

    /** Actions done on a friend's board. */
    public static boolean isFriendQuestAction(int questType) {
        return questType == QuestTaskType.VisitFriend.code || questType == QuestTaskType.VisitNeighbor.code;
    }

    public String dialogImage() {
        return icon();
    }

    public int compareTo(Quest other) {
        return DisplayPriorityComparator.instance.compare(this, other);
    }


    /**
     * The table is keyed by decimal id strings, so id 42 is looked up as "42". Returns null when
     * the table is missing or the entry is not a Quest.
     */
    public static Quest loadById(int questId) {
        AbstractMap questData = GameContext.instance().quests;

        if (questData != null) {
            Object obj = questData.get( Integer.toString(questId) );

            if (obj != null && obj instanceof Quest) {
                return ((Quest)obj);
            }
        }

        return null;
    }

    /**
     * A root is any quest with parentId 0; the order follows the table's iteration order.
     */
    public static ArrayList<Quest> rootQuests() {
        ArrayList<Quest> rootQuests = new ArrayList<Quest>();

        AbstractMap questData = GameContext.instance().quests;

        if (questData != null) {

        	for (Object obj : questData.values()) {
                if (obj instanceof Quest) {
                	Quest quest = (Quest)obj;

                    if (quest.parentId == 0) {
                        rootQuests.add(quest);
                    }
                }
            }
        }

        return rootQuests;
    }

    /**
     * Integer.valueOf throws on non-numeric text; out-of-range codes become None.
     */
    public void setCustomType(String s) {
        this.customType = CustomType.valueOf( Integer.valueOf(s).intValue() );
    }

    /**
     * Adds chainPart()+1 to one step for each descendant, where each step takes the first child in
     * childIds with the same chainName. For example, B in the chain A→B→C has chainPart 1, giving
     * 2, and its child C adds 1, for 3.
     */
    public int chainLength() {
        if (this.chainName == null || this.chainName.length() == 0) {
            return 0;// If chain name is nil or 0, do not run it as a chain
        }

        int length = this.chainPart() + 1;// Our own length, plus the parent's length if we have a parent
        boolean foundInTree;
        Quest questWeCareAbout = this;
        do
        {
            foundInTree = false;
            if (questWeCareAbout.childIds != null) {
                Iterator iterator = questWeCareAbout.childIds.iterator();

                while (iterator.hasNext()) {
                    int childId = (Integer)iterator.next();
                    Quest child = Quest.loadById(childId);

                    if (child != null && child.chainName != null && child.chainName.equals(this.chainName)) {
                        length += 1;
                        questWeCareAbout = child;
                        foundInTree = true;
                        break;
                    }
                }
            }
        } while (foundInTree);

        return length;
    }

    /**
     * A zero-based position that counts ancestors with the same chainName, stopping at parentId 0,
     * at a missing parent or at a parent from another chain. For example, C under B under root A,
     * all in one chain, gives 2.
     */
    public int chainPart() {
        if (this.chainName == null || this.chainName.length() == 0) {
            return 0;// If chain name is nil or 0, do not run it as a chain
        }

        int part = 0;
        int parentId = this.parentId;

        while (parentId != 0) {
            Quest parent = Quest.loadById(parentId);

            if (parent == null || parent.chainName == null || !parent.chainName.equals(this.chainName)) {
                return part; // The parent isn't in the same chain as us
            }

            part += 1;
            parentId = parent.parentId;
        }

        return part;
    }

    /**
     * A chain of just one quest does not count as a chain.
     */
    public boolean isChain() {
        return (this.chainName != null && this.chainLength() > 1);
    }

    /**
     * Takes the final chain quest's expirationView image and falls back to its detailsView image.
     */
    public String expiredChainImage() {
        Quest end = this.finalChainQuest();
        if (end == null) {
            return null;
        }

        String expiredView = null;
        if (end.expirationView != null) {
            expiredView = end.expirationView.getString("image");
        }
        if (expiredView == null && end.detailsView != null) {
            expiredView = end.detailsView.getString("image");
        }
        return expiredView;
    }

    public String expiredChainRewardText() {
        Quest end = this.finalChainQuest();
        if (end == null) {
            return null;
        }
        return end.expirationView != null ? end.expirationView.getString("text") : null;
    }

    public int expiredChainRewardCost() {
        Quest end = this.finalChainQuest();
        if (end == null) {
            return 0;
        }
        return end.expirationRewardFavorCost;
    }

    public String chainRewardImageName() {
        Quest end = this.finalChainQuest();
        return end != null ? end.rewardImageName : null;
    }

    public int chainRewardItemId() {
        Quest end = this.finalChainQuest();
        return end != null ? end.rewardItemId : 0;
    }

    /**
     * Walks down by the first same-chain child at each step and returns this quest when it has
     * none; it returns null when there is no chainName.
     */
    public Quest finalChainQuest() {
        if (this.chainName == null || this.chainName.length() == 0) {
            return null;
        }

        boolean foundInTree;
        Quest result = this;

        do
        {
            foundInTree = false;
            if (result.childIds != null) {
                Iterator iterator = result.childIds.iterator();

                while (iterator.hasNext()) {
                    int childId = (Integer)iterator.next();
                	Quest child = Quest.loadById(childId);

                    if (child != null && child.chainName != null && child.chainName.equals(this.chainName)) {
                        result = child;
                        foundInTree = true;
                        break;
                    }
                }
            }
        } while (foundInTree);

        return result;
    }

    public QuestTask taskAtIndex(int index) {
        return (this.tasks != null ? (QuestTask)this.tasks.get( Integer.toString(index) ) : null);
    }

    /**
     * Cached after the first lookup; uses a default thumbnail when detailsView has no image. While
     * detailsView is null the icon stays null and the lookup is tried again on the next call.
     */
    public String icon() {
        if (this.icon == null) {
        	if (this.detailsView != null) {
                String iconOverride = this.detailsView.getString("image");
                this.icon = iconOverride != null ? iconOverride : "guide_01_thumb.png";
            }
        }
        return this.icon;
    }

    public boolean isNew() {
        return (!QuestManager.instance().isQuestStarted(this) && !QuestManager.instance().isCompletedQuest(this));
    }

    public boolean displaysAsNew() {
        return (this.isNew() || this.isCrossPromoQuest());
    }

    public boolean isCompleted() {
        return QuestManager.instance().isCompletedQuest(this);
    }

    /**
     * An absolute expirationTime takes precedence. Otherwise the time limit runs from the start
     * time: start 1000 with limit 600 is expired at now 1600. An unstarted quest, with start time
     * 0, never expires this way.
     */
    public boolean isExpired() {
        if (this.expirationTime > 0) {
            return this.expirationTime - GameContext.instance().now() <= 0;
        // Otherwise check the time limit counted from the quest's start
        } else if (this.timeLimit > 0) {
            int startTime = QuestManager.instance().startTimeForQuest(this);
            if (startTime > 0) {
                return startTime + this.timeLimit - GameContext.instance().now() <= 0;
            }
        }
        return false;
    }

    /**
     * Expired, with no favor cost to pay for the expiration reward.
     */
    public boolean isCostlessExpiredQuest() {
        return (this.isExpired() && this.expirationRewardFavorCost <= 0);
    }

    /**
     * True if any task is one of the three binary install, level-up or login types.
     */
    public boolean isCrossPromoQuest() {
        if (this.tasks == null) {
            return false;
        }
        Iterator iterator = this.tasks.values().iterator();
        while (iterator.hasNext()) {
            QuestTask task = (QuestTask)iterator.next();
            if (task.taskType == QuestTaskType.InstallBinary ||
                task.taskType == QuestTaskType.LevelUpBinary ||
                task.taskType == QuestTaskType.LoginBinary) {
                return true;
            }
    	}

        return false;
    }

    /**
     * Auto-start is the same test as isMasterySet.
     */
    public boolean isAutoStart() {
        return (this.customType == CustomType.MasterySet);
    }

    public boolean isMasterySet() {
        return (this.customType == CustomType.MasterySet);
    }

    public boolean isTutorial() {
        return (this.customType == CustomType.Tutorial);
    }

    public boolean isGuided() {
        return (this.customType == CustomType.Guided);
    }

    public boolean isGuestbook() {
        return (this.customType == CustomType.GuestBook);
    }

    public boolean isCustomType() {
        return (this.customType != null && this.customType != CustomType.None);
    }

    public boolean isHidden() {
        List<Integer> rawHiddenQuestIds = GameContext.instance().appConstants.hiddenQuestIds;

        if (rawHiddenQuestIds == null) {
            return false;
        }

        return rawHiddenQuestIds.contains(this.questId);
    }

    /**
     * Returns the quest id minus the configured first guestbook id, as a decimal string: with a
     * first id of 5000, quest 5012 gives "12". The first id itself, or anything below it, gives
     * null.
     */
    public String itemIdTiedToGuestbookQuest() {
        if (this.isGuestbook()) {
            RootGameContext gc = GameContext.instance();
            int result = this.questId - gc.appConstants.guestbookFirstQuestId;
            if (result > 0) {
                return result+"";
            }
        }
        return null;
    }

    /**
     * Equality rests on questId alone.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && (o instanceof Quest)) {
            result = ((Quest)o).questId == this.questId;
        }
        return result;
    }

    //
    // Comparators
    //

    public static enum LastTouchedComparator implements Comparator<Quest> {
        instance;

        /**
         * Puts guided quests first, then lower externalPriority, then the more recently touched
         * quest. Elapsed time is capped at one hour, so 10 minutes against 2 hours compares 600
         * with 3600 and the first sorts earlier; any two quests idle for an hour or more tie and
         * fall back to display priority.
         */
        public int compare(Quest x, Quest y) {
            if (x.isGuided() && !y.isGuided()) {
                return -1;
            } else if (y.isGuided() && !x.isGuided()) {
                return 1;
            }

            // external priority has to outweight the game-internal last touched comparison
            int externalCompare = x.externalPriority - y.externalPriority;
            if (externalCompare > 0) {
                return 1;
            } else if (externalCompare < 0) {
                return -1;
            }

            int now = GameContext.instance().now();
            int deltaX = now - QuestManager.instance().lastTouchedTimeForQuest(x);
    	    int deltaY = now - QuestManager.instance().lastTouchedTimeForQuest(y);
    	    int oneHour = 60*60;
    	    deltaX = Math.min(deltaX, oneHour);
    	    deltaY = Math.min(deltaY, oneHour);

    	    int lastTouchedCompare = deltaX - deltaY;

            if (lastTouchedCompare != 0) {
                return lastTouchedCompare;
            }

            return DisplayPriorityComparator.instance.compare(x, y);
        }
    };

    public static enum DisplayPriorityComparator implements java.util.Comparator<Quest> {
        instance;

        /**
         * Puts guided quests first, then ascending displayPriority, then ascending questId.
         */
        public int compare(Quest x, Quest y) {
            if (x.isGuided() && !y.isGuided()) {
                return -1;
            } else if (y.isGuided() && !x.isGuided()) {
                return 1;
            }

    	    int priorityCompare = x.displayPriority - y.displayPriority;
    	    if (priorityCompare == 0) {
    		    return x.questId - y.questId;
    	    } else {
                return priorityCompare;
            }
        }
    };

    public static enum ExternalPriorityComparator implements java.util.Comparator<Quest> {
        instance;

        /**
         * Sorts by ascending externalPriority alone; guided-first ordering applies only when
         * priorities tie and the display order takes over.
         */
        public int compare(Quest x, Quest y) {
            int externalCompare = x.externalPriority - y.externalPriority;
            if (externalCompare == 0) {
                // sort them by the normal display priority comparison
                return DisplayPriorityComparator.instance.compare(x, y);
            } else {
                return externalCompare;
            }
        }
    };

}
