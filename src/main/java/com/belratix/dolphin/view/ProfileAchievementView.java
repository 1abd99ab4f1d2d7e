/*
 * Rebuilds every line from GameContext on each refresh. Each achievement becomes one
 * achievement_rank string made from its name, its description, the player's rank from
 * userAchievements and its number of rank thresholds.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.model.Achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * The achievements tab: one line per achievement, name, what it asks for and the player's rank in it.
 */
public class ProfileAchievementView extends ListView implements Refreshable {
    /**
     * Final because the ArrayAdapter keeps this same list; refresh edits it in place and then
     * notifies the adapter.
     */
    private final List<String> lines = new ArrayList<String>();
    private final ArrayAdapter<String> adapter;

    public ProfileAchievementView(Context context, String profileId) {
        super(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines);
        setAdapter(adapter);
    }

    public void refresh() {
        lines.clear();
        // With no achievements loaded, the list is left empty.
        if (GameContext.instance().achievements != null) {
            for (Achievement achievement : GameContext.instance().achievements.values()) {
                // An achievement without thresholds is given a count of 0.
                lines.add(getContext().getString(R.string.achievement_rank, achievement.name, achievement.description,
                        GameContext.instance().userAchievements().ranks.getInt(String.valueOf(achievement.id)),
                        achievement.rankThresholds != null ? achievement.rankThresholds.size() : 0));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
