package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.dolphin.model.Quest;

/**
 * A finished quest: the quest mastery dialog with its rewards filled in (plays "level_up").
 */
public class QuestCompleteDialogView extends QuestMasteryDialogView {
    public QuestCompleteDialogView(Context context, Quest quest) {
        super(context, quest, true);
    }
}
