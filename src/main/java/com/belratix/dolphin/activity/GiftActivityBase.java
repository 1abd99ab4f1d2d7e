/*
 * Gift picker market screen. refreshForCategory copies the shared giftItems map from GameContext,
 * and populateCurrentItemList turns it into a list sorted by displayOrder and filtered by
 * category. setupCategories fills up to four subcategory buttons from the gift category ids.
 * Picking an item stores the recipient, item and close settings through CallCenter and flips to
 * GiftRecipientActivity.
 */
package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.GiftItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GiftActivityBase extends MarketActivity {

    public HashMap<String, GiftItem> giftItems;
    public int recipientAccountId;
    public int selectedItemId;
    /**
     * Emptied on every refreshForCategory, so a selection never carries over to another category.
     */
    protected HashSet<Object> selectedRecipients = new HashSet<Object>(1);
    

    public void fetchGiftItems(){
        giftItems = GameContext.instance().giftItems;
    }
    
    public Class<? extends View> getItemViewClass(Object item) {
        return GiftItemView.class;
    }

    public int getLayout() {
    	return R.layout.gift_activity;
    }

    /**
     * An empty or null onClosePageName means there is no page to return to, so the screen
     * force-closes. Profile and Social pages are first told which section to open on.
     */
    public void goBack(View sender){
        if (onClosePageName != null && onClosePageName.length() > 0) {
            if (onClosePageName.equals("ProfileActivity")) {
                CallCenter.set(onClosePageName, "currentSection", "newsfeed");
            } else if (onClosePageName.equals("SocialActivity")) {
                CallCenter.set(onClosePageName, "currentSection", "neighborList");
            }
            transitToActivity(CallCenter.getActivityIntent(this, onClosePageName), onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
        } else {
            forceClose();
        }
    }

    /**
     * The CallCenter keys have the same names as GiftRecipientActivity's public fields. They carry
     * the original recipient account, the chosen item and how to close, so the next screen can
     * preselect the recipient and return to the right page.
     */
    public void itemSelected(int itemId, boolean fromShop) {
        selectedItemId = itemId;

        CallCenter.set("GiftRecipientActivity", "accountId", recipientAccountId);
        CallCenter.set("GiftRecipientActivity", "itemId", selectedItemId);
        CallCenter.set("GiftRecipientActivity", "onClosePageName", onClosePageName);
        CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
        CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", onCloseExitAnimation);

        transitToActivity(CallCenter.getActivityIntent(this, "GiftRecipientActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    @SuppressWarnings("unchecked")
	public void populateCurrentItemList(int category, int categoryId) {

        if (giftItems == null){
            return;
        }
        Map.Entry<String, GiftItem> tmpItemsEntrySet[] = null;

        // The map has no order, so its entries are copied into an array to be sorted.
        Set<Map.Entry<String, GiftItem>> tmpItemEntry = giftItems.entrySet();
        tmpItemsEntrySet = new Map.Entry[tmpItemEntry.size()];
        tmpItemEntry.toArray(tmpItemsEntrySet);

        // Sort them by displayOrder position
        Arrays.sort(tmpItemsEntrySet, new Comparator<Map.Entry<String, GiftItem>>() {
            @Override
            public int compare(Map.Entry<String, GiftItem> o1, Map.Entry<String, GiftItem> o2) {
                // Sorts ascending, and equal displayOrder values keep no fixed order. For example,
                // items with orders 5, 1 and 3 are listed 1, 3, 5.
                if (o1.getValue().displayOrder == o2.getValue().displayOrder) {
                    return 0;
                } else if (o1.getValue().displayOrder < o2.getValue().displayOrder) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        for (int i = 0; i < tmpItemsEntrySet.length; i++) {
            Map.Entry<String, GiftItem> e = tmpItemsEntrySet[i];
            // giftItems keys are numeric strings that are parsed to look up the Item. A key that
            // is not a number makes Integer.valueOf throw NumberFormatException.
            Item item = GameContext.instance().items.get(Integer.valueOf(e.getKey()));
            if (item == null)
            {
                continue;
            }
            // A categoryId of 0 means no category filter. Items missing from GameContext.items and
            // virtual items are always skipped.
            if (categoryId != 0 && item.category != categoryId)
            {
                continue;
            }
            if (item.isVirtual()) {
                continue;
            }

            currentItemList.add(item);
        }

    }

	/**
	 * Reloads giftItems before the helper builds the list, so the list shows the current
	 * GameContext map.
	 */
	public void refreshForCategory(int category, int categoryId){
        fetchGiftItems();
        refreshForCategoryHelper(category, categoryId);

        if (selectedRecipients == null) {
            selectedRecipients = new HashSet<Object>(1);
        }
        selectedRecipients.clear();
    }

	public void setTitleImage(S8ImageView image, CategorySlot slot) {
        if(image == null){
            return;
        }
        image.setImageResource(R.drawable.header_pickagift);

    }

	/**
	 * Slot i takes the (i-1)th entry of giftCategories. Slots with no entry, or with id 0, are
	 * disabled and hidden. For example, categories [3, 7] put category3_button.png on button 1 and
	 * category7_button.png on button 2, and buttons 3 and 4 are hidden. Each id goes through
	 * String.valueOf, so both Integer and numeric-string entries parse.
	 */
	public void setupCategories(int category) {

        ArrayList<Object> categoryIds =  GameContext.instance().giftCategories;
        for (int i = 1; i <= 4; i++) {
            int catId = 0;
            if (categoryIds != null && (i-1) < categoryIds.size()) {
                catId = Integer.valueOf(String.valueOf(categoryIds.get(i - 1)));
            }
            S8ImageButton button = null;
            if (i == 1) {
                button = this.subcategory1Button;
            } else if (i == 2) {
                button = this.subcategory2Button;
            } else if (i == 3) {
                button = this.subcategory3Button;
            } else if (i == 4) {
                button = this.subcategory4Button;
            }
            // A missing button stops the loop, so the later slots stay as they are.
            if (button == null) {
                break;
            }

            if (catId != 0) {

                    String catStr = "category" + catId + "_button.png";

                    // The tag holds the category id for the button.
                    button.setTag(new Integer(catId));
                    button.setEnabled(true);

                    ImageUtilExtensions.setImageButtonToFileName(button, catStr);

            } else {

                button.setEnabled(false);
                button.setVisibility(View.INVISIBLE);
            }

        }

    }

	
}
