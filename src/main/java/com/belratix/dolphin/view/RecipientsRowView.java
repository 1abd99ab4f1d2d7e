/*
 * A recipient row showing an avatar, level, name and check button. setUp fills the row and sets
 * its selected state without telling the activity; a tap on the check button flips that state,
 * swaps the check image and adds or removes profileId in the GiftRecipientActivity that must host
 * the row.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class RecipientsRowView extends RelativeLayout {

	protected S8ImageView avatarImageView;

	protected AvatarThumbDisplayView avatarDisplayView;
	protected TextView levelLabel;
	protected TextView nameLabel;
	protected ImageButton checkButton;

	/**
	 * Set only by setUp, so setUp must run before the check button is tapped or the activity
	 * receives a null id.
	 */
	protected String profileId;
	protected boolean selected;

	public RecipientsRowView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.recipients_row_view, this, true);

		this.avatarImageView = (S8ImageView) this.findViewById(R.id.avatar_image_view);
		this.avatarDisplayView = (AvatarThumbDisplayView) this.findViewById(ResourceHelper.getId("avatar_display_view"));
		this.levelLabel = (TextView) this.findViewById(ResourceHelper.getId("level_label"));
		this.nameLabel = (TextView) this.findViewById(ResourceHelper.getId("name_label"));
		this.checkButton = (ImageButton) this.findViewById(ResourceHelper.getId("check_button"));

		this.checkButton.setOnClickListener(view -> this.selectedStateChanged());
	}

	/**
	 * The flag is flipped and the image redrawn before the activity is notified, so the row shows
	 * the new state even while the activity handles the change.
	 */
	void selectedStateChanged() {
		this.selected = !this.selected;
		this.updateCheckButton();

		GiftRecipientActivity activity = (GiftRecipientActivity) this.getContext();
		if (this.selected) {
			activity.selectRecipient(this.profileId, true);
		} else {
			activity.deselectRecipient(this.profileId);
		}
	}

	public void setUp(String profileId, int level, String name, String avatarJson, boolean selected) {
		this.profileId = profileId;
		this.levelLabel.setText("Level " + level);
		this.nameLabel.setText(name);
		this.selected = selected;
		this.updateCheckButton();

		// One of the two avatar views is shown and the other hidden. The thumbnail branch
		// tolerates either view being absent, but the image branch needs avatarImageView present.
		if (AvatarThumbDisplayView.shouldShowAvatarThumbnail()) {
			if (this.avatarDisplayView != null) {
				ProfileAvatar avatar = ProfileAvatar.profileAvatarFromJson(avatarJson);
				this.avatarDisplayView.setupWithAvatar(avatar);
				this.avatarDisplayView.setVisibility(View.VISIBLE);
			}

			if (this.avatarImageView != null) {
				this.avatarImageView.setVisibility(View.GONE);
			}

		} else {
			this.avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatarJson));
			this.avatarImageView.setVisibility(View.VISIBLE);
			if (this.avatarDisplayView != null) {
				this.avatarDisplayView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The check image alone shows the selection, driven by the selected flag.
	 */
	protected void updateCheckButton() {
		if (this.selected) {
			S8Bitmap.setImageResource(this.checkButton, R.drawable.dialog_checkbutton_selected);
		} else {
			S8Bitmap.setImageResource(this.checkButton, R.drawable.dialog_checkbutton);
		}
	}

}
