/*
 * One row of the friend or invite list. setup reads a StormHashMap for one friend and fills in the
 * name, avatar, karma level and pending state. It also stores accountName and profileId, which
 * invite and visit later hand to the hosting SocialActivity. The constructor inflates the layout
 * and wires the buttons, and setup overwrites both stored ids, so calling it again points the row
 * at another friend.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Locale;

public class FriendRequestRowViewBase extends RelativeLayout
{
    protected S8ImageView avatarImageView;
    protected Button inviteButton;
    protected Button visitButton;
    protected TextView karmaLabel;
    protected TextView nameLabel;
    protected TextView pendingLabel;

    /**
     * Both are null until setup runs, so invite or visit before then passes null to the activity.
     */
    String accountName;
    String profileId;

    public FriendRequestRowViewBase(Context context)
    {
        super(context);
        init();
    }

    protected void init()
    {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.friend_request_row_view, this, true);

        avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);

        inviteButton = (Button)findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                invite();
            }
        });

        visitButton = (Button)findViewById(R.id.visit_button);
        visitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                visit();
            }
        });

        karmaLabel = (TextView)findViewById(R.id.karma_label);
        nameLabel = (TextView)findViewById(R.id.name_label);
        pendingLabel = (TextView)findViewById(R.id.pending_label);
    }

    protected void invite()
    {
        if (getContext() instanceof SocialActivity)
        {
            ((SocialActivity)getContext()).invite(accountName);
        }
    }

    public void setup(StormHashMap fbFriend)
    {
        // Reads the flags and ids by these exact keys.
        boolean pendingStatus = fbFriend.getBoolean("isPending");
        long fbUserId = fbFriend.getLong("fbuid");
        int karmaAmount = fbFriend.getInt("karmaAmount");
        String avatarName = fbFriend.getString("avatar");

        // A null or empty avatar name falls back to the default avatar in appConstants.
        if (avatarName == null || avatarName.length() == 0)
        {
            avatarName = GameContext.instance().appConstants.defaultAvatar;
        }

        accountName = fbFriend.getString("accountName");
        profileId = fbFriend.getString("profileId");

        // The display name prefers userName and falls back to accountName. When both are empty,
        // the label keeps the text it already had.
        String name = fbFriend.getName("userName");
        if (name.length() > 0)
        {
            nameLabel.setText(name);
        }
        else if (accountName != null && accountName.length() > 0)
        {
            nameLabel.setText(accountName);
        }

        // A pending invite swaps the invite button for the pending label, so the user cannot press
        // invite again.
        if (pendingStatus)
        {
            inviteButton.setVisibility(View.INVISIBLE);
            pendingLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            inviteButton.setVisibility(View.VISIBLE);
            pendingLabel.setVisibility(View.INVISIBLE);
        }

        // A positive Facebook id is formatted into the Graph picture URL, and Locale.ENGLISH keeps
        // the digits ASCII on any device locale. An id of zero or less uses the bundled thumbnail
        // for avatarName instead.
        if (fbUserId > 0)
        {
            avatarImageView.setImageUrl(String.format(Locale.ENGLISH,
                "http://graph.facebook.com/%d/picture", fbUserId));
        }
        else
        {
            avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatarName));
        }

        // The null check allows for a layout with no karma label. KarmaHelper turns the raw karma
        // amount into the level that is shown.
        if (karmaLabel != null)
        {
            int karmaLevel = KarmaHelper.getKarmaLevel(karmaAmount);
            karmaLabel.setText(String.valueOf(karmaLevel));
        }
    }

    protected void visit()
    {
        // Does nothing unless the host context is a SocialActivity.
        if (getContext() instanceof SocialActivity)
        {
            ((SocialActivity)getContext()).visit(profileId);
        }
    }
}
