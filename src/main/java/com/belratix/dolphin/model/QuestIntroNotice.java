package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** Login notice introducing a quest. */
public class QuestIntroNotice extends DisplayNotice {
    public Quest quest;
}
