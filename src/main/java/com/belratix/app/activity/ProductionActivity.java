/*
 * Shows the contracts a selected factory can produce, narrowed by subcategory buttons and a search
 * dialog. populateCurrentItemList takes the base list and keeps only items whose requirementItemId
 * is 0 or the factory's subcategory and whose name contains the search text. The search dialog's
 * callback stores the text, marks the search button selected and calls refresh, which pins the
 * category to contracts, keeps the current page and locks scrolling during the tutorial.
 * setupCategories builds the four buttons from contractCategories with factory-specific image
 * names and falls back to all when the selected button's image is missing. getItemViewClass picks
 * a locked, mastery or default view per item.
 */
package com.belratix.app.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.ProductionActivityBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.FactoryMasteryItemView;
import com.belratix.dolphin.view.MarketLockedItemView;
import com.belratix.dolphin.view.ProductionSearchDialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class ProductionActivity extends ProductionActivityBase
{   
    /**
     * Null until the first search click; null or empty means no name filter.
     */
    private String searchText;
    private ImageButton searchButton;
    private ProductionSearchDialogView searchDialogView;
    
    /**
     * The button shows as selected while the text is non-empty; text must not be null. refresh
     * then reapplies the filter.
     */
    private void updateSearchText(String text) {
        searchButton.setSelected(!text.isEmpty());
        
        searchText = text;
        
        refresh();
    }
    
    /**
     * Clears the game controller's selected cell before the base dismissal. onBackPressed calls
     * the one-argument base version directly, so it does not pass through here.
     */
    public void dismissed() {
        GameController.instance().setSelectedCell(null);
        
        super.dismissed(null);
    }
    
    /**
     * At level 5 an item with minLevel 8 that is not unlocked gets the locked view. Once the level
     * is reached or the item is unlocked, the mastery view is used when the user level meets
     * minimumLevelForItemMastery and the item has mastery, else the default class.
     */
    @Override
    public Class<? extends View> getItemViewClass(Object object) {
        Item item = (Item)object;
        
        UserInfo userInfo = GameContext.instance().userInfo;
        if ((item.minLevel > userInfo.getLevel()) && !item.isUnlocked()) {           
            return MarketLockedItemView.class; 
        }
        else {
            if ((userInfo.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery) && item.hasItemMastery()) {
                return FactoryMasteryItemView.class;
            }
            
            return getDefaultItemViewClass();
        }
    }
    
    @Override
    public void setTitleImage(S8ImageView titleImageView, CategorySlot categorySlot) {        
        // No title image on this screen.
    }
    
    /**
     * Does nothing below level 3, during the tutorial, or when cashStoreCategory is 0; otherwise a
     * new dialog is refreshed and then shown.
     */
    @Override
    public void goToCashStore(View button) {
        if (GameContext.instance().userInfo.getLevel() < 3 || TutorialParser.instance().isUserInTutorial()) {
            return;
        }
            
        if (GameContext.instance().appConstants.cashStoreCategory == 0) {
            return;
        }
                
        CashStoreView dialog  = new CashStoreView(this);
        dialog.refresh();
        dialog.show();
    }
    
    @Override
    public float getHorizontalSpacing() {
        return 4;
    }
    
    @Override
    public float getItemWidth() {
        return 133;
    }
    
    @Override
    public float getContentPaddingLeft() {
        return 3;
    }    
    
    @Override
    public float getContentPaddingRight() {
        return 0;
    }
    
    public float getContentPaddingTop() {
        return 2;
    }
    
    @Override
    public void onBackPressed() {
        // When ViewUtil.handleBackPressed reports the press as handled, the screen stays open.
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        
        dismissed(null);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Created once here and reused by every search click.
        searchDialogView = new ProductionSearchDialogView(this);
        
        searchButton = (ImageButton)findViewById(R.id.search_button);
        searchButton.setOnClickListener(this::searchButtonClicked);
    }
    
    /**
     * The page is read before the base refresh and scrolled back to afterwards without animation,
     * so a refresh on page 2 stays on page 2; a negative subcategory resets both the subcategory
     * and the page to 0.
     */
    @Override    
    public void refresh() {
        currentCategory = Item.ITEM_CATEGORY_CONTRACT;
        int currentPage = pageControl.getCurrentPage();
            
        if (currentSubcategory < 0) {
            currentSubcategory = 0;
            currentPage = 0;
        }

        super.refresh();
        
        // The overlay is looked up on every refresh and shown only when the tutorial asks for it
        // on the contract category.
        tutorialView = (View)findViewById(R.id.tutorial_cookbook_overlay);
        if(tutorialView != null) {
            if(TutorialParser.instance().shouldShowMarketOverlayForCategoryId(currentCategory)) {
                tutorialView.setVisibility(View.VISIBLE);
            } else {
                tutorialView.setVisibility(View.INVISIBLE);
            }
        }
        
        scrollView.scrollToPage(currentPage, false);
        
        // Scrolling and both arrows stay disabled for the whole tutorial.
        scrollView.setEnabled(!TutorialParser.instance().isUserInTutorial());

        leftScrollArrow.setEnabled(!TutorialParser.instance().isUserInTutorial());
        rightScrollArrow.setEnabled(!TutorialParser.instance().isUserInTutorial());
    }
    
    @Override
    public void populateCurrentItemList(int category, int subcategory) {
        // Filters the base list in place. Without factoryCell the list stays unfiltered and the
        // highlight below is skipped.
        super.populateCurrentItemList(category, subcategory);        

    
        // subcategory filtering
        if (factoryCell == null) {
            return;
        }

        final boolean hasSearch = (searchText != null) && !searchText.isEmpty();
        final Item factoryItem = factoryCell.getItem();

        // Iterator.remove is needed because removing through the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Object> iterator = currentItemList.iterator();
        while (iterator.hasNext()) {
            final Item item = (Item)iterator.next();
            // requirementItemId 0 fits any factory; any other value must equal the factory's
            // subcategory, so with factory subcategory 4 the values 0 and 4 stay and 7 is removed.
            // The name test lowercases both sides and uses the search text untrimmed.
            final int subcategoryId = item.requirementItemId;
            
            if((subcategoryId != 0) && (subcategoryId != factoryItem.subcategory)) {
                iterator.remove();
            } else if (hasSearch && !item.name.toLowerCase().contains(searchText.toLowerCase())) {
                iterator.remove();
            }
        }
        
        // Nulls are not skipped here, so all five buttons must exist and carry integer tags.
        final ImageButton[] buttons = {subcategoryAllButton, subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button};

        if(RootAppBase.BAKERY_STORY())
        {
            for (int i = 0; i < 5; i++) {
                if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
                    buttons[i].setBackgroundColor(Color.argb(0xff, 0xff, 0xba, 0xb0));
                    buttons[i].setAlpha(0xff); // Make sure the alpha value is 0xff, because it is set to a lower value when disabled.
                } else {
                    buttons[i].setBackgroundColor(Color.TRANSPARENT);
                    buttons[i].setAlpha(128);
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
                    buttons[i].setBackgroundColor(Color.WHITE);
                    buttons[i].setAlpha(0xff);
                } else {
                    buttons[i].setBackgroundColor(Color.TRANSPARENT);
                    buttons[i].setAlpha(128);
                }
            }                
        }
    }
    
    /**
     * Needs factoryCell set, since its item is read for each button. Buttons 1 to 4 take the first
     * four contractCategories entries, with 0 for missing ones, which disables the button and
     * clears its image.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setupCategories(int category) {       
        ArrayList<Object> subcategories = GameContext.instance().contractCategories;
        
        for (int i = 1; i <= 4; i++) { // 4 subcategory buttons
            Integer subcategoryInteger = 0;
            if (i - 1 < subcategories.size()) {
                subcategoryInteger = Integer.parseInt(subcategories.get(i - 1).toString());
            }
            
            String fileName = null;
            
            Item factory = factoryCell.getItem();
            if (factory.isFactory()) {
                // For a factory the image id is its subcategory times 10 plus the entry: factory
                // subcategory 2 with entry 3 gives slot 23 and a file named
                // category<category>-23_button.png. Other items use the entry itself.
                int subcategorySlot =  factory.subcategory * 10 + subcategoryInteger; // we need to override the subcategory of the buttons to use the factory subcategory and 3 other ids
                fileName = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, subcategorySlot);            
            }
            else {          
                fileName = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, subcategoryInteger);
            }           
            
            S8ImageButton button = null;
            
            if (i == 1) {
                button = subcategory1Button;
            }
            else if (i == 2) {
                button = subcategory2Button;
            }
            else if (i == 3) {
                button = subcategory3Button;
            }
            else if (i == 4) {
                button = subcategory4Button;
            }       
            
            if (subcategoryInteger != 0) {
                button.setTag(new Integer(subcategoryInteger));
                button.setEnabled(true);
                ImageUtilExtensions.setImageButtonToFileName(button, fileName);
                
                if (button.getDrawable() != null) {
                    button.getDrawable().mutate();
                } else {
                    // With no image loaded the button is disabled, and if it held the selected
                    // subcategory the selection falls back to 0 and populateCurrentItemList runs
                    // again with subcategory 0 on the current list.
                    button.setEnabled(false);
                    
                    if (subcategoryInteger == currentSubcategory){
                        currentSubcategory = 0;
                        populateCurrentItemList(currentCategory, 0);
                    }
                }
            }
            else {
                button.setEnabled(false);
                button.setImageDrawable(null);
            }
        }
        
        final ImageButton[] buttons = {subcategoryAllButton, subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button};
        
        if(RootAppBase.BAKERY_STORY())
        {
            for (int i = 0; i < 5; i++) {
                if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
                    buttons[i].setBackgroundColor(Color.argb(0xff, 0xff, 0xba, 0xb0));
                    buttons[i].setAlpha(0xff); // Make sure the alpha value is 0xff, because it is set to a lower value when disabled.
                } else {
                    buttons[i].setBackgroundColor(Color.TRANSPARENT);
                    buttons[i].setAlpha(128);
                }
                
                // disable the subcategory buttons if we are in the tutorial
                if(TutorialParser.instance().isUserInTutorial() && buttons[i].getTag() != null && buttons[i].getTag() instanceof Integer) {
                    // During the tutorial only buttons whose Integer tag the tutorial allows stay
                    // clickable; outside it, and in the other branch below, clickability is left
                    // unchanged.
                    if(TutorialParser.instance().categoryAllowed( (Integer) buttons[i].getTag())) {
                        buttons[i].setClickable(true);
                    } else {
                        buttons[i].setClickable(false);
                    }
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (Integer.parseInt(buttons[i].getTag().toString()) == currentSubcategory) {
                    buttons[i].setBackgroundColor(Color.WHITE);
                    buttons[i].setAlpha(0xff);
                } else {
                    buttons[i].setBackgroundColor(Color.TRANSPARENT);
                    buttons[i].setAlpha(128);
                }
            }
        }
    } 
    
    @Override
    public void searchButtonClicked(View view) {
        // The base handler runs first; a null searchText becomes empty so the dialog always gets
        // text, and the dialog's callback passes its result to updateSearchText.
        super.searchButtonClicked(view);
        
        if (searchText == null) {
            searchText = "";
        }
        
        searchDialogView.showWithText(this, searchText, CallCenter.getGameActivity().getResources().getString(R.string.base_hint_recipes), s -> updateSearchText(s));
    }
}
