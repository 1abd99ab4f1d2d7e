/*
 * Lists contract-category gift items in a grid that the user narrows with a search box and one of
 * four subcategory buttons. Tapping the search button hides the keyboard and calls refresh, which
 * pins the category to contracts and clamps a negative subcategory to 0 before handing over to the
 * base class. populateCurrentItemList takes a search-filtered copy of the inherited giftItems map,
 * sorts it by displayOrder and appends the items of the chosen subcategory to currentItemList.
 * setupCategories loads the buttons from the game's gift category list and highlights the one
 * whose tag equals currentSubcategory.
 */
package com.belratix.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.activity.GiftActivityBase;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FoodGiftItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GiftActivity extends GiftActivityBase
{
    /**
     * Looked up in onCreate; until then getSearchText treats the box as empty, but clearFocus uses
     * it directly and so must run after onCreate.
     */
    private EditText searchEditText;
    
    /**
     * Hides the soft keyboard for whichever view holds focus and clears that focus, then clears
     * the search box too, since it need not be the focused view.
     */
    private void clearFocus() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null; hiding the keyboard is then skipped but focus is
            // still cleared.
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            
            view.clearFocus();
        }
        
        searchEditText.clearFocus();
    }
    
    /**
     * Returns a new map every time, so removals never touch the inherited giftItems; a null
     * giftItems gives an empty map. Keys must be numeric item ids because they go through
     * Integer.valueOf. With the box holding " Cake ", the text becomes "cake": an item named
     * "Chocolate Cake" stays, one named "Pie" is removed, and so is any key with no loaded Item.
     * An empty search keeps every entry.
     */
    private Map<String, GiftItem> filterGiftItems() {
        if (giftItems == null) {
            return new HashMap<String, GiftItem>();
        }
        
        Map<String, GiftItem> items = new HashMap<String, GiftItem>(giftItems);
        
        String searchText = getSearchText();
        if (searchText != null) {
            // Lowercasing here and on the item name makes the match case-insensitive.
            searchText = searchText.toLowerCase().trim();
        }
        
        if (searchText != null && !searchText.isEmpty()) {
            // Loops over a copy's keys so that removing from items does not disturb the iteration.
            Map<String, GiftItem> clonedItems = new HashMap<String, GiftItem>(items);
            Set<String> keys = clonedItems.keySet();
            for (String key : keys) {
                Item item = GameContext.instance().items.get(Integer.valueOf(key));
                if (item == null) {
                    items.remove(key);
                    continue;
                }
                
                String itemName = item.name;
                if (itemName == null || !itemName.toLowerCase().contains(searchText)) {
                    items.remove(key);
                }
            }            
        }
        
        return items;
    }
    
    /**
     * Never returns null: a missing box or missing text gives an empty string, and the result is
     * trimmed.
     */
    private String getSearchText() {
        if (searchEditText == null) {
            return "";
        }
        
        String text = "";
        if (searchEditText.getText() != null) {
            text = searchEditText.getText().toString();
        }
        
        return text.trim();
    }
    
    /**
     * Hides the keyboard first, then refresh reruns the filter with the current box text.
     */
    private void searchClicked() {
        clearFocus();
        
        refresh();
    }
    
    /**
     * Every entry uses the same view class, whatever the object.
     */
    @Override
    public Class<? extends View> getItemViewClass(Object object) {
        return FoodGiftItemView.class;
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
    
    public float getContentPaddingTop() {
        return 2;
    }
    
    /**
     * Category is forced to contracts on every refresh; a negative subcategory becomes 0, which
     * populateCurrentItemList treats as all.
     */
    @Override
    public void refresh() {
        currentCategory = Item.ITEM_CATEGORY_CONTRACT;
        if (currentSubcategory < 0) {
            currentSubcategory = 0;
        }
        
        super.refresh();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        searchEditText = (EditText)findViewById(R.id.search_edit_text);
        
        findViewById(R.id.content_view).setOnClickListener(v -> clearFocus());
        findViewById(R.id.search_button).setOnClickListener(v -> searchClicked());
    }
    
    /**
     * The category argument is unused; the filtered map's keys decide which items appear. Items
     * are appended, so currentItemList is not cleared here.
     */
    @Override
    public void populateCurrentItemList(int category, int subcategory) {
        Map<String, GiftItem> giftItemsToSearch = filterGiftItems();
        Collection<Map.Entry<String, GiftItem>> giftItemsSet = giftItemsToSearch.entrySet();
        int count = giftItemsSet.size();
        Map.Entry<String, GiftItem>[] giftItemsArray = new Map.Entry[count];
        
        giftItemsSet.toArray(giftItemsArray);      
        
        // Sorts ascending by displayOrder: orders 5, 2, 9 come out as 2, 5, 9. Entries with equal
        // order keep the unspecified order the HashMap gave them.
        Arrays.sort(giftItemsArray, new Comparator<Map.Entry<String, GiftItem>>() {
            public int compare(Map.Entry<String, GiftItem> left, Map.Entry<String, GiftItem> right) {
                int leftValue = left.getValue().displayOrder;
                int rightValue = right.getValue().displayOrder;
                
                if (leftValue == rightValue) {
                    return 0;
                }
                else if (leftValue < rightValue) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
        });
        
        for (int i = 0; i < count; i++) {
            final Map.Entry<String, GiftItem> entry = giftItemsArray[i];
            // Keys with no loaded Item are skipped.
            Item item = GameContext.instance().items.get(Integer.valueOf(entry.getKey()));
            
            if (item != null) {
                // Subcategory 0 matches every item; any other value must equal the item's
                // subcategory exactly.
                if ((subcategory == 0) || (item.subcategory == subcategory)) {
                    currentItemList.add(item);
                }
            }
        }
    }
    
    /**
     * Fills buttons 1 to 4 from the first four entries of giftCategories; missing entries count as
     * 0, which disables the button and clears its image. With category 5 and an entry of 2 the
     * image file is category5-2_button.png.
     */
    @Override
    public void setupCategories(int category) {       
        ArrayList<Object> subcategories = GameContext.instance().giftCategories;
        
        for (int i = 1; i <= 4; i++) { // 4 subcategory buttons
            Integer subcategoryInteger = 0;
            if (i - 1 < subcategories.size()) {
                // Entries are read through toString, so each must print as an integer or parseInt
                // throws.
                subcategoryInteger = Integer.parseInt(subcategories.get(i - 1).toString());
            }
     
            String fileName = String.format(Locale.ENGLISH, "category%d-%d_button.png", category, subcategoryInteger);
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
            
            if (button != null) {
                if (subcategoryInteger != 0) {
                    // The tag holds the subcategory id that the highlight loop below compares with
                    // currentSubcategory.
                    button.setTag(new Integer(subcategoryInteger));
                    button.setEnabled(true);
                    ImageUtilExtensions.setImageButtonToFileName(button, fileName);
                
                    if (button.getDrawable() != null) {
                        // mutate gives this button its own drawable state, so later changes to it
                        // do not spread to other users of the same image.
                        button.getDrawable().mutate();
                    }
                }
                else {
                    button.setEnabled(false);
                    button.setImageDrawable(null);
                }
            }
        }

        // Null buttons are skipped, but every non-null one, including the All button whose tag is
        // not set here, must already carry a tag that parses as an integer.
        final ImageButton subcategoryButtons[] = {subcategoryAllButton, subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button};
    
        // The selected button gets a tinted or white background at full alpha 255; every other
        // button gets a transparent background at alpha 128, about half.
        if(RootAppBase.BAKERY_STORY())
        {
            for (int i = 0; i < 5; i++) {
                if (subcategoryButtons[i] == null) continue;

                if(Integer.parseInt(subcategoryButtons[i].getTag().toString()) == currentSubcategory) {
                    subcategoryButtons[i].setBackgroundColor(Color.argb(0xff, 0xff, 0xba, 0xb0));                      
                    subcategoryButtons[i].setAlpha(0xff); // Make sure the alpha value is 0xff, because it is set to a lower value when disabled.
                } else {
                    subcategoryButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    subcategoryButtons[i].setAlpha(128);
                }
            }
        } else {

            for (int i = 0; i < 5; i++) {
                if (subcategoryButtons[i] == null) continue;

                if(Integer.parseInt(subcategoryButtons[i].getTag().toString()) == currentSubcategory) {
                    subcategoryButtons[i].setBackgroundColor(Color.WHITE);
                    subcategoryButtons[i].setAlpha(0xff);
                } else {
                    subcategoryButtons[i].setBackgroundColor(Color.TRANSPARENT);
                    subcategoryButtons[i].setAlpha(128);
                }
            }
        }       
    } 
}
