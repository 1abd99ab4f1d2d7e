/*
 * A header above the gift recipient list that shows an item's image, a two-line prompt and a
 * select-all toggle. It must be created with a GiftRecipientActivity as its context, because
 * toggling and resyncing cast the context to that type to select, deselect or read the selection.
 * isSelectAllChecked tracks whether everything is selected; the button's selected state always
 * follows it, but its text changes only when BAKERY_STORY or RESTAURANT_STORY is set.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class RecipientsHeaderView extends RelativeLayout {

	protected S8ImageView itemImageView;

	protected TextView labelHeaderLine1;
	protected TextView labelHeaderLine2;
	/**
	 * Kept so the header can cast it to GiftRecipientActivity when the toggle is pressed or the
	 * header text is set.
	 */
	private Context context;
	private boolean isSelectAllChecked;
	protected Button selectAllButton;

	public RecipientsHeaderView(Context context) {
		super(context);
		this.context = context;
		S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.recipients_header_view, this, true);

		this.itemImageView = (S8ImageView) this.findViewById(R.id.item_image_view);
		this.labelHeaderLine1 = (TextView) this.findViewById(ResourceHelper.getId("label_header_line_1"));
		this.labelHeaderLine2 = (TextView) this.findViewById(ResourceHelper.getId("label_header_line_2"));

		this.selectAllButton = (Button) this.findViewById(ResourceHelper.getId("select_all_button"));

		this.selectAllButton.setOnClickListener(v -> this.selectAllButtonClicked());

		this.setClickable(true);

	}

	/**
	 * Only the text is swapped here; the button's selected state is set by the callers.
	 */
	private void updateSelectAllButtonState() {
		if (RootAppBase.BAKERY_STORY() || RootAppBase.RESTAURANT_STORY()) {
			if (this.isSelectAllChecked) {
				this.selectAllButton.setText(CallCenter.getGameActivity().getResources().getString(R.string.base_deselect_all));
			} else {
				this.selectAllButton.setText(CallCenter.getGameActivity().getResources().getString(R.string.base_select_all));
			}
		}
	}

	/**
	 * The flag is read before it is flipped, so a first tap, with the flag false, calls selectAll,
	 * marks the button selected and leaves the flag true.
	 */
	public void selectAllButtonClicked() {
		GiftRecipientActivity activity = (GiftRecipientActivity) this.context;

		if (this.isSelectAllChecked) {
			activity.deselectAll();
			this.selectAllButton.setSelected(false);
		} else {
			activity.selectAll();
			this.selectAllButton.setSelected(true);
		}

		this.isSelectAllChecked = !this.isSelectAllChecked;

		this.updateSelectAllButtonState();
	}

	/**
	 * isHelp picks the asking wording over the sending one; for example, itemName "Cake" without
	 * help gives "Send Cake" and "to your friends!". Under the two flags the toggle is then
	 * resynced with the activity's current selection.
	 */
	public void setHeaderWithItemName(String itemName, boolean isHelp) {
		if (isHelp) {
			this.labelHeaderLine1.setText("You need " + itemName + ".");
			this.labelHeaderLine2.setText("Ask your friends!");
		} else {
			this.labelHeaderLine1.setText("Send " + itemName);
			this.labelHeaderLine2.setText("to your friends!");
		}
		if (RootAppBase.BAKERY_STORY() || RootAppBase.RESTAURANT_STORY()) {
			this.isSelectAllChecked = ((GiftRecipientActivity) this.context).isAllRecipientsSelected();
			this.updateSelectAllButtonState();
		}
	}

	/**
	 * An unknown item id returns early, leaving the previous text and image in place.
	 */
	public void setWithItemId(int itemId, boolean isHelp) {
		ItemBase item = ItemBase.loadById(itemId);
		if (item == null) {
			return;
		}
		this.setHeaderWithItemName(item.name, isHelp);

		// Get image
		String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
		this.itemImageView.setImageUrl(imageUrl);
	}

	public void setWithItemId(int itemId) {
		this.setWithItemId(itemId, false);
	}

	/**
	 * Clears the toggle without calling the activity, so a single manual deselect can mark the
	 * header as not all-selected without deselecting the other recipients.
	 */
	public void updateSelectAllButtonStateManuallyDeselect() {
		this.isSelectAllChecked = false;
		this.selectAllButton.setSelected(false);
		if (RootAppBase.BAKERY_STORY() || RootAppBase.RESTAURANT_STORY()) {
			this.selectAllButton.setText(CallCenter.getGameActivity().getResources().getString(R.string.base_select_all));
		}
	}

}
