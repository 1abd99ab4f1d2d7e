/*
 * Turns player actions into quest progress through the base class's updateQuestProgress, with one
 * call per counted action. Whenever a quest advanced or completed, it queues a QuestAction change
 * event for the server and stamps the quest's start and last-touched times in the player's quest
 * progress map. A completed quest opens a dialog on the UI thread unless notifications are
 * blocked. The query methods read the same progress map and the base class's completion and part
 * counts.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.view.QuestCompleteDialogView;

/**
 * The game's quest manager: turns player actions into quest progress (QuestManagerBase counts
 * it by part, a part being a QuestTask of the Quest) and shows a finished quest unless
 * notifications are blocked.
 */
public class QuestManager extends QuestManagerBase {
    /**
     * Created on first use by instance() and kept for the whole process.
     */
    private static QuestManager instance;
    /**
     * When true, completed quests are still counted but no dialog is shown.
     */
    private boolean blockNotifications;

    /**
     * Synchronized so that two threads calling at once cannot create two managers.
     */
    public static synchronized QuestManager instance() {
        if (instance == null) {
            instance = new QuestManager();
        }
        return instance;
    }

    public void setBlockNotifications(boolean block) {
        blockNotifications = block;
    }

    /** One action of the type (on the item, 0 for any); notes when the quest was touched. */
    private void questAction(QuestTaskType type, int itemId) {
        GameContext gc = GameContext.instance();
        // Before the user info is loaded, the action is dropped, not counted later.
        if (gc.userInfo == null) {
            return;
        }
        // A result id above 0 names the quest this action advanced or completed.
        GainQuestMasteryResult result = updateQuestProgress(type.code, itemId, -1);
        if (result.progressQuestId > 0 || result.completedQuestId > 0) {
            // the server counts the same action for its copy of the progress
            ChangeEvent.QuestAction event = new ChangeEvent.QuestAction();
            event.time = gc.now();
            event.questType = type.code;
            event.itemId = itemId;
            gc.addChangeEvent(event);
        }
        if (result.progressQuestId > 0) {
            StormHashMap progress = gc.userInfo.questProgressMap().getDictionary(String.valueOf(result.progressQuestId));
            if (progress != null) {
                // startTime is written only once, on the first counted action, while
                // lastTouchedTime moves with every action.
                if (progress.getInt("startTime") == 0) {
                    progress.put("startTime", gc.now());
                }
                progress.put("lastTouchedTime", gc.now());
            }
        }
        // If loadById finds no quest, no dialog is shown even though the completion was counted.
        final Quest completed = result.completedQuestId > 0 ? Quest.loadById(result.completedQuestId) : null;
        if (completed != null && !blockNotifications && CallCenter.getGameActivity() != null) {
            // The dialog is built on the UI thread, and it fetches the game activity again there,
            // so it uses whichever activity is current when the runnable runs.
            RootAppBase.runOnUiThread(new Runnable() {
                public void run() {
                    new QuestCompleteDialogView(CallCenter.getGameActivity(), completed).show();
                }
            });
        }
    }

    public void updateDailyBonusCount() {
        questAction(QuestTaskType.DailyBonus, -1);
    }

    public void harvestContract(ItemBase dish) {
        questAction(QuestTaskType.ServeDish, dish.getUnrotatedItemId());
    }

    public void gainItem(Item item, int quantity) {
        // One action per unit: a quantity of 3 counts three times, and 0 or less counts nothing.
        for (int i = 0; i < quantity; i++) {
            questAction(QuestTaskType.BuyItem, item.getUnrotatedItemId());
        }
    }

    public void spendCash(int cash, Item item) {
        // One action per purchase, not per coin: spending 500 cash counts once, and spending 0
        // counts nothing.
        if (cash > 0) {
            questAction(QuestTaskType.SpendCoins, -1);
        }
    }

    /** A server offer to finish a quest's spend-coins task: pays the cash if the player has it. */
    public void spendCash(int userQuestId, int questRewardId, int cash) {
        GameContext gc = GameContext.instance();
        // Without enough cash nothing is deducted and no progress is counted.
        if (cash > gc.userInfo.cash) {
            return;
        }
        gc.userInfo.cash -= cash;
        gc.userInfo.totalSpentCash += cash;
        questAction(QuestTaskType.SpendCoins, questRewardId);
    }

    public void haveNeighbors() {
        questAction(QuestTaskType.HaveNeighbors, -1);
    }

    public void inviteNeighbor() {
        questAction(QuestTaskType.InviteNeighbor, -1);
    }

    public void watchRewardedVideoAds(int placement) {
        questAction(QuestTaskType.WatchRewardedVideo, placement);
    }

    public boolean isQuestStarted(Quest quest) {
        // A quest counts as started once it has any entry in the progress map, even one with no
        // counts.
        return GameContext.instance().userInfo.questProgressMap().get(String.valueOf(quest.questId)) != null;
    }

    public boolean isCompletedQuest(Quest quest) {
        return isQuestCompleted(quest);
    }

    public int startTimeForQuest(Quest quest) {
        return questStartTimeForQuestId(quest.questId);
    }

    public int lastTouchedTimeForQuest(Quest quest) {
        StormHashMap progress = GameContext.instance().userInfo.questProgressMap()
                .getDictionary(String.valueOf(quest.questId), StormHashMap.EMPTY_MAP);
        int touched = progress.getInt("lastTouchedTime");
        // A quest with no last-touched time reports its start time instead.
        return touched > 0 ? touched : progress.getInt("startTime");
    }

    public int progressForTask(QuestTask task) {
        return questProgressForQuestPart(task.questId, task.taskIndex);
    }

    public int targetForTask(QuestTask task) {
        return task.value;
    }

    public boolean isCompleteTask(QuestTask task) {
        Quest quest = task.quest();
        // A completed quest reports every task as complete, whatever its counts say.
        if (quest != null && isQuestCompleted(quest)) {
            return true;
        }
        // Parts are keyed by the task index as a string; a missing quest or part gives false.
        QuestPart part = quest != null && quest.parts != null ? quest.parts.get(String.valueOf(task.taskIndex)) : null;
        // For example, progress 4 against threshold 5 is false, and 5 is true.
        return part != null && progressForTask(task) >= part.threshold;
    }
}
