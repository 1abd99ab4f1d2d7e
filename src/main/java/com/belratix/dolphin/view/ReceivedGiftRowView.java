/*
 * A list row that shows one received gift and its sender, and turns taps into accept, ignore,
 * gift-back, use or visit-sender actions. setWithReceivedGiftItem copies the gift's fields into
 * this row, loads the item image, message text and relative time, then calls updateButtonsState,
 * which shows either the accept/ignore pair or the gift-back/use pair depending on
 * hasAcceptedGift. Button handlers pass the work to ProfileActivity or to the game activity from
 * CallCenter, and store page names and animations in CallCenter under the target page's name
 * before jumping there. An optional pageSource chooses the page to return to and is told before
 * the row navigates to the sender's board.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.Locale;

public class ReceivedGiftRowView extends FrameLayout {

	protected View acceptGiftButton;
	protected View ignoreGiftButton;

	protected View giftBackButton;
	protected View useGiftButton;

	protected TextView firstMessageLabel;
	protected TextView secondMessageLabel;

	/**
	 * Receive time in the same units as GameContext.now(); a value of 0 or less makes the date
	 * label read "today".
	 */
	public int serverCreatedTime;
	public String giftId;
	public boolean hasAcceptedGift;
	public int itemId;
	public String senderName;
	public int senderAccountId;
	public String senderProfileId;

	protected S8ImageView itemImageView;
	protected TextView dateLabel;

	/**
	 * Recomputed by updateButtonsState only while the gift is accepted, and left as it was
	 * otherwise; giftBackButtonPressed reads it to choose between opening a gift page and showing
	 * a failure dialog.
	 */
	public boolean canSendGift;

	/**
	 * Passed to PageSource.pageNameToReturn so the host knows whether the use button or the
	 * gift-back button is asking.
	 */
	public static enum ActionType {
		Use, GiftBack
	}

	/**
	 * When set, this decides the page shown after use or gift-back and receives dismissed before
	 * the row opens the sender's board; when null, gotoFriendsFarm falls back to a ProfileActivity
	 * context and the handlers use fixed page names.
	 */
	public interface PageSource {
		String pageNameToReturn(View sender, ActionType actionType);

		void dismissed(View sender);
	}

	public PageSource pageSource;

	// Account Name
	protected TextView nameButton;
	protected Button arrowImage;

	public ReceivedGiftRowView(Context context) {
		super(context);
		this.init();
		this.setClickable(true);
	}

	/**
	 * Inflates the layout into this view, finds the children and wires their listeners. The four
	 * action buttons and the name button are used without null checks, so the layout must supply
	 * them; the arrow button and the two message labels may be absent.
	 */
	protected void init() {
		// Inflate
		S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.received_gift_row_view, this, true);

		// Init attributes
		this.acceptGiftButton = this.findViewById(R.id.accept_gift_button);
		// mutate gives this view its own drawable state, so the alpha that changeAlphaForView
		// later sets does not spread to other views sharing a drawable loaded from the same
		// resource.
		if (this.acceptGiftButton instanceof ImageView) {
			ImageView imageView = (ImageView) this.acceptGiftButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}
		this.giftBackButton = this.findViewById(R.id.gift_back_button);
		if (this.giftBackButton instanceof ImageView) {
			ImageView imageView = (ImageView) this.giftBackButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}
		this.ignoreGiftButton = this.findViewById(R.id.ignore_gift_button);
		if (this.ignoreGiftButton instanceof ImageView) {
			ImageView imageView = (ImageView) this.ignoreGiftButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}

		this.useGiftButton = this.findViewById(R.id.use_gift_button);
		if (this.useGiftButton instanceof ImageView) {
			ImageView imageView = (ImageView) this.useGiftButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}

		this.itemImageView = (S8ImageView) this.findViewById(R.id.item_image);
		this.firstMessageLabel = (TextView) this.findViewById(R.id.gift_send_label);
		this.secondMessageLabel = (TextView) this.findViewById(R.id.second_message_label);
		// The time label is looked up by name at run time rather than through R.id; a missing view
		// gives null, which setWithReceivedGiftItem tolerates.
		this.dateLabel = (TextView) this.findViewById(ResourceHelper.getId("time_label"));
		this.nameButton = (TextView) this.findViewById(R.id.name_button);
		this.nameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoFriendsFarm(view);
			}
		});
		this.arrowImage = (Button) this.findViewById(R.id.arrow_button);
		if (this.arrowImage != null) {
			this.arrowImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					gotoFriendsFarm(view);
				}
			});
		}

		// Add event listeners
		this.acceptGiftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View button) {
				acceptGiftButtonPressed(button);
			}
		});
		this.giftBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View button) {
				giftBackButtonPressed(button);
			}
		});
		this.ignoreGiftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View button) {
				ignoreGiftButtonPressed(button);
			}
		});
		this.useGiftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View button) {
				useGiftButtonPressed(button);
			}
		});

	}

	/**
	 * Re-runs the button logic, for example after inventory or group membership changes alter what
	 * canUseGift or canSendGift would return.
	 */
	public void refresh() {
		this.updateButtonsState();
	}

	/**
	 * Alpha runs from 0 (clear) to 255 (opaque). ImageViews get the alpha on their image; any
	 * other view has its background mutated first so the change stays local, and a view with no
	 * background is left unchanged.
	 */
	protected void changeAlphaForView(View view, int alpha) {
		Drawable background;
		if (view instanceof ImageView) {
			((ImageView) view).setAlpha(alpha);
		} else {
			background = view.getBackground();
			if (background != null) {
				background.mutate();
				background.setAlpha(alpha);
			}
		}
	}

	/**
	 * The item from ItemBase.loadById is dereferenced without a null check, so itemId must name a
	 * loaded item.
	 */
	public void setWithReceivedGiftItem(ReceivedGiftItem receivedGiftItem) {
		Resources resources = this.getContext().getResources();

		this.giftId = receivedGiftItem.giftId;
		this.hasAcceptedGift = receivedGiftItem.hasAcceptedGift;
		this.itemId = receivedGiftItem.itemId;
		this.senderName = receivedGiftItem.senderName;
		this.senderAccountId = receivedGiftItem.senderAccountId;
		this.senderProfileId = receivedGiftItem.senderProfileId;
		this.serverCreatedTime = receivedGiftItem.receivedTime;

		ItemBase item = ItemBase.loadById(itemId);

		// Set image
		String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
		this.itemImageView.setImageUrl(imageUrl);

		// Example: receivedTime 0 keeps "today"; now 1000 and receivedTime 400 give 600, which is
		// passed to friendlyStringForTimeInterval; a receive time later than now gives a negative
		// gap and also keeps "today".
		String createdTimeString = "today";
		int giftTimeAgo = 0;
		if (this.serverCreatedTime > 0) {
			giftTimeAgo = GameContext.instance().now() - this.serverCreatedTime;
			if (giftTimeAgo > 0) {
				createdTimeString = StringUtil.friendlyStringForTimeInterval(giftTimeAgo);
			}
		}

		this.nameButton.setText(this.senderName);

		// These labels are written again by updateButtonsState at the end of this method, that
		// time using R.string ids directly.
		if (this.hasAcceptedGift) {
			if (this.firstMessageLabel != null)
				this.firstMessageLabel.setText(resources.getString(ResourceHelper.getString("gift_first_msg_use")));
			if (this.secondMessageLabel != null)
				this.secondMessageLabel.setText(resources.getString(ResourceHelper.getString("gift_second_msg")));
		} else {
			if (this.firstMessageLabel != null)
				this.firstMessageLabel.setText(resources.getString(ResourceHelper.getString("gift_first_msg")));
			if (this.secondMessageLabel != null)
				this.secondMessageLabel.setText(item.name + "!");
		}

		if (this.dateLabel != null)
			this.dateLabel.setText(createdTimeString);

		this.updateButtonsState();
	}

	/**
	 * INVISIBLE rather than GONE keeps each hidden pair's space in the layout, so the row does not
	 * shift when its state flips. The use button is dimmed to 128 and also disabled, while the
	 * gift-back button is only dimmed to 127 and stays clickable, so a tap on it still reaches
	 * giftBackButtonPressed and its failure dialog.
	 */
	public void updateButtonsState() {

		Resources resources = this.getContext().getResources();

		if (this.hasAcceptedGift) {
			this.acceptGiftButton.setVisibility(View.INVISIBLE);
			this.ignoreGiftButton.setVisibility(View.INVISIBLE);

			this.giftBackButton.setVisibility(View.VISIBLE);
			this.useGiftButton.setVisibility(View.VISIBLE);

			if (!CallCenter.getGameActivity().canUseGift(this.itemId)) {
				this.changeAlphaForView(this.useGiftButton, 128);
				this.useGiftButton.setEnabled(false);
			} else {
				this.changeAlphaForView(this.useGiftButton, 255);
				this.useGiftButton.setEnabled(true);
			}

			this.canSendGift = false;
			// groupMembers holds StormHashMap entries. canSendGift becomes true only when an
			// entry's accountId equals the sender's and that entry's canSendGift flag is set; a
			// null list or no match leaves it false.
			if (GameContext.instance().groupMembers == null) {

			} else {
				for (Object member : GameContext.instance().groupMembers) {
					if (this.senderAccountId == ((StormHashMap) member).getInt("accountId") && ((StormHashMap) member).getBoolean("canSendGift")) {
						this.canSendGift = true;
						break;
					}
				}
			}
			int alpha = this.canSendGift ? 255 : 127;

			this.changeAlphaForView(this.giftBackButton, alpha);

			if (this.firstMessageLabel != null)
				this.firstMessageLabel.setText(resources.getString(R.string.gift_first_msg_use));

			if (this.secondMessageLabel != null)
				this.secondMessageLabel.setText(resources.getString(R.string.gift_second_msg));
		} else {
			this.acceptGiftButton.setVisibility(View.VISIBLE);
			this.ignoreGiftButton.setVisibility(View.VISIBLE);

			this.giftBackButton.setVisibility(View.INVISIBLE);
			this.useGiftButton.setVisibility(View.INVISIBLE);

			// The item is loaded again here because this branch needs its name for the second
			// label.
			ItemBase item = ItemBase.loadById(itemId);

			// gift_first_msg
			if (this.firstMessageLabel != null)
				this.firstMessageLabel.setText(resources.getString(R.string.gift_first_msg));

			if (this.secondMessageLabel != null)
				this.secondMessageLabel.setText(item.name + "!");

		}
	}

	/**
	 * The host is notified first so it can close itself before the game activity opens the board
	 * for senderProfileId.
	 */
	public void gotoFriendsFarm(View button) {
		if (this.pageSource != null) {
			this.pageSource.dismissed(button);
		} else {
			Context context = this.getContext();
			if (context instanceof ProfileActivity) {
				((ProfileActivity) context).dismissed(button);
			}
		}
		CallCenter.getGameActivity().gotoFriendsBoard(this.senderProfileId);
	}

	/**
	 * On success it parks GiftActivity parameters in CallCenter for a later gift-back, then marks
	 * the row accepted straight away without waiting for any result from the accept call, so
	 * updateButtonsState switches to the gift-back and use buttons at once.
	 */
	public void acceptGiftButtonPressed(View button) {
		if (this.hasAcceptedGift) {
			MessageDialogView dialog = MessageDialogView.getView(this.getContext(), "header_failure.png", "You have already accepted the gift.", "", "", "");
			dialog.show();
		} else {
			Context context = this.getContext();
			if (context instanceof ProfileActivity) {
				((ProfileActivity) context).acceptGift(this.giftId);
			} else {
				ProfileActivity.staticAcceptGift(this.giftId, null);
			}

			CallCenter.set("GiftActivity", "recipientAccountId", this.senderAccountId);

			CallCenter.set("GiftActivity", "onClosePageName", "ProfileActivity");
			CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
			CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);

			this.hasAcceptedGift = true;
		}
		this.updateButtonsState();
	}

	/**
	 * hasAcceptedGift and the buttons are left unchanged here; the ignore call receives only the
	 * gift id.
	 */
	public void ignoreGiftButtonPressed(View button) {
		if (this.hasAcceptedGift) {
			MessageDialogView dialog = MessageDialogView.getView(this.getContext(), "header_failure.png", "You have already accepted the gift.", "", "", "");
			dialog.show();
		} else {
			Context context = this.getContext();
			if (context instanceof ProfileActivity) {
				((ProfileActivity) context).ignoreGift(this.giftId);
			} else {
				ProfileActivity.staticIgnoreGift(this.giftId, null);
			}
		}
	}

	/**
	 * With exactly one giftable item the user skips item choice and goes straight to
	 * GiftRecipientActivity with that item and the sender preset; otherwise GiftActivity opens so
	 * the user can pick an item for the sender.
	 */
	public void giftBackButtonPressed(View button) {
		Resources resources = this.getContext().getResources();
		if (this.canSendGift) {
			String pageNameToPush = "ProfileActivity";

			HashMap<String, GiftItem> giftItems = GameContext.instance().giftItems;

			if (giftItems != null && giftItems.size() == 1) {

				// The loop ends with the map's only key, or with "0" if that key is null. Example:
				// giftItems keyed "42" gives Integer 42, which is looked up in GameContext items;
				// a missing item does nothing, and a non-numeric key makes new Integer throw
				// NumberFormatException.
				String itemIdString = "0";

				for (String itemId : giftItems.keySet()) {

					if (itemId != null) {
						itemIdString = itemId;
					}

				}

				Integer itemId = new Integer(itemIdString);
				Item selectedItem = GameContext.instance().items.get(itemId);

				if (selectedItem != null) {

					CallCenter.set("GiftRecipientActivity", "itemId", selectedItem.id);
					CallCenter.set("GiftRecipientActivity", "accountId", this.senderAccountId);

					CallCenter.set("GiftRecipientActivity", "onClosePageName", "MessageCenterActivity");
					CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", R.anim.slide_left);
					CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_right);

					CallCenter.set("GiftRecipientActivity", "onBackPageName", "MessageCenterActivity");
					CallCenter.set("GiftRecipientActivity", "onBackEnterAnimation", R.anim.slide_left);
					CallCenter.set("GiftRecipientActivity", "onBackExitAnimation", R.anim.slide_right);

					RootAppBase.jumpToPage("GiftRecipientActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);

				}

			} else {
				// Without a pageSource, closing or going back from GiftActivity returns to
				// ProfileActivity.
				if (this.pageSource != null) {
					pageNameToPush = this.pageSource.pageNameToReturn(this, ActionType.GiftBack);
				}

				CallCenter.set("GiftActivity", "recipientAccountId", this.senderAccountId);

				CallCenter.set("GiftActivity", "onClosePageName", pageNameToPush);
				CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
				CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);

				CallCenter.set("GiftActivity", "onBackPageName", pageNameToPush);
				CallCenter.set("GiftActivity", "onBackEnterAnimation", R.anim.slide_right);
				CallCenter.set("GiftActivity", "onBackExitAnimation", R.anim.slide_in_to_right);

				RootAppBase.jumpToPage("GiftActivity", R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
			}
		} else {
			// Sender name is substituted into the gift_already_sent text, which is formatted with
			// Locale.ENGLISH.
			StormHashMap keyValPairs = new StormHashMap();
			keyValPairs.put("headerImage", "header_failure.png");
			keyValPairs.put("description", String.format(Locale.ENGLISH, resources.getString(ResourceHelper.getString("gift_already_sent")), this.senderName));
			MessageDialogView view = MessageDialogView.getView(this.getContext(), keyValPairs);
			ViewUtil.showOverlay(view);
		}
	}

	/**
	 * Stored items are keyed by the item id as a string, so itemId 7 is looked up as "7". A
	 * missing entry or a count below 1 shows a dialog naming the item and returns before useGift
	 * is called.
	 */
	public void useGiftButtonPressed(View button) {
		Resources resources = this.getContext().getResources();
		UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(this.itemId));
		if (userItem == null || userItem.count < 1) {
			ItemBase item = ItemBase.loadById(itemId);
			StormHashMap keyValPairs = new StormHashMap();
			keyValPairs.put("headerImage", "header_failure.png");
			keyValPairs.put("description", String.format(Locale.ENGLISH, resources.getString(R.string.none_in_inventory), item.name));
			MessageDialogView view = MessageDialogView.getView(this.getContext(), keyValPairs);
			ViewUtil.showOverlay(view);
			return;
		}
		// Slide out to game view
		String returnPageName = "GameActivity";
		// pageSource takes priority. Otherwise, when the RESTAURANT_STORY, BAKERY_STORY or
		// FASHION_STORY flags are set, the default gift page is told to hide its back button and
		// the return page stays GameActivity; when TREASURE_STORY or NIGHTCLUB_STORY is set, the
		// return page becomes ProfileActivity.
		if (this.pageSource != null) {
			returnPageName = this.pageSource.pageNameToReturn(this, ActionType.Use);
		} else if (RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY() || RootAppBase.FASHION_STORY()) {
			CallCenter.set(CallCenter.getGameActivity().defaultGiftPageName(), "hideBackButton", true);
		} else if (RootAppBase.TREASURE_STORY() || RootAppBase.NIGHTCLUB_STORY()) {
			returnPageName = "ProfileActivity";
		}

		// The buttons are refreshed after useGift so the use button's enabled state and dimming
		// follow canUseGift once the item has been used.
		CallCenter.getGameActivity().useGift(this.itemId, returnPageName);

		this.updateButtonsState();
	}

}
