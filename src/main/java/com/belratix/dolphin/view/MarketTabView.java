/*
 * Shows the in-game market as a row of category tab buttons above a paged, horizontally scrolling
 * strip of items, and handles buying from it. Selecting a tab by tap, L1/R1 or a jump to the cash
 * store goes through tabSelected and selectTab. These set currentCategory via
 * updateCurrentCategory and then call refresh, which rebuilds currentItemList from the game's item
 * table with visibility, loot-storage and search filters and hands it to the scroll view as its
 * adapter. The scroll view calls back for counts, view classes, geometry and page changes, which
 * keep the page control and arrow buttons in step. init must pick the colors and create the list
 * before it selects the first tab.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the data adapter and the page listener of its own scroll view, so the item list and
 * page fields here are what the scroll view reads and updates.
 */
public class MarketTabView extends RelativeLayout implements S8ScrollView.Adapter,
                                                             S8ScrollView.PageChangeListener
{
    /**
     * Index into buttons and into getMarketTabs() of the selected tab; the tab at list position i
     * is drawn by buttons[i].
     */
    protected int currentTab;
    protected int currentCategory;
    protected int currentSubcategory;
    /**
     * Eleven slots, filled in init: indices 0 to 8 are category tabs, index 9 (length - 2) is the
     * search button and index 10 (length - 1) closes the market. Each button's tag is its index
     * plus one.
     */
    public S8ImageButton[] buttons;
    protected S8PageControl pageControl;
    protected S8ScrollView scrollView;
    protected ImageView tutorialArrow;
    
    protected View     factoryLimitReachedOverlay;
    protected Button   unlockButton;
    protected TextView factoryLimitReachedLabel;
    /**
     * Level seen at the last updateInfoView, so restrictions are refreshed only when the level
     * actually changes.
     */
    private int        cachedUserLevel;
    
    protected ImageButton leftScrollArrow;
    protected ImageButton rightScrollArrow;
    protected Color       normalColor;
    protected Color       selectColor;
    
    protected int currentPage;
    /**
     * Rows shown by the scroll view, rebuilt by populateCurrentItemListWithCategory; created in
     * init before the first category is loaded.
     */
    protected List<Object> currentItemList;
    
    /**
     * Items whose shared moveToFront flag was set for the current list, kept so the flags can be
     * reset before the next rebuild.
     */
    protected List<Item> moveToFrontItems = new LinkedList<Item>();
    
    /**
     * Current search filter; null or empty means no filtering, and a non-empty value highlights
     * the search button.
     */
    private String                        searchText;
    private ProductionSearchDialogView    searchDialogView;
    
    public MarketTabView(Context context)
    {
        super(context);
        searchDialogView = new ProductionSearchDialogView(context);
        
        init();
    }
    
    public MarketTabView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        searchDialogView = new ProductionSearchDialogView(context);
        
        init();
    }
    
    /**
     * Every entry is drawn with the same item view class, whatever the object is.
     */
    public Class<? extends View> getItemViewClass(Object item)
    {
        return MarketTabItemView.class;
    }
    
    /**
     * Restyles the search button at index length - 2 so it looks selected, with the select color
     * and full alpha, only while a non-empty filter is active; otherwise it is dimmed to half
     * alpha.
     */
    private void changeButtonState()
    {
        S8ImageButton searchButton = buttons[buttons.length - 2];
        
        if (searchText != null && !searchText.isEmpty()) {
            searchButton.setSelected(true);
            searchButton.setBackgroundColor(selectColor.toARGB());
            searchButton.setAlpha(255);
        } else {
            searchButton.setSelected(false);
            searchButton.setAlpha(128);
            searchButton.setBackgroundColor(normalColor.toARGB());
        }
    }
    
    protected int getLayout()
    {
        return ResourceHelper.getLayout("market_tab_view");
    }
    
    protected List<? extends MarketTab> getMarketTabs()
    {
        return GameContext.instance().marketTabs;
    }
    
    /**
     * Used by the page arithmetic in moveToItemAndShowMarketArrow; getItemsPerPage returns the
     * same 5 for page counts and the adapter.
     */
    protected int itemsPerPage()
    {
        return 5;
    }
    
    public int getItemsPerPage()
    {
        return 5;
    }
    
    /**
     * The flags live on Item objects shared through the game context, so they must be reset here
     * or items from an earlier list would stay marked.
     */
    private void clearMoveToFrontItems()
    {
        if (moveToFrontItems != null) {
            for (Item i : moveToFrontItems) {
                i.moveToFront = false;
            }
            
            moveToFrontItems.clear();
        }
    }
    
    /**
     * Marks items unlocked exactly at the user's current level, only when the app constant enables
     * it and the level is at least the configured minimum. The flags are set before
     * populateCurrentItemListWithCategory sorts the list.
     */
    private void getMoveToFrontItems()
    {
        GameContext gameContext = GameContext.instance();
        
        if (gameContext.appConstants.moveCurrentLevelItemsToTheFront &&
            gameContext.userInfo.getLevel() >= gameContext.appConstants.minLevelToMoveItemsToTheFront && currentItemList != null) {
            // update item sort order here
            for (Object o : currentItemList) {
                if (o instanceof Item) {
                    Item i = (Item) o;
                    if (i.minLevel == gameContext.userInfo.getLevel()) {
                        i.moveToFront = true;
                        moveToFrontItems.add(i);
                    }
                }
            }
        }
    }
    
    /**
     * A null filter becomes "" so the dialog always gets a string; the dialog's callback applies
     * the new filter through updateSearchFilter.
     */
    private void searchButtonClicked()
    {
        if (searchText == null) {
            searchText = "";
        }
        
        searchDialogView.showWithText(CallCenter.getGameActivity(), searchText,
                                      CallCenter.getGameActivity().getResources().getString(R.string.base_hint_items), (filter) -> {
                                          updateSearchFilter(filter);
                                      });
    }
    
    /**
     * refresh keeps the current category, so the page is kept unless the filtered list becomes too
     * short for it.
     */
    private void updateSearchFilter(String filter)
    {
        this.searchText = filter;
        changeButtonState();
        refresh();
    }
    
    public void addCashButtonPressed(View v)
    {
        goToCashStore();
    }
    
    public void addFavorButtonPressed(View v)
    {
        goToFPStore();
    }
    
    /**
     * Buys an item in one of three ways: special reward types are handed to the market activity,
     * items with zero width go straight to storage, and anything else is attached to the cursor
     * for placement on the board. Nothing happens when checkIfUserCanBuyItem refuses, which may
     * show a dialog.
     */
    public void buyItemDirect(int itemId)
    {
        Item item = ItemBase.loadById(itemId);
        if (!checkIfUserCanBuyItem(item, true))
            return;
        
        if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_FERTILIZER) {
            MarketActivityBase.fertilizerSelected(item.favorCost);
        } else if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_FERTILIZE_ALL) {
            MarketActivityBase.fertilizeAll();
        } else if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_CRATE) {
            MarketActivityBase.buyCrate(item.id);
        } else if (item.width == 0) {
            GameContextBase context = GameContext.instance();
            
            ViewUtil.setProcessing(true);
            
            // If the cost exceeds the cash left after the cached pending changes, those changes
            // are flushed first. For example, with 100 cash, a cached delta of 40 and a cost of
            // 70, 70 > 60 triggers the flush.
            if (item.cost > (context.userInfo.cash - BoardManager.instance().cachedCashDelta())) {
                BoardManager.instance().flushCachedQuantityChanges();
            }
            
            // The purchase is recorded as a change event with the current time, and the local
            // balances and spending totals are then adjusted to match it.
            ChangeEvent.BuyItem event = new ChangeEvent.BuyItem();
            event.time = context.now();
            event.itemId = itemId;
            event.quantity = 1;
            context.addChangeEvent(event);
            
            context.userInfo.favorAmount -= item.favorCost;
            context.userInfo.totalSpentFavorPoints += item.favorCost;
            
            context.userInfo.cash -= item.cost;
            context.userInfo.totalSpentCash += item.cost;
            
            BoardManager.instance().storeItem(item.id);
            
            // Quest progress is credited both for gaining one item and for the cash spent on it.
            QuestManager.instance().gainItem(item, 1);
            QuestManager.instance().spendCash((int) (item.cost), item);
        } else {
            // Placement mode: the item becomes a phantom cell at (1, 0, 1) held by the cursor,
            // which is allowed outside the board while it is moved.
            GameActivity gameActivity =  CallCenter.getGameActivity();
            gameActivity.setMarketTabMode();

            MarketTabItemView.placeItemInWorld(item);
            
            gameActivity.currentItemId = item.id;
            Vertex location = Vertex.make(1.0f, 0.0f, 1.0f);
            Cell newCell = new Cell(location, item.id);
            newCell.phantom = true;
            
            Cursor.instance().setAllowedOutside(true);
            Cursor.instance().setAttachedCell(newCell);
            
            // The confirm model is given the cell only when the starting location can accept the
            // item.
            if (BoardManager.instance().canAddCell(location, item.id)) {
                ConfirmModel.instance().setSuggestedMode(6);
                ConfirmModel.instance().setAttachedCell(newCell);
            }
        }
    }
    
    /**
     * Reads the arrow's tag set in init: 1 scrolls to the previous page and any other value to the
     * next. The tap sound plays even when the tag is missing.
     */
    public void changePage(View v)
    {
        Integer scrollType = (Integer) v.getTag();
        
        if (scrollType != null) {
            if (scrollType == 1) {
                scrollView.scrollToPrevPage(true);
            } else {
                scrollView.scrollToNextPage(true);
            }
        }
        
        AppBase.instance().playTapSound();
    }
    
    /**
     * The group-size check comes first and is the only one that shows the insufficient-neighbors
     * dialog here. The favor and cash checks are joined with &&, so cash is not checked when favor
     * already fails.
     */
    public boolean checkIfUserCanBuyItem(Item item, boolean showAlert)
    {
        GameContextBase context = GameContext.instance();
        
        if (item.minGroupSize > context.userInfo.groupSize) {
            if (showAlert) {
                DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
            }
            return false;
        }
        
        return (PurchaseManager
                .instance()
                .checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_TAB_VIEW, item.favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, item.id) && PurchaseManager
                        .instance()
                        .checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_TAB_VIEW, item.cost, PurchaseManager.CurrencyType.CASH, item.id));
    }
    
    public void dismiss(View view)
    {
        hideTutorialArrow();
        CallCenter.getGameActivity().hideMarketTabMode();
    }
    
    /**
     * Only key releases are handled; every other action returns false without consuming the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // D-pad left and right act as taps on the scroll arrows, so they share the page logic
            // and tap sound of changePage.
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (scrollView != null && leftScrollArrow != null) {
                    changePage(leftScrollArrow);
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (scrollView != null && rightScrollArrow != null) {
                    changePage(rightScrollArrow);
                    return true;
                }
                break;
            }
            // Center is not consumed here and falls through to return false.
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                break;
            }
            default:
                // The L1/R1 key codes are looked up by name through reflection and compared with
                // the pressed code. Any exception during the lookup is swallowed, so the key is
                // simply not consumed.
                try {
                    Field firstCategoryField = KeyEvent.class.getField("KEYCODE_BUTTON_L1");
                    Field lastCategoryField = KeyEvent.class.getField("KEYCODE_BUTTON_R1");
                    if (firstCategoryField != null && firstCategoryField.getInt(null) == keyCode) {
                        // L1 moves to the nearest enabled, visible tab to the left. R1 moves right
                        // but stops before the search and close buttons.
                        for (int i = currentTab - 1; i >= 0; --i) {
                            View tab = buttons[i];
                            if (tab != null && tab.isEnabled() && tab.getVisibility() == VISIBLE) {
                                tabSelected(tab);
                                return true;
                            }
                        }
                    } else if (lastCategoryField != null && lastCategoryField.getInt(null) == keyCode) {
                        // Stops at buttons.length - 2, so with 11 buttons the search (index 9) and
                        // close (index 10) buttons are never reached.
                        for (int i = currentTab + 1; i < buttons.length - 2; ++i) {
                            View tab = buttons[i];
                            if (tab != null && tab.isEnabled() && tab.getVisibility() == VISIBLE) {
                                tabSelected(tab);
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
        
        return false;
    }
    
    /**
     * Adapter entry point by position; delegates to the per-object overload.
     */
    public Class<? extends View> getItemViewClass(int index)
    {
        Object item = currentItemList.get(index);
        return getItemViewClass(item);
    }
    
    
    @Override
    public int getNumberOfItems()
    {
        return currentItemList.size();
    }
    
    @Override
    public float getContentPaddingLeft()
    {
        return 0.0f;
    }
    
    @Override
    public float getContentPaddingRight()
    {
        return 0.0f;
    }
    
    @Override
    public float getContentPaddingTop()
    {
        return 0.0f;
    }
    
    @Override
    public float getContentPaddingBottom()
    {
        return 0.0f;
    }
    
    @Override
    public float getItemWidth()
    {
        // Item width plus the 2.0 horizontal spacing gives the 82-unit step used to place the
        // tutorial arrow in moveToItemAndShowMarketArrow.
        return 80.0f;
    }
    
    @Override
    public float getItemHeight()
    {
        return 100.0f;
    }
    
    @Override
    public float getHorizontalSpacing()
    {
        return 2.0f;
    }
    
    @Override
    public float getVerticalSpacing()
    {
        return 0.0f;
    }
    
    @Override
    public int rowsPerPage()
    {
        return 1;
    }
    
    /**
     * With 5 items per page and 1 row, each row holds 5 items.
     */
    @Override
    public int itemsPerRow()
    {
        return getItemsPerPage() / rowsPerPage();
    }
    
    @Override
    public S8ScrollView.FillingOrder getScrollViewFillingOrder()
    {
        return S8ScrollView.FillingOrder.ColumnFirst;
    }
    
    /**
     * Does nothing below level 3, during the tutorial, or when no cash store category is
     * configured. Otherwise it finds the first tab whose category is 99 and selects it through
     * tabSelected, as a tap on that button would.
     */
    public void goToCashStore()
    {
        if (GameContext.instance().userInfo.getLevel() < 3 || TutorialParser.instance().isUserInTutorial() ||
            GameContext.instance().appConstants.cashStoreCategory <= 0) {
            return;
        }
        
        ArrayList<MarketTab> marketTabs = GameContext.instance().marketTabs;
        
        for (MarketTab tab : marketTabs) {
            if (tab.category == 99) { // cash store
                int index = marketTabs.indexOf(tab);
                
                View button = buttons[index];
                tabSelected(button);
                
                break;
            }
        }
    }
    
    public void goToFPStore()
    {
        MarketActivityBase.goToFPStore(this);
    }
    
    /**
     * Counts only Item entries up to and including the match, giving a 1-based position. For
     * example, a match at the seventh item gives 7; when there is no match nothing moves.
     */
    public void goToPageForItemId(int itemId)
    {
        int itemCountInPage = 0;
        boolean found = false;
        
        // finding the item
        for (Object o : currentItemList) {
            if (o != null && o instanceof Item) {
                Item i = (Item) o;
                
                ++itemCountInPage;
                
                if (i.id == itemId) {
                    found = true;
                    break;
                }
            }
        }
        
        if (found) {
            moveToItemAndShowMarketArrow(itemCountInPage);
        }
    }
    
    /**
     * The arrow is left alone while the tutorial runs, so tutorial steps keep it visible even when
     * the page or category changes.
     */
    public void hideTutorialArrow()
    {
        if (tutorialArrow != null && !TutorialParser.instance().isUserInTutorial()) {
            tutorialArrow.clearAnimation();
            tutorialArrow.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Order matters: colors must exist before the buttons are styled, and the layout must be
     * inflated before any findViewById. pageControl and currentItemList must also exist before
     * updateCurrentCategory runs at the end.
     */
    public void init()
    {
        setTabColors();
        
        S8LayoutInflater.getInflater(getContext()).inflate(getLayout(), this, true);
        
        buttons = new S8ImageButton[11];
        
        // Buttons are found by the resource ids "button1" to "button11". Tab slots (all but the
        // last two) start disabled and blank until a market tab claims them, and every found
        // button is tagged with its 1-based number.
        for (int i = 0; i < buttons.length; ++i) {
            S8ImageButton button =
                    (S8ImageButton) findViewById(getResources().getIdentifier("button" + (i + 1), "id", getContext().getPackageName()));
            buttons[i] = button;
            
            if (button != null) {
                if (i < buttons.length - 2) {
                    button.setEnabled(false);
                    buttons[i].setImageResource(0);
                    buttons[i].setBackgroundColor(normalColor.toARGB());
                }
                
                buttons[i].setTag(i + 1);
            }
        }
        
        List<? extends MarketTab> marketTabs = getMarketTabs();
        
        // Each market tab enables and shows the button at its own list position, with an image
        // built from the tab's image path.
        for (MarketTab tab : marketTabs) {
            int tabIndex = marketTabs.indexOf(tab);
            S8ImageButton button = buttons[tabIndex];
            
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(tab.imagePath));
                button.setBackgroundColor(normalColor.toARGB());
                button.setEnabled(true);
            }
        }
        
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                tabSelected(v);
            }
        };
        
        // This loop also gives the search button (index 9) the tab listener, but the assignment
        // just below replaces it; selectTab rejects index 9 in any case.
        for (int i = 0; i < buttons.length - 1; ++i) {
            View v = buttons[i];
            if (v != null) {
                v.setOnClickListener(tabListener);
            }
        }
        
        if (buttons[buttons.length - 2] != null) {
            buttons[buttons.length - 2].setOnClickListener((view -> {
                searchButtonClicked();
            }));
        }
        
        if (buttons[buttons.length - 1] != null) {
            buttons[buttons.length - 1].setOnClickListener((view -> {
                dismiss(view);
            }));
        }
        
        tutorialArrow = (ImageView) findViewById(ResourceHelper.getId("tutorial_mtv_arrow"));
        
        if (tutorialArrow != null) {
            tutorialArrow.setVisibility(View.INVISIBLE);
        }
        
        // Scrolling by drag is disabled, so pages change only through the arrows, keys or code.
        scrollView = (S8ScrollView) findViewById(R.id.scroll_view);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setPageChangeListener(this);
        scrollView.scrollingEnabled = false;
        
        pageControl = (S8PageControl) findViewById(R.id.items_pagecontrol);
        
        // Tags 1 and 2 are what changePage reads to pick the previous or next page.
        leftScrollArrow = (ImageButton) findViewById(ResourceHelper.getId("left_arrow"));
        leftScrollArrow.setTag(1);
        leftScrollArrow.setOnClickListener((view -> {
            changePage(view);
        }));
        
        rightScrollArrow = (ImageButton) findViewById(ResourceHelper.getId("right_arrow"));
        rightScrollArrow.setTag(2);
        rightScrollArrow.setOnClickListener((view -> {
            changePage(view);
        }));
        
        findViewById(ResourceHelper.getId("add_cash_button")).setOnClickListener(view -> addCashButtonPressed(view));
        findViewById(ResourceHelper.getId("add_favor_button")).setOnClickListener(view -> addFavorButtonPressed(view));
        
        currentItemList = new ArrayList<Object>();
        
        factoryLimitReachedOverlay = findViewById(ResourceHelper.getId("factory_limit_reached_overlay"));
        factoryLimitReachedLabel = (TextView) findViewById(ResourceHelper.getId("factory_limit_reached_label"));
        
        unlockButton = (Button) findViewById(ResourceHelper.getId("unlock_button"));
        
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view)
                {
                    unlockButtonPressed(view);
                }
            });
        }
        
        // Taken before updateInfoView so that the first call sees no level change and skips the
        // restriction refresh.
        cachedUserLevel = GameContext.instance().userInfo.getLevel();
        
        updateInfoView();
        
        // Selects the first tab directly rather than through selectTab, which would refuse because
        // currentTab is already 0.
        currentTab = 0;
        S8ImageButton button = buttons[currentTab];
        button.setBackgroundColor(selectColor.toARGB());
        button.setAlpha(255);
        updateCurrentCategory();
        
        if (unlockButton != null) {
            unlockButton.setText(String.valueOf(GameContext.instance().appConstants.slotUnlockCost));
        }
    }
    
    /**
     * Decides whether an item may appear in the market, applied after category and loot filtering.
     * Board-expansion items and spend-cash items get their own rules; for all others only the head
     * of a group (id equal to group) or an ungrouped item is shown.
     */
    public boolean isItemVisible(Item item)
    {
        if (item == null)
            return false;
        
        UserInfo userInfo = GameContext.instance().userInfo;
        if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_EXPAND_BOARD) {
            BoardBase board = Board.currentBoard();
            // With no current board, no expansion item is offered.
            if (board == null)
                return false;
            
            // filtering out factory items that are not above the current growth level
            return (item.rewardValue > board.width || ((item.rewardValue == board.width) && (item.rewardValue2 > board.height)));
        } else if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_SPEND_CASH) {
            return userInfo.getLevel() >= item.minLevel;
        }
        
        // filtering out semi-buildings that need to be purchased in sequence
        if (item.group > 0 && item.id != item.group) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Goes to the page holding the 1-based position and points the flashing arrow at it. For
     * position 7 with 5 per page, the page is (7 - 1) / 5 = 1 and the position within it is 7 - 5
     * = 2. The left margin is then density * (82 * 2 + 5), i.e. 169 dp.
     */
    protected void moveToItemAndShowMarketArrow(int itemCountInPage)
    {
        int newPage = (itemCountInPage - 1) / itemsPerPage();
        // The page is set before refresh, so refreshForCategoryHelper keeps it when it is in range
        // for the unchanged category.
        onCurrentPageChanged(newPage, false);
        refresh();
        
        itemCountInPage -= newPage * itemsPerPage();
        if (tutorialArrow != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialArrow.getLayoutParams();
            float scale = getResources().getDisplayMetrics().density;
            params.setMargins((int) (scale * (82 * itemCountInPage + 5)), params.topMargin, 0, 0);
            tutorialArrow.setVisibility(View.VISIBLE);
            
            tutorialArrow.clearAnimation();
            tutorialArrow.setLayoutParams(params);
            
            S8Bitmap.setImageResource(tutorialArrow, ResourceHelper.getDrawable("arrow_left_color_2"));
            TutorialParserBase.flashArrow(tutorialArrow, 11);
        }
    }
    
    @Override
    public void onCurrentPageChanged(int currentPage)
    {
        onCurrentPageChanged(currentPage, false);
    }
    
    /**
     * Stores the new page and mirrors it in the page control. Arrows are hidden on the first and
     * last page and shown and enabled elsewhere. The tutorial arrow is hidden only when the user
     * caused an actual page change.
     */
    @Override
    public void onCurrentPageChanged(int currentPage, boolean userGestured)
    {
        int oldPage = this.currentPage;
        
        this.currentPage = currentPage;
        this.pageControl.setCurrentPage(currentPage);
        
        if (userGestured && (oldPage != this.currentPage)) {
            hideTutorialArrow();
        }
        
        if (leftScrollArrow != null) {
            if (pageControl.getCurrentPage() == 0) {
                leftScrollArrow.setVisibility(INVISIBLE);
            } else {
                leftScrollArrow.setVisibility(VISIBLE);
                leftScrollArrow.setEnabled(true);
            }
        }
        
        if (rightScrollArrow != null) {
            if (pageControl.getCurrentPage() == pageControl.getNumberOfPages() - 1) {
                rightScrollArrow.setVisibility(INVISIBLE);
            } else {
                rightScrollArrow.setVisibility(VISIBLE);
                rightScrollArrow.setEnabled(true);
            }
        }
    }
    
    @Override
    public void onNumberOfPageChanged(int numberOfPages)
    {
        pageControl.setNumberOfPages(numberOfPages);
    }
    
    /**
     * Appends matching items to currentItemList, which callers clear first. Virtual items are
     * skipped, loot-flagged items need a stored count, and subcategory 0 matches any subcategory.
     * The search is a case-insensitive substring match on the item name. Returns with the list
     * unchanged if the item table is not loaded yet.
     */
    public void populateCurrentItemListWithCategory(int category, int subcategory)
    {
        clearMoveToFrontItems();
        
        if (GameContext.instance().items == null) {
            return;
        }
        
        boolean isSearching = searchText != null && !searchText.isEmpty();
        
        Collection<Item> itemValues = GameContext.instance().items.values();
        HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
        for (Item item : itemValues) {
            // Storage is keyed by the unrotated item id as a string, so rotated variants share one
            // stored count.
            int storedItemId = item.getUnrotatedItemId();
            if (item.isVirtual()) {
                continue;
            }
            
            // items with this flag are only listed while the user has some in storage
            if ((item.flags & ItemBase.ITEM_FLAG_LOOT) != 0) {
                UserItem storedItem = storedItems.get(String.valueOf(storedItemId));
                if (storedItem == null || storedItem.count == 0) {
                    continue;
                }
            }
            
            if (item.category == category) {
                if (subcategory == 0 || item.subcategory == subcategory) {
                    if (isItemVisible(item)) {
                        if (!isSearching) {
                            currentItemList.add(item);
                        } else if (item.name.toLowerCase().contains(searchText.toLowerCase())) {
                            currentItemList.add(item);
                        }
                    }
                }
            }
        }
        
        // Flags are set while the list is filled and before the sort, so the sort sees them.
        getMoveToFrontItems();
        ItemBase.sortByDisplayOrder(currentItemList);
    }
    
    /**
     * Dims every unselected tab to half alpha, leaving the selected one as selectTab styled it,
     * then reloads the items of the current category and subcategory.
     */
    public void refresh()
    {
        List<? extends MarketTab> marketTabs = getMarketTabs();
        
        for (MarketTab tab : marketTabs) {
            int tabIndex = marketTabs.indexOf(tab);
            ImageView imageView = buttons[tabIndex];
            
            // Leaving alpha value intact for the selected tab
            if (currentTab != tabIndex) {
                imageView.setAlpha(128);
            }
        }
        
        refreshForCategory(currentCategory, currentSubcategory);
    }
    
    public void refreshForCategory(int category, int subcategory)
    {
        refreshForCategoryHelper(category, subcategory);
        updateFactoryOverlay();
    }
    
    /**
     * Reloads the list and rebuilds the scroll view. The current page is kept only when category
     * and subcategory are unchanged and the page is still in range. For example, with 12 items
     * there are ceil(12 / 5) = 3 pages, so page 3 falls back to 0. With no items there are 0 pages
     * and the page becomes 0.
     */
    public void refreshForCategoryHelper(int category, int subcategory)
    {
        int oldCategory = currentCategory;
        int oldSubcategory = currentSubcategory;
        
        currentCategory = category;
        currentSubcategory = subcategory;
        
        currentItemList.clear();
        
        populateCurrentItemListWithCategory(category, subcategory);
        
        int numPages = (int) Math.ceil((float) (currentItemList.size()) / getItemsPerPage());
        pageControl.setNumberOfPages(numPages);
        
        int oldPage = currentPage;
        boolean pageOutOfRange = (currentPage < 0) || (currentPage >= numPages);
        
        if ((currentCategory != oldCategory) || (currentSubcategory != oldSubcategory) || pageOutOfRange) {
            currentPage = 0;
            pageControl.setCurrentPage(currentPage);
        }
        
        // The chosen page is saved and written back after the scroll view is rebuilt, so any page
        // change reported during setAdapter or updateViews is overwritten.
        int page = currentPage;
        scrollView.setAdapter(this, page, 0);
        scrollView.updateViews(false);
        
        currentPage = page;
        
        //refresh tutorialArrow.
        if ((currentCategory != oldCategory) || (currentSubcategory != oldSubcategory) || (oldPage != page)) {
            hideTutorialArrow();
        }
    }
    
    /**
     * Returns false without changes for index 9, the search button's slot, and for the tab already
     * selected. Otherwise it restyles the old and new buttons, loads the new category and
     * refreshes. Callers use the result to decide on the sound and the activity refresh.
     */
    public boolean selectTab(int tabIndex)
    {
        if (tabIndex == 9)
            return false;
        
        int oldTab = currentTab;
        
        if (tabIndex == oldTab) {
            return false;
        }
        
        if (oldTab >= 0) {
            S8ImageButton oldButton = buttons[oldTab]; // old button
            oldButton.setBackgroundColor(normalColor.toARGB());
            oldButton.setAlpha(128);
        }
        
        S8ImageButton button = buttons[tabIndex]; // new button
        button.setBackgroundColor(selectColor.toARGB());
        button.setAlpha(255);
        currentTab = tabIndex;
        
        // updateCurrentCategory has already reset the page when the category changed, so refresh
        // below sees the same category and keeps page 0.
        updateCurrentCategory();
        
        // Leaving the ground tile or wall categories switches off the matching placement modes in
        // the game activity.
        if (currentCategory != Item.ITEM_CATEGORY_GROUND_TILE) {
            CallCenter.getGameActivity().setPlacingGroundTile(false);
        }
        
        if (currentCategory != Item.ITEM_CATEGORY_WALL_TILE && currentCategory != Item.ITEM_CATEGORY_WALL_DECORATION) {
            CallCenter.getGameActivity().setPlacingWallItems(false);
        }
        
        TutorialParser.instance().marketCategorySelected(tabIndex);
        
        refresh();
        
        return true;
    }
    
    /**
     * Falls back to 0 when currentTab is out of range for the current tab list.
     */
    public int selectedTabIndex()
    {
        if (currentTab >= 0 && currentTab < getMarketTabs().size()) {
            return currentTab;
        }
        
        return 0;
    }
    
    /**
     * Picks normal and selected tab colors for the app variant; two variants use a select color
     * with zero alpha.
     */
    public void setTabColors()
    {
        if (RootAppBase.BAKERY_STORY()) {
            normalColor = new Color(197, 147, 111, 255);
            selectColor = new Color(255, 187, 177, 255);
        } else if (RootAppBase.FASHION_STORY()) {
            normalColor = new Color(248, 113, 136, 255);
            selectColor = new Color(76, 140, 202, 0);
        } else if (RootAppBase.NIGHTCLUB_STORY()) {
            normalColor = new Color(31, 90, 151, 255);
            selectColor = new Color(76, 140, 202, 0);
        } else {
            normalColor = new Color(90, 156, 175, 255);
            selectColor = new Color(120, 184, 202, 255);
        }
    }
    
    /**
     * Adapter callback that binds the entry at the given index to a recycled view.
     * MarketTabItemView instances also get refreshState after setup.
     */
    public void setupView(int index, View view)
    {
        if (view instanceof Setupable) {
            Setupable setupable = (Setupable) view;
            Object item = currentItemList.get(index);
            setupable.setup(item);
            
            if (view instanceof MarketTabItemView) {
                ((MarketTabItemView) view).refreshState();
            }
        }
    }
    
    /**
     * Shared handler for tab taps, the L1/R1 keys and goToCashStore. The tag is turned back into a
     * 0-based index, and anything at or beyond the number of market tabs is ignored. Any attached
     * cursor cell is dropped even when the tab does not change.
     */
    public void tabSelected(View view)
    {
        GameActivity gameActivity = CallCenter.getGameActivity();
        gameActivity.showAllMarketTabs();
        
        Cursor.instance().setAttachedCell(null);
        
        int buttonIndex = (Integer) view.getTag() - 1;
        if (buttonIndex < getMarketTabs().size() && selectTab(buttonIndex)) {
            AppBase.instance().playSound("market_category_change");
            
            gameActivity.refreshMarketTabMode();
        }
    }
    
    /**
     * The overlay is redrawn only when the slot unlock succeeds with the configured cost.
     */
    public void unlockButtonPressed(View v)
    {
        if (BoardManager.instance().unlockSlot(GameContext.instance().appConstants.slotUnlockCost)) {
            updateFactoryOverlay();
        }
    }
    
    /**
     * Takes the category of the selected tab and resets the subcategory to 0. The list is rebuilt
     * and the page reset only when the category changed or a subcategory was set before. It does
     * not rebuild the scroll view; callers refresh afterwards.
     */
    public void updateCurrentCategory()
    {
        int oldCategory = currentCategory;
        int oldSubcategory = currentSubcategory;
        
        int index = currentTab;
        currentCategory = getMarketTabs().get(index).category;
        currentSubcategory = 0;
        
        if (currentCategory != oldCategory || oldSubcategory != 0) {
            currentItemList.clear();
            populateCurrentItemListWithCategory(currentCategory, currentSubcategory);
            currentPage = 0;
            pageControl.setCurrentPage(currentPage);
            pageControl.setNumberOfPages((int) Math.ceil((float) (currentItemList.size()) / (float) getItemsPerPage()));
        }
        
        //refresh tutorialArrow
        if ((currentCategory != oldCategory) || (currentSubcategory != oldSubcategory)) {
            hideTutorialArrow();
        }
    }
    
    /**
     * Hides the overlay first, so it stays visible only in the factory category while the factory
     * limit is reached. The label then names the next level at which a slot unlocks, or says that
     * none remain.
     */
    public void updateFactoryOverlay()
    {
        if (factoryLimitReachedOverlay == null)
            return;
        
        factoryLimitReachedOverlay.setVisibility(INVISIBLE);
        
        if (currentCategory != Item.ITEM_CATEGORY_FACTORY)
            return;
        
        if (BoardManager.instance().hasMaxFactories()) {
            factoryLimitReachedOverlay.setVisibility(VISIBLE);
            
            int nextLevel = GameContext.instance().userInfo.nextFactoryIncreaseLevel();
            
            // A negative next level, or 999999, means no further slots unlock.
            if (nextLevel < 0 || nextLevel == 999999) {
                factoryLimitReachedLabel.setText(getContext().getResources().getString(R.string.factory_limit_no_more_slots));
            } else {
                // Locale.ENGLISH keeps the level number formatted the same way whatever the device
                // language is.
                factoryLimitReachedLabel.setText(String.format(Locale.ENGLISH,
                                                               getContext().getResources().getString(
                                                                               ResourceHelper.getString("factory_limit_unlocks_at_level")),
                                                               nextLevel));
            }
        }
    }
    
    /**
     * Checks for a level change and only then refreshes the overlay and item views; calling it
     * repeatedly at the same level does nothing.
     */
    public void updateInfoView()
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        
        if (cachedUserLevel != userInfo.getLevel()) {
            cachedUserLevel = userInfo.getLevel();
            
            updateMarketRestrictions();
        }
    }
    
    /**
     * Refreshes the item views that the scroll view currently holds and that implement
     * Refreshable; others are skipped.
     */
    public void updateItemViews()
    {
        List<View> itemViews = scrollView.getItemViews();
        if (itemViews == null || itemViews.isEmpty())
            return;
        
        for (View itemView : itemViews) {
            if (!(itemView instanceof Refreshable))
                continue;
            
            ((Refreshable) itemView).refresh();
        }
    }
    
    public void updateMarketRestrictions()
    {
        updateFactoryOverlay();
        updateItemViews();
    }
    
    /**
     * Enables or disables the arrows for a given page without hiding them, unlike
     * onCurrentPageChanged, which changes their visibility.
     */
    public void updateScrollArrowsForPage(int page)
    {
        pageControl.setEnabled(true);
        
        if (page <= 0) {
            leftScrollArrow.setEnabled(false);
        } else {
            leftScrollArrow.setEnabled(true);
        }
        
        if (page >= pageControl.getNumberOfPages() - 1) {
            rightScrollArrow.setEnabled(false);
        } else {
            rightScrollArrow.setEnabled(true);
        }
    }
}
