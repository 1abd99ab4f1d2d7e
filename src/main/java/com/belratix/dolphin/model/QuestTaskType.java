package com.belratix.dolphin.model;

/**
 * What a quest task counts; code is the number the server sends (QuestTask.taskType) and the
 * quest part's questType. QuestManagerBase checks 5, 7, 9, 12, 13 and 14 itself.
 */
public enum QuestTaskType {
    None(0), BuyItem(1), ServeDish(2), SpendCoins(3), HaveNeighbors(4), HaveMaxItems(5),
    DailyBonus(6), VisitFriend(7), InviteNeighbor(8), VisitNeighbor(9), WatchRewardedVideo(10),
    SetName(12), SetAccountName(13), ClientAction(14),
    InstallBinary(15), LevelUpBinary(16), LoginBinary(17);

    public final int code;

    QuestTaskType(int code) {
        this.code = code;
    }

    /** Unknown codes give None. */
    public static QuestTaskType valueOf(int code) {
        for (QuestTaskType type : values()) {
            if (type.code == code) return type;
        }
        return None;
    }
}
