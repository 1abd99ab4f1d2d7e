package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** Login notice of a quest the server completed. */
public class QuestCompletionNotice extends DisplayNotice {
    public Quest quest;
}
