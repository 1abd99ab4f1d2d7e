/*
 * Tracks quest progress for the current user. Per-quest start times and per-part counters live in
 * the user's quest progress map; on completion the quest id moves to the completed map and rewards
 * are paid. Game actions enter through updateQuestProgress and its overloads, which credit one
 * matching unfinished part among the cached active quests and then credit easy-flagged parts of
 * quests that are still locked. currentQuests builds and caches the active list, auto-advancing
 * parts whose condition is already met; any completion clears that cache and the cleared-parent
 * memo, so the next call rebuilds both. The optional delegate hears about progress, completions
 * and resets.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestManagerBase
{
    /**
     * Receives change notifications. currentQuestsReset comes only from the public
     * resetCurrentQuests; a reset caused by a completion is followed by questCompletedForQuestId
     * instead.
     */
    public interface Delegate
    {
        void questCompletedForQuestId(int questId);
        void currentQuestsReset();
        void questProgressUpdatedForQuestId(int questId, int partId, int questProgress);
    }
    
    /**
     * Outcome of one progress update. updateCurrentQuests sets only the three id fields, so the
     * boolean flags and itemId keep their default values on that path.
     */
    public static class GainQuestMasteryResult {
        public boolean success;
        public boolean questTaskCompleted;
        public boolean questRankedUp;
        public boolean questRefreshed;
        public int itemId;
        public int completedQuestId;
        public int progressQuestId;
        public int progressQuestPartId;
    }
    
    public Delegate delegate;
    /**
     * Cached, sorted list of active quests; null means currentQuests must rebuild it on its next
     * call.
     */
    private ArrayList<Quest> currentQuests;
    /**
     * Memo of isQuestCleared results keyed by quest id. It is built lazily and discarded together
     * with the quest cache, so the next check sees a new completion.
     */
    private HashMap<Integer, Boolean> clearedQuestIdMap;
    
    /**
     * Quest features stay off until the user's level reaches the configured minimum. Until then
     * currentQuests returns an empty list, which also makes updateCurrentQuests do nothing.
     */
    private boolean isQuestMasteryEnabled(){
        GameContext gc = GameContext.instance();
        if(gc.userInfo.getLevel() >= gc.appConstants.minimumLevelForQuestMastery){
            return true;
        }
        return false;
    }
    
    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }
    
    /**
     * Records the start time that completeQuest uses to decide the time bonus. An existing
     * progress entry is kept and only its startTime is overwritten.
     */
    public void startQuest(Quest quest, int now)
    {
        GameContext gcontext = GameContext.instance();
        String questIdStr = String.valueOf(quest.id);
        
        StormHashMap questProgressMap = gcontext.userInfo.questProgressMap().getDictionary(questIdStr);
        if (questProgressMap == null) {
            questProgressMap = new StormHashMap();
            gcontext.userInfo.questProgressMap().put(questIdStr, questProgressMap);
        }
        
        questProgressMap.put("startTime", now);
    }
    
    public int questStartTimeForQuestId(int questId)
    {
        GameContext gcontext = GameContext.instance();
        String questIdStr = String.valueOf(questId);
        
        StormHashMap questProgressMap = gcontext.userInfo.questProgressMap().getDictionary(questIdStr, StormHashMap.EMPTY_MAP);
        return questProgressMap.getInt("startTime");
    }
    
    /**
     * Creates the quest's entry on first write with startTime 0, so a quest never started through
     * startQuest can't earn bonus cash. The delegate is notified after every write, including
     * writes made during completion checks.
     */
    private void setQuestProgressForQuestPart(int questId, int questPartId, int progress) 
    {
        GameContext gcontext = GameContext.instance();
        String questIdStr = String.valueOf(questId);
        StormHashMap questProgressMap = gcontext.userInfo.questProgressMap().getDictionary(questIdStr);
        
        if (questProgressMap == null) {
            questProgressMap = new StormHashMap();
            questProgressMap.put("progress", new StormHashMap());
            questProgressMap.put("startTime", 0);
            gcontext.userInfo.questProgressMap().put(questIdStr, questProgressMap);
        }
        
        StormHashMap questProgress = questProgressMap.getDictionary("progress");
        if (questProgress == null) {
            questProgress = new StormHashMap();
            questProgressMap.put("progress", questProgress);
        }
        
        questProgress.put(String.valueOf(questPartId), progress);
        
        if (delegate != null) {
            delegate.questProgressUpdatedForQuestId(questId, questPartId, progress);
        }
    }
    
    /**
     * Reads through empty default maps, so a quest or part with no stored entry falls back to the
     * map's default int instead of failing.
     */
    public int questProgressForQuestPart(int questId, int questPartId) 
    {
        GameContext gcontext = GameContext.instance();
        StormHashMap questProgressMapForQuest = gcontext.userInfo.questProgressMap().getDictionary(String.valueOf(questId), StormHashMap.EMPTY_MAP);
        StormHashMap progressMap = questProgressMapForQuest.getDictionary("progress", StormHashMap.EMPTY_MAP);
        return progressMap.getInt(String.valueOf(questPartId));
    }
    
    /**
     * Sums the stored counters of every part. Each stored value is cast to Integer, which matches
     * what setQuestProgressForQuestPart writes.
     */
    public int questProgressForQuestId(int questId)
    {
        GameContext  gcontext = GameContext.instance();
        StormHashMap questProgress = gcontext.userInfo.questProgressMap().getDictionary(String.valueOf(questId), StormHashMap.EMPTY_MAP).getDictionary("progress");
        
        int result = 0;
        if (questProgress == null) {
            result = 0;
        } else {
            for (Map.Entry<String,Object> entry : questProgress.entrySet())
            {
                int questProgressForQuestPart = ((Integer)entry.getValue()).intValue();
                result += questProgressForQuestPart;
            }
        }
        return result;
    }
    
    /**
     * Spends favor points to finish one part outright. A part with no FP cost can't be finished
     * this way and returns false.
     */
    public boolean completeQuestPartWithFp(Quest quest, QuestPart questPart)
    {
        boolean completed = false;
        
        if (questPart.totalFpCost > 0) 
        {
            GameContext gcontext = GameContext.instance();
            UserInfo userInfo = gcontext.userInfo;
            
            int progress = questProgressForQuestPart(quest.id, questPart.partId);
            // The cost shrinks as progress grows and is clamped at zero, so a part at or past its
            // threshold costs nothing. Example: totalFpCost 10, threshold 4 and progress 1 give
            // ceil(7.5) = 8.
            int cost = Math.max(questPart.fpCostToFinishAtProgress(progress), 0);
            if (cost <= userInfo.favorAmount) 
            {
                // The change event is queued with the current time before the local balance and
                // progress change.
                ChangeEvent.FinishQuestPartWithFp ce = new ChangeEvent.FinishQuestPartWithFp();
                ce.time = gcontext.now();
                ce.questId = quest.id;
                ce.questPartId = questPart.partId;
                gcontext.addChangeEvent(ce);
                
                userInfo.favorAmount -= cost;
                
                // Sets progress straight to the threshold rather than adding to it.
                setQuestProgressForQuestPart(quest.id, questPart.partId, questPart.threshold);
                
                userInfo.totalSpentFavorPoints += cost;
                UserAchievement.increaseRankIfNeeded(60,true, true);
                
                // Other parts may still be unfinished, so the quest completes only when every part
                // is met.
                if (isQuestReadyToComplete(quest))
                    completeQuest(quest);
                
                completed = true;
            }
        }
        
        return completed;
    }
    
    /**
     * A quest counts as completed if its id is in the completed map, or if it can no longer be
     * done. That is the case when the user's level is above a positive maxLevel, or when
     * minVersion sorts after a fixed version string under String.compareTo, which compares
     * character by character.
     */
    public boolean isQuestCompleted(Quest quest)
    {
        boolean completed = false;
        if (quest != null)
        {
            String questIdStr = String.valueOf(quest.id);
            GameContext  gcontext = GameContext.instance();
            UserInfo userInfo = gcontext.userInfo;
            
            if (userInfo.completedQuestIdMap().get(questIdStr) != null)
                completed = true;
            else if ((quest.maxLevel > 0 && userInfo.getLevel() > quest.maxLevel) ||
                     (quest.minVersion != null && "1.3.5.6".compareTo(quest.minVersion) < 0))
                completed = true;
        }
        return completed;
    }
    
    /**
     * A quest is ready when every part's progress has reached its threshold; a quest with no parts
     * is ready at once.
     */
    private boolean isQuestReadyToComplete(Quest quest)
    {
        if (quest.parts != null) {
            for (Map.Entry<String,QuestPart> entry : quest.parts.entrySet()){
                QuestPart questPart = entry.getValue();           
                if (questPart.threshold > questProgressForQuestPart(quest.id, questPart.partId)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Pays the rewards, marks the quest completed and drops its progress entry. It then clears the
     * cached quest lists without the reset callback and reports the completion.
     */
    private void completeQuest(Quest quest)
    {
        if (quest != null)
        {
            GameContext  gcontext = GameContext.instance();
            int startTime = questStartTimeForQuestId(quest.id);
                        
            int bonusCash = 0;
            // The bonus needs both a positive lifespan and a recorded start. Example: with
            // startTime 1000 and bonusLifespan 3600, bonusCash is granted while now is at most
            // 4600.
            if (quest.bonusLifespan > 0 && startTime > 0) 
            {
                if (gcontext.now() <= quest.bonusLifespan + startTime) {
                    bonusCash = quest.bonusCash;
                }
            }
            
            UserInfo userInfo = gcontext.userInfo;
            userInfo.cash += quest.rewardCash + bonusCash;
            userInfo.setExperience(userInfo.experience + quest.rewardExperience);
            userInfo.favorAmount += quest.rewardFavorPoints;
            if (quest.rewardItemId > 0) {
                BoardManager.instance().storeItem(quest.rewardItemId);
            }
            
            String questIdStr = String.valueOf(quest.id);
            // The quest is marked completed before the caches are cleared, so the next
            // currentQuests rebuild leaves it out and may unlock its children.
            userInfo.completedQuestIdMap().put(questIdStr, 1);
            userInfo.questProgressMap().remove(questIdStr);
            
            resetCurrentQuests(false);
            
            if (delegate != null){
                delegate.questCompletedForQuestId(quest.id);
            }
        }
    }
    
    /**
     * Returns the progress a part should have, judged from state outside the action counters. For
     * types it doesn't handle it returns currentProgress unchanged; the caller stores the result
     * only if it grew.
     */
    public int checkIfQuestPartNeedsUpdate(QuestPart questPart, int currentProgress)
    {
        int newProgress = currentProgress;
        
        boolean sendChangeEvent = false;
        GameContext gcontext = GameContext.instance();
        UserInfo userInfo = gcontext.userInfo;
        
        //use questType to determine if this questPart is completed
        switch (questPart.questType) {
        // Types 13 and 12 are met once the matching user string is non-empty. Type 5 is met once
        // the board holds the maximum of the part's item.
        case 13:      
            if (userInfo.accountName != null && userInfo.accountName.length() > 0) {
                newProgress = questPart.threshold;
            }
            break;
        case 12:  
            if (userInfo.name != null && userInfo.name.length() > 0) {
                newProgress = questPart.threshold;
            }
            break;
        case 5:  
            Item item = Item.loadById(questPart.itemId);
            if (BoardManager.instance().hasMaxItems(item)) {
                newProgress = questPart.threshold;
            }
            break; 
        case 14:  
            // Type 14 is met as soon as it is checked, and it also queues a QuestAction change
            // event carrying the type and item id.
            sendChangeEvent = true;
            newProgress = questPart.threshold;
            break;         
        default:
            break;
        }
        
        if (sendChangeEvent) 
        {
            ChangeEvent.QuestAction ce = new ChangeEvent.QuestAction();
            ce.time = gcontext.now();
            ce.questType = questPart.questType;
            ce.itemId = questPart.itemId;
            gcontext.addChangeEvent(ce);
        }

        return newProgress;
    }
    
    /**
     * Runs checkIfQuestPartNeedsUpdate on each unfinished part. The quest is completed only if
     * this call raised some part, and the method returns whether it completed.
     */
    private boolean checkIfQuestShouldBeCompleted(Quest quest)
    {
        boolean questProgressed = false;
        if (quest.parts != null) {
            for (Map.Entry<String,QuestPart> entry : quest.parts.entrySet()){
                QuestPart questPart = entry.getValue();
                
                int currentProgress = questProgressForQuestPart(questPart.questId, questPart.partId);
                if (currentProgress < questPart.threshold)
                {
                    int newProgress = checkIfQuestPartNeedsUpdate(questPart, currentProgress);
                    if (newProgress > currentProgress) 
                    {
                        setQuestProgressForQuestPart(questPart.questId, questPart.partId, newProgress);
                        questProgressed = true;
                    }
                }
            }
        }
        
        boolean completed = false;
        // Because questProgressed is required, a quest that was already fully met but not
        // completed is left alone here.
        if (questProgressed && isQuestReadyToComplete(quest)) {
            completeQuest(quest);
            completed = true;
        }
        return completed;
    }
    
    /**
     * A quest is cleared when it is completed and, walking up parentId, every parent found in the
     * quest table is cleared too. A parentId below 1 or an unknown parent ends the walk. Results
     * are memoized, including false ones.
     */
    private boolean isQuestCleared(Quest quest)
    {
        if (clearedQuestIdMap == null)
            clearedQuestIdMap = new HashMap<Integer,Boolean>();
        
        Boolean questCleared = clearedQuestIdMap.get(quest.id);
        
        if (questCleared != null) {
            return questCleared.booleanValue();
        }
        else if (quest.parentId < 1) {
            questCleared = isQuestCompleted(quest);
        }
        else {
            GameContext gcontext = GameContext.instance();
            String parentIdStr = String.valueOf(quest.parentId);
            Quest parentQuest  = gcontext.quests.get(parentIdStr);
            if (parentQuest != null) {
                if (isQuestCleared(parentQuest)) {
                    questCleared = isQuestCompleted(quest);
                } else {
                    questCleared = Boolean.valueOf(false);
                }
            } else {
                questCleared = isQuestCompleted(quest);
            }
        }
        
        clearedQuestIdMap.put(quest.id, questCleared.booleanValue());
        
        return questCleared.booleanValue();
    }
    
    /**
     * A quest can be active when the user's level reaches minLevel and, if its parent is known,
     * that parent is cleared. An unknown parentId doesn't block activation.
     */
    public boolean canQuestBeActive(Quest quest)
    {
        boolean active = true;
        GameContext gcontext = GameContext.instance();
        UserInfo userInfo = gcontext.userInfo;
        
        if (userInfo.getLevel() < quest.minLevel)
            active = false;
        else if (quest.parentId >= 1) {
            Quest parentQuest = gcontext.quests.get(String.valueOf(quest.parentId));
                
            if (parentQuest != null) {
                active = isQuestCleared(parentQuest);
            }
        }
        
        return active;
    }
    
    /**
     * Builds the list once, from all quests that aren't completed and can be active.
     */
    public List<Quest> currentQuests()
    {
        if(isQuestMasteryEnabled() == false){
            return Collections.emptyList();
        }
        
        if (this.currentQuests == null)
        {                   
            ArrayList<Quest> ret = new ArrayList<Quest>();
            GameContext gcontext = GameContext.instance();
            
            if (gcontext.quests != null) {
                for (Map.Entry<String,Quest> entry : gcontext.quests.entrySet()){
                    Quest quest = entry.getValue();
                    if (!isQuestCompleted(quest) && canQuestBeActive(quest))
                    {
                        // Completing a quest here clears the caches and can unlock its children,
                        // so the build restarts from scratch through a recursive call. Each
                        // restart follows one more completion.
                        if (checkIfQuestShouldBeCompleted(quest)) {
                            return currentQuests();
                        } else {
                            ret.add(quest);
                        }
                    }
                }
            }
            
            // Sorting by Quest's natural order fixes which quest updateCurrentQuests credits first
            // when several match.
            Collections.sort(ret);
            this.currentQuests = ret;
        }
        
        return this.currentQuests;
    };
    
    /**
     * On Foreign and Rival boards, keeps only quests that have at least one unfinished
     * friend-action part. Other board types get the full list.
     */
    public List<Quest> questsForCurrentBoardType(CurrentBoardType boardType)
    {
        List<Quest> quests = currentQuests();
        
        if (boardType == CurrentBoardType.Foreign  || boardType == CurrentBoardType.Rival)
        {
            ArrayList <Quest> boardQuests = new ArrayList<Quest>(quests.size());
            for (Quest quest : quests) {
                if (quest.parts != null) {
                    for (Map.Entry<String,QuestPart> entry : quest.parts.entrySet()){
                        QuestPart questPart = entry.getValue();
                        if (Quest.isFriendQuestAction(questPart.questType) &&
                            questPart.threshold > questProgressForQuestPart(questPart.questId, questPart.partId)) {
                            boardQuests.add(quest);
                            // Stops scanning this quest's parts so the quest is added only once.
                            break;
                        }
                    }
                }
            }
            quests = boardQuests;
        }
        
        return quests;   
    };
    
    public void resetCurrentQuests()
    {
        resetCurrentQuests(true);
    }
    
    /**
     * Drops both caches. The delegate is told only when notifyDelegate is set.
     */
    private void resetCurrentQuests(boolean notifyDelegate)
    {
        this.currentQuests = null;
        this.clearedQuestIdMap = null;
        
        if (notifyDelegate && delegate != null) {
            delegate.currentQuestsReset();
        }
    }
    
    /**
     * The type must match exactly. An item id of zero or less on the part, or an area id of zero
     * or less on either side, acts as a wildcard. Example: a part with itemId 0 and areaId 7
     * matches a call with any item and an areaId of -1 or 7.
     */
    private boolean isMatchingQuestPart(QuestPart questPart, int questType, int itemId, int areaId)
    {
        return (questPart.questType == questType &&
                (questPart.itemId <= 0 ||  questPart.itemId == itemId) &&
                (areaId <= 0 || questPart.areaId <= 0 || questPart.areaId == areaId ));
    }
    
    /**
     * Credits at most one part. Scanning quests in cached order, the first matching part below its
     * threshold gets one more point, and the scan stops.
     */
    private GainQuestMasteryResult updateCurrentQuests(int questType, int itemId, int areaId) 
    {
        GainQuestMasteryResult result = new GainQuestMasteryResult();
        result.completedQuestId = 0;
        result.progressQuestId = 0;
        result.progressQuestPartId = 0;
        
        if (currentQuests().size() == 0)
            return result;
        
        Quest matchedQuest = null;  
        QuestPart matchedQuestPart = null;    
        for (Quest quest : currentQuests())
        {        
            int questId = quest.id;  
            int questPartId = 0;
            
            if (quest.parts != null) 
            {
                for (Map.Entry<String,QuestPart> entry: quest.parts.entrySet()){
                    QuestPart questPart = entry.getValue();
                    
                    if (isMatchingQuestPart(questPart, questType, itemId, areaId))
                    { 
                        questPartId = questPart.partId;
                        // A quest whose matching parts are all full is still remembered. If it
                        // turns out to be ready, it is completed here even though no point was
                        // added; a later quest with an unfinished match replaces it.
                        if (matchedQuest == null) {
                            matchedQuest = quest;
                        }
                        
                        int progress = questProgressForQuestPart(questId, questPartId);
                        if (progress < questPart.threshold)
                        {
                            setQuestProgressForQuestPart(questId, questPartId, progress + 1);
                            matchedQuest = quest;
                            matchedQuestPart = questPart;
                            break;
                        }  
                    }
                }
            }  
            
            if (matchedQuestPart != null) break;              
        }
        
        // Only a quest that gained a point without completing reports progress ids. A completion
        // reports only completedQuestId.
        if (matchedQuest != null) {
            if (isQuestReadyToComplete(matchedQuest)) {
                completeQuest(matchedQuest);
                result.completedQuestId = matchedQuest.id;
            } else if (matchedQuestPart != null) {
                result.progressQuestId = matchedQuest.id;
                result.progressQuestPartId = matchedQuestPart.partId;
            }
        }
        
        return result;
    }
    
    /**
     * Credits easy-flagged parts of quests that aren't completed and can't be active yet, so those
     * parts can fill before the quest unlocks. Unlike updateCurrentQuests, every matching easy
     * part in every such quest gains a point.
     */
    private void updateEasyQuests(int questType, int itemId, int areaId)
    {
        GameContext gcontext = GameContext.instance();
        
        if (gcontext.quests != null) {
            for (Map.Entry<String,Quest> questEntry : gcontext.quests.entrySet()) {
                Quest quest = questEntry.getValue();
                if (!isQuestCompleted(quest) && !canQuestBeActive(quest))
                {
                    boolean checkReadyToComplete = false;
                    if (quest.parts != null) 
                    {
                        for (Map.Entry<String,QuestPart> entry: quest.parts.entrySet()){
                            QuestPart questPart = entry.getValue();
                            if ((questPart.flags & QuestPart.QUEST_PART_FLAG_EASY) == QuestPart.QUEST_PART_FLAG_EASY)
                            {
                                if (isMatchingQuestPart(questPart, questType, itemId, areaId))
                                { 
                                    int progress = questProgressForQuestPart(quest.id, questPart.partId);
                                    if (progress < questPart.threshold)
                                    {       
                                        setQuestProgressForQuestPart(quest.id, questPart.partId, progress + 1);
                                        checkReadyToComplete = true;
                                    }
                                }
                            }
                        }    
                    }
                    
                    // A completion here clears the quest caches, but the loop walks the full quest
                    // table, not the cached list.
                    if (checkReadyToComplete && isQuestReadyToComplete(quest)) {
                        completeQuest(quest);
                    }
                }
            }
        }
    }
    
    public GainQuestMasteryResult updateQuestProgressWithQuestType(int questType) 
    {
        return updateQuestProgress(questType, -1, -1);
    }
    
    public GainQuestMasteryResult updateQuestProgressWithQuestTypeAndItemId(int questType, int itemId)
    {
        return updateQuestProgress(questType, itemId, -1);
    }
    
    public GainQuestMasteryResult updateQuestProgressWithQuestTypeAndAreaId(int questType, int areaId)
    {
        return updateQuestProgress(questType, -1, areaId);
    }
    
    public GainQuestMasteryResult updateQuestProgress(int questType, int itemId, int areaId)
    {
        // The result describes only the active-quest pass; completions from the easy-quest pass
        // are not reported in it.
        GainQuestMasteryResult result = updateCurrentQuests(questType, itemId, areaId);
        updateEasyQuests(questType, itemId, areaId);
        return result;
    }
    
    /**
     * A profile id found among the group members counts as a neighbor visit; any other id counts
     * as a friend visit.
     */
    public GainQuestMasteryResult updateVisitQuestProgressForProfileId(String profileId)
    {
        GameContext gc = GameContext.instance();
        
        boolean isNeighbor = false;
        if (gc.groupMembers != null)
        {
            for (Object groupMemberObj : gc.groupMembers) 
            {
                StormHashMap member = (StormHashMap) groupMemberObj;
                String neighborProfileId = member.getString("profileId");
                if (neighborProfileId.equals(profileId)) {
                    isNeighbor = true;
                    break;
                }
            }   
        }
            
        if (isNeighbor) {
            return updateQuestProgressWithQuestType(QuestTaskType.VisitNeighbor.code);
        } else {
            return updateQuestProgressWithQuestType(QuestTaskType.VisitFriend.code);
        }
    }
    
    /**
     * Applies ids returned by a remote call. A completed id clears the caches and reports the
     * completion; otherwise a pair of positive progress ids reports the locally stored count for
     * that part. Local progress isn't changed, and the method returns false when neither case
     * applies.
     */
    public boolean questUpdatedByCallResult(StormHashMap callResult)
    {
        boolean updated = true;
        
        int completedQuestId = callResult.getInt("completedQuestId");
        if (completedQuestId > 0)
        {
            resetCurrentQuests(false);
            
            if (delegate != null) {
                delegate.questCompletedForQuestId(completedQuestId);
            }
        }
        else
        {
            int progressedQuestId = callResult.getInt("progressQuestId");
            int progressedQuestPartId = callResult.getInt("progressQuestPartId");
            if (progressedQuestId > 0 && progressedQuestPartId > 0) 
            {
                if (delegate != null) {
                    int questProgress = questProgressForQuestPart(progressedQuestId, progressedQuestPartId);
                    delegate.questProgressUpdatedForQuestId(progressedQuestId, progressedQuestPartId, questProgress);
                }
            }
            else
            {
                updated = false;
            }
        }
        
        return updated;
    }
    
    public boolean isGuidedQuest(Quest quest)
    {
        // Guided means the quest's custom type is Guided.
        return quest != null && quest.isGuided();
    }
    
    public List<QuestPart> unfinishedQuestPartsForQuest(Quest quest)
    {
        return unfinishedQuestPartsForQuest(quest, -1);
    }
    
    /**
     * A questAction of zero or less selects parts of every type; the one-argument overload passes
     * -1.
     */
    public List<QuestPart> unfinishedQuestPartsForQuest(Quest quest, int questAction)
    {
        ArrayList<QuestPart> parts = new ArrayList<QuestPart>();
        if (quest.parts != null)
        {
            for (Map.Entry<String,QuestPart> entry: quest.parts.entrySet()){
                QuestPart questPart = entry.getValue();
                if (questAction <= 0 || questAction == questPart.questType) {
                    int progress = questProgressForQuestPart(questPart.questId, questPart.partId);
                    if (progress < questPart.threshold) {
                        parts.add(questPart);
                    }
                }
            }
        }
        return parts;
    }
}
