package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.activity.ProfileActivity;

/**
 * The top of a comment wall: a field and a button that posts its text on the wall's profile.
 */
public class WallCommentHeader extends FrameLayout {
    public WallCommentHeader(Context context, final String profileId) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.wall_comment_header, this, true);
        final EditText field = (EditText) findViewById(R.id.comment_field);
        findViewById(R.id.post_button).setOnClickListener(v -> {
            String message = field.getText().toString().trim();
            if (!message.isEmpty()) {
                ((ProfileActivity) getContext()).postComment(profileId, message);
                field.setText("");
            }
        });
    }
}
