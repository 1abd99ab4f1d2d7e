package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

/**
 * One news feed story: a wall row that can't be deleted.
 */
public class NewsFeedRowView extends WallRowView {
    public NewsFeedRowView(Context context) {
        super(context);
    }

    public void setUp(String profileId, String fromName, String fromId, String text, String storyId, int createdTime) {
        setWithProfileId(profileId, fromName, fromId, text, storyId, createdTime);
        deleteButton.setVisibility(View.GONE);
    }
}
