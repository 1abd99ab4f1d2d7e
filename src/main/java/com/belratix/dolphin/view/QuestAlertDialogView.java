package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.dolphin.model.Quest;

/**
 * Notice of a new quest at login: the quest intro dialog (title, intro text and icon, closed by OK).
 */
public class QuestAlertDialogView extends QuestIntroDialogView {
    public QuestAlertDialogView(Context context, Quest quest) {
        super(context, quest);
    }
}
