/*
 * Holds one quest part's target, matching keys and favor-point cost, and prices finishing the part
 * from a given progress.
 */
package com.belratix.dolphin.model;

public class QuestPart
{
    public int questId;
    public int partId;
    public int questType;
    public int areaId;
    public int itemId;
    public int threshold;
    
    public int totalFpCost;
    public String name;
    public int flags;
    
    public static final int QUEST_PART_FLAG_NONE  = 0;
    public static final int QUEST_PART_FLAG_EASY = 1 << 0;

    // FP cost for the remaining share of the threshold, rounded up
    public int fpCostToFinishAtProgress(int progress)
    {
        // Example: totalFpCost 9, threshold 2 and progress 1 give 9 × 0.5 = 4.5, charged as 5.
        float actualCost = (float)totalFpCost * (1.0f - (float)progress/(float)threshold);
        
        return (int) Math.ceil(actualCost);
    }
}
