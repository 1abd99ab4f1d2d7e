package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.activity.ProfileActivity;

/**
 * One comment on a wall: who wrote it, the text, how long ago; on the player's own wall it can be
 * deleted.
 */
public class WallRowView extends FrameLayout {
    protected final View deleteButton;
    private String storyId;

    public WallRowView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.wall_row_view, this, true);
        deleteButton = findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(v -> ((ProfileActivity) getContext()).deleteComment(storyId));
    }

    /** An empty storyId is a placeholder line ("Loading..."). */
    public void setWithProfileId(String profileId, String fromName, String fromId, String text, String storyId, int createdTime) {
        this.storyId = storyId;
        ((TextView) findViewById(R.id.name_label)).setText(fromName);
        ((TextView) findViewById(R.id.message_label)).setText(text);
        ((TextView) findViewById(R.id.time_label)).setText(createdTime > 0
                ? StringUtil.friendlyStringForTimeInterval(GameContext.instance().now() - createdTime) : "");
        boolean deletable = "me".equals(profileId) && storyId != null && !storyId.isEmpty();
        deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
    }
}
