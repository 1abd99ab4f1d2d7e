/*
 * setQuest fills in the title and sums the progress. A tap opens the progress dialog for whichever
 * quest is set at the time of the tap. fadeOutProgressStamp fades the stamp out, and reset and
 * dealloc undo the fade so a reused row shows it again.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestPart;

/**
 * One quest of the quest menu: its title and a progress stamp (steps done/needed over its parts);
 * a tap opens the quest's progress.
 */
public class QuestMenuRowView extends FrameLayout {
    private final TextView titleLabel;
    private final TextView progressStamp;
    private Quest quest;

    public QuestMenuRowView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.quest_menu_row_view, this, true);
        titleLabel = (TextView) findViewById(R.id.quest_row_title);
        progressStamp = (TextView) findViewById(R.id.quest_row_progress);
        setOnClickListener(v -> {
            AppBase.instance().playTapSound();
            new QuestProgressDialogView(getContext(), quest).show();
        });
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
        titleLabel.setText(quest.title);
        int done = 0, target = 0;
        for (QuestPart part : quest.parts.values()) {
            // Progress is capped at each part's threshold so an overdone part can't make up for
            // another: thresholds 3 and 5 with progress 7 and 2 give 3 + 2 = 5, shown as "5/8".
            done += Math.min(QuestManager.instance().questProgressForQuestPart(quest.id, part.partId), part.threshold);
            target += part.threshold;
        }
        progressStamp.setText(done + "/" + target);
        // A recycled row may still be faded out.
        progressStamp.setAlpha(1f);
    }

    public void fadeOutProgressStamp() {
        progressStamp.animate().alpha(0f).setDuration(500);
    }

    public void reset() {
        // Cancelling first keeps a running fade from lowering the alpha again after it is set.
        progressStamp.animate().cancel();
        progressStamp.setAlpha(1f);
    }

    public void dealloc() {
        reset();
        quest = null;
    }
}
