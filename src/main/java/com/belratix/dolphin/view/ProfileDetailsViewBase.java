/*
 * A profile panel that inflates the layout chosen by getLayout into itself and wires the name and
 * avatar buttons to dialogs. refresh then fills the labels from the shared GameContext user info.
 * Several child views may be absent from a given layout, so the constructor null-checks the
 * containers and the avatar button. Closing the name dialog reaches dialogDidClose, which reruns
 * refresh so a new name shows at once. dealloc drops the view references and releases the image
 * views.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.Deallocable;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class ProfileDetailsViewBase extends RelativeLayout implements Refreshable, DialogView.Delegate, Deallocable 
{
	protected View scrollView; // scroll view	
	protected String profileId;
	
	protected S8ImageView avatarImageView;
	protected TextView farmerNameLabel;
	protected TextView levelLabel;
	protected TextView experienceLabel;
	protected TextView neighborLabel;
	protected TextView coinLabel;
	protected TextView gemLabel;
	protected TextView karmaStarLabel;
	protected Button happinessInfoButton;
	protected ImageView karmaStarsView;
	
	protected View noNameView;
	protected View hasNameView;
	
	public ProfileDetailsViewBase(Context context, String profileId) {
		super(context);

		this.profileId = profileId;
		
		// Load in the layout immediately and add it to the View as a child
		// with 'attachToRoot' set to true
		S8LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		// getLayout runs from this constructor, before any subclass field initializer or
		// constructor body. An override must therefore return a value that does not depend on
		// subclass fields.
		inflater.inflate(getLayout(), this, true);
		
		this.noNameView = findViewById(R.id.has_no_name);
		this.hasNameView = findViewById(R.id.has_a_name);
		
		this.farmerNameLabel = (TextView)findViewById(R.id.farmer_name_label);
		this.levelLabel = (TextView)findViewById(R.id.level_label);
		this.experienceLabel =  (TextView)findViewById(R.id.experience_label);
		this.neighborLabel =  (TextView)findViewById(R.id.neighbor_label);
		this.karmaStarLabel =  (TextView)findViewById(R.id.karma_star_label);
		this.avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);
		this.karmaStarsView = (ImageView)findViewById(R.id.karma_stars_view);
		
		if (this.noNameView != null) {
			// The button is looked up inside its container and used unchecked, so any container
			// present in the layout must hold its button.
			View buttonView = noNameView.findViewById(R.id.choose_name_button);
			buttonView.setOnClickListener(v -> chooseNameButtonPressed());				
		}
		if (this.hasNameView != null) {
			View buttonView = hasNameView.findViewById(R.id.change_name_button);
			buttonView.setOnClickListener(v -> chooseNameButtonPressed());				
		}
		
		View buttonView = findViewById(R.id.avatar_button);
		if (buttonView != null) {
			buttonView.setOnClickListener((v) -> chooseAvatarButtonPressed());			
		}
	}

	public void chooseAvatarButtonPressed() {
		new ChangeAvatarDialogView(getContext()).show();
	}

	public void chooseNameButtonPressed() {
		ChangeUserNameDialogView dialog = new ChangeUserNameDialogView(getContext());
		// This view is handed to the dialog as its delegate, so dialogDidClose can refresh the
		// labels afterwards.
		dialog.show(this);
	}
	
	public void dealloc() {
		if (this.scrollView != null) {
			this.scrollView = null;
		}
		// The image views are released through ImageUtil before their references are cleared.
		ImageUtil.deallocImageView(this.avatarImageView);
		this.avatarImageView = null;
		ImageUtil.deallocImageView(this.karmaStarsView);
		this.karmaStarsView = null;
		
		this.noNameView = null;
		this.hasNameView = null;
		
		this.happinessInfoButton = null;
	}

	public void dialogDidClose(View view) {
		refresh();
	}
	
	//
	// We just inflate in layout, but subclasses can select differ XML layouts to achieve different UI
	//
	
	protected int getLayout() {
		return R.layout.profile_details_view;
	}
	
	//
	// Refresh state of the UI in response to backend state changes
	//
	
	public void refresh() 
	{
		// Only the id "me" fills anything in, using GameContext's userInfo; any other id, or null,
		// leaves the views as inflated.
		if (this.profileId != null && this.profileId.equals("me")) {
			UserInfo userInfo = GameContext.instance().userInfo;
			
			// levelSchedule is indexed from zero while levels start at one, so level 3 reads entry
			// 2. That entry's text is parsed as an int and used as the experience mark for the
			// current level.
			int levelExperience = Integer.parseInt(GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1).toString());
	
			this.farmerNameLabel.setText(userInfo.name);
			// This branch uses noNameView, hasNameView, farmerNameLabel, levelLabel and
			// neighborLabel without checks, so a layout shown for "me" must contain them. A null
			// or empty name shows the choose-name container instead of the change-name one.
			if (userInfo.name == null || userInfo.name.isEmpty()) {
				noNameView.setVisibility(View.VISIBLE);
				hasNameView.setVisibility(View.INVISIBLE);
			}
			else {
				noNameView.setVisibility(View.INVISIBLE);
				hasNameView.setVisibility(View.VISIBLE);
			}

			if (this.avatarImageView != null) {
				this.avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(userInfo.avatar));
			}
			this.levelLabel.setText(String.valueOf(userInfo.getLevel()));
			
			if (this.experienceLabel != null) {
				// Shows the experience still to go: a schedule entry of 500 with 320 experience
				// gives 180, which StringUtil.stringWithAmount then formats.
				this.experienceLabel.setText(StringUtil.stringWithAmount(levelExperience - userInfo.experience) + " XP");
			}
			// One is taken off groupSize, so a group size of 5 shows "4 Neighbors".
			this.neighborLabel.setText((userInfo.groupSize - 1) + " Neighbors");

			if (this.karmaStarsView != null) {
				// Bar width is 105 dp scaled by karma level over max level. At density 2.0, level
				// 3 of 5: full width 210, 210 * 3 = 630, 630 / 5 = 126 px.
				int fullWidth = (int)(105 * getResources().getDisplayMetrics().density);
				
				// Multiplying before dividing keeps the fraction until the final cast, so only one
				// truncation follows the density step.
				int width = fullWidth * KarmaHelper.getKarmaLevel(userInfo.karmaAmount);
				width = (int)((float)width / (float)KarmaHelper.getKarmaMaxLevel());
				
				ViewGroup.LayoutParams layoutParams = karmaStarsView.getLayoutParams();
				layoutParams.width = width;
			}
			
			if (this.karmaStarLabel != null) {
				this.karmaStarLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(userInfo.karmaAmount)));
			}
		}
	}
}
