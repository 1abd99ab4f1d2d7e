/*
 * Handles picking an item in the market and redrawing the market grid. itemSelected checks
 * neighbor count, cash and favor points in turn and shows the dialog for the first shortfall;
 * otherwise it hands the id to the game screen, switches it to market or plant mode, informs the
 * tutorial and closes the market. refresh hides tutorial overlays, updates the cash labels and
 * ends in refreshForCategory. refreshForCategoryHelper records the new category and subcategory,
 * rebuilds currentItemList, sets up the subcategory buttons, and then either shows the
 * factory-limit overlay or passes the list to the scroll view with a slide animation.
 */
package com.belratix.app.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Locale;

public class MarketActivity extends MarketActivityBase
{ 
    /**
     * Only the first failing check shows a dialog: a user short of both neighbors and cash sees
     * just the neighbors dialog. Only when all three pass is the item handed to the game screen
     * and the market closed.
     */
    @Override public void itemSelected(int id, boolean keepMarketOpen) {
        ItemBase item = ItemBase.loadById(id);
        UserInfo userInfo = GameContext.instance().userInfo;
        
        // Check min neighbor size
        if ( item.minGroupSize > userInfo.groupSize ) {
            DialogManager.instance().showDialog(this,"dialogInsufficientNeighbors");
        }
        // Check cost
        else if ( item.cost > userInfo.cash ) {
            DialogManager.instance().showInsufficientCashDialog(this, id);
        }
        else if(item.favorCost > userInfo.favorAmount) {
            DialogManager.instance().showDialog(this,"dialogInsufficientFP");
        }
        else {
            CallCenter.getGameActivity().setCurrentItemId(id);
            
            // helper text shown while placing the item
            String showString = "Tap on empty land to place";
            
            // Contract items swap the default hint for the contract string resource.
            if(item.category == Item.ITEM_CATEGORY_CONTRACT) {
                showString = getResources().getString(R.string.contract_tap_idle_factory);
            }
            
            // Opened from the action menu, the game goes to market mode and shows the hint unless
            // a tutorial is running; otherwise it goes to plant mode with no hint.
            if ( fromActionMenu ) {
                CallCenter.getGameActivity().setMarketMode();
                if(!TutorialParser.instance().isUserInTutorial()) {
                    CallCenter.getGameActivity().showInfoMessage(showString, 0, 3);
                }
            } else {
                CallCenter.getGameActivity().setPlantMode();
            }                 
    
            // The tutorial parser is told which id was picked.
            if(TutorialParser.instance().isUserInTutorial()) {
                TutorialParser.instance().marketSelectedItem(id);
            }

            // Let the game screen know the market is closing before it is closed.
            CallCenter.getGameActivity().marketViewDidClose();
            
            // Resetting fromActionMenu to true makes market mode the default for the next
            // selection unless something sets it to false first.
            forceClose();
            fromActionMenu = true;
        }
    }
    
    /**
     * Does nothing until viewIsReady. Each call hides every tutorial overlay, updates the cash and
     * favor labels where both the label and userInfo exist, and ends with refreshForCategory for
     * the current category and subcategory.
     */
    @Override
    public void refresh() {  
        if (!viewIsReady) {
            return;
        }
        
        if (tutorialSlot1Unlocked != null) {
            tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);
        }
        if (tutorialSlot3Unlocked != null) {            
            tutorialSlot3Unlocked.setVisibility(View.INVISIBLE);
        }
        
        if (tutorialSlotContractUnlocked != null) {
            tutorialSlotContractUnlocked.setVisibility(View.INVISIBLE);
        }        
        
        if(tutorialOverlay != null)
            tutorialOverlay.setVisibility(View.INVISIBLE);
        
        if(tutorialTopLevelView != null)
            tutorialTopLevelView.setVisibility(View.INVISIBLE);
        
        UserInfo userInfo = GameContext.instance().userInfo;
        
        if(cashLabel != null && userInfo != null) {
            cashLabel.setText(StringUtil.stringWithAmount(userInfo.cash));
        }
       
        if(favorCashLabel != null && userInfo != null) {
            favorCashLabel.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
        }
        
        // The arrow and tutorial view are hidden and scrolling re-enabled only when neither
        // single-item mode nor the tutorial is active; otherwise they keep their current state.
        if(!TutorialParser.instance().isMarketInSingleItemMode() && !TutorialParser.instance().isUserInTutorial()) {
            if(tutorialArrow != null) {
                tutorialArrow.setVisibility(View.INVISIBLE);
            }
            if(tutorialView != null) {
                tutorialView.setVisibility(View.INVISIBLE);
            }
            
            if(scrollView != null) {
                scrollView.setEnabled(true);
            }
        }
           
        refreshForCategory(currentCategory, currentSubcategory);
    }

    /**
     * Returns false and hides the overlay while the board is below its factory maximum. At the
     * maximum it returns true, showing the overlay if it exists; a nextFactoryIncreaseLevel of
     * 999999 selects the no-more-slots string, any other value the unlocks-at-level string, and
     * both are formatted with that level.
     */
    protected boolean factoryLimitExceeded() {
        if(!BoardManager.instance().hasMaxFactories()) {
            if(limitExceededOverlay != null) {
                limitExceededOverlay.setVisibility(View.INVISIBLE);
            }
            return false;
        }
        
        if(limitExceededOverlay != null) {
            int nextFactoryLevel = GameContext.instance().userInfo.nextFactoryIncreaseLevel();
            String textString;
            if(nextFactoryLevel == 999999) {
               textString = getResources().getString(R.string.factory_limit_no_more_slots);
            } else {                                 
                textString = getResources().getString(R.string.factory_limit_unlocks_at_level);
            }
            
            limitExceededLabel.setText(String.format(Locale.ENGLISH, textString, nextFactoryLevel));
            limitExceededOverlay.setVisibility(View.VISIBLE);
        }
        
        return true;
    }

    /**
     * The animation is chosen before currentSubcategory is overwritten: going from 1 to 3 slides
     * up, from 3 to 1 slides down, and an unchanged value gives 0.
     */
    @Override
    public void refreshForCategoryHelper(int category, int subcategory) {
        int animation = 0;
        if (subcategory > currentSubcategory) {
            animation = R.anim.slide_up;
        } else if (subcategory < currentSubcategory) {
            animation = R.anim.slide_down_in;
        }
        
        currentCategory = category;
        currentSubcategory = subcategory; 
        
        final CategorySlot categorySlot = CategorySlot.loadById(currentCategory);
    
        setTitleImage(titleImageView, categorySlot);

        // we plop the items
        currentItemList.clear();
        // The list is cleared just before this call because populateCurrentItemList appends.
        populateCurrentItemList(category, subcategory);
        
        setupCategories(category);
    
        // The overlay is hidden first so only the factory check can show it again; when the limit
        // is exceeded the return skips setAdapter and the grid is not updated.
        if (limitExceededOverlay != null) {
            limitExceededOverlay.setVisibility(View.INVISIBLE);
        }
        
        if((category == Item.ITEM_CATEGORY_FACTORY)) {
            if(factoryLimitExceeded())
                return;
        }
        
        if (scrollView != null) {
            scrollView.setAdapter(this, currentPage, animation);
        }
    }

    /**
     * Only sets the fields; the next refresh uses them.
     */
    public void setToCropCategory() {
        currentCategory = 3;
        currentSubcategory = 0;
    }

    @Override
    public float getContentPaddingLeft() {
        return 2;
    }    

    public float getContentPaddingTop() {
        return 1;
    }
}
