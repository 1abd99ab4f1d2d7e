/*
 * Feeds the quest manager's current quests to the quest menu list. Each adapter call rebuilds the
 * list through quests(), so positions match whatever currentQuests() returns at that moment.
 * Setting the master triggers a refresh.
 */
package com.belratix.dolphin.controllers.helpers;

import android.view.View;
import android.view.ViewGroup;

import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.QuestMenuRowView;

import java.util.ArrayList;
import java.util.List;

/**
 * The quest list: the player's current quests, one QuestMenuRowView each.
 */
public class QuestMenuAssistant extends QuestMenuActivity.Assistant {
    private QuestMenuActivity master;

    /**
     * Filters through shouldShowQuest(), which here drops only null entries.
     */
    private List<Quest> quests() {
        List<Quest> shown = new ArrayList<Quest>();
        for (Quest quest : QuestManager.instance().currentQuests()) {
            if (shouldShowQuest(quest)) {
                shown.add(quest);
            }
        }
        return shown;
    }

    @Override
    public void setMaster(QuestMenuActivity master) {
        this.master = master;
        notifyDataSetChanged();
    }

    @Override
    public boolean shouldShowQuest(Quest quest) {
        return quest != null;
    }

    @Override
    public void dealloc() {
        master = null;
    }

    @Override
    public int getCount() {
        return quests().size();
    }

    @Override
    public Object getItem(int position) {
        // Position indexes the filtered list, not currentQuests(), so a null quest shifts the
        // positions after it.
        return quests().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the quest's questId, so ids stay with their quests when positions change.
        return quests().get(position).questId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is a QuestMenuRowView; otherwise it makes a new one.
        QuestMenuRowView row = convertView instanceof QuestMenuRowView
                ? (QuestMenuRowView) convertView : new QuestMenuRowView(parent.getContext());
        row.setQuest(quests().get(position));
        return row;
    }
}
