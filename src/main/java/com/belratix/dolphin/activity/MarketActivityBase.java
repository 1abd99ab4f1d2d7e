/*
 * Shows one category of items as a paged grid of 2 rows by 4 items. onCreate finds the views,
 * marks the view ready, then refresh() fills currentItemList with the visible, non-virtual items
 * of the current category and subcategory. It sorts them, labels up to four subcategory buttons
 * and hands the list to the scroll view, which calls back here for sizes, view classes and page
 * changes. currentPage survives refreshes so the grid reopens where it was, and an optional
 * reflective callback runs once after the first fill. The static helpers forward purchases and
 * store screens and are also reached from outside the screen.
 */
package com.belratix.dolphin.activity;

import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.MarketItemViewBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The paged item grid of the market screens. Subclasses choose the items, the buttons and what
 * picking an item does.
 */
public class MarketActivityBase extends S8Activity
        implements S8ScrollView.Adapter, S8ScrollView.PageChangeListener, DialogManager.DialogBuyItemDelegate {
    /**
     * Set to false by the production screen before it calls itemSelected.
     */
    public boolean fromActionMenu = true;
    public boolean viewIsReady;
    /**
     * currentCategory, currentSubcategory and currentPage are what refresh() rebuilds from;
     * subcategory 0 means all subcategories.
     */
    public int currentCategory;
    public int currentSubcategory;
    public int currentPage;
    /**
     * Where goBack goes; when it is null or empty, goBack closes to the game screen instead. The
     * onClose values are kept alongside but are not read by this class.
     */
    public String onClosePageName;
    public int onCloseEnterAnimation;
    public int onCloseExitAnimation;
    public String onBackPageName;
    public int onBackEnterAnimation;
    public int onBackExitAnimation;
    /** [method name, Pair(parameter type, value)], run once the list is built (DialogManager). */
    public ArrayList<Object> onCreateCallback;

    protected View tutorialSlot1Unlocked, tutorialSlot3Unlocked, tutorialSlotContractUnlocked;
    protected View tutorialOverlay, tutorialTopLevelView, tutorialArrow, tutorialView;
    protected View limitExceededOverlay;
    protected TextView limitExceededLabel, cashLabel, favorCashLabel;
    protected ImageButton leftScrollArrow, rightScrollArrow, subcategoryAllButton;
    protected S8ImageButton subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button;
    protected S8ImageView titleImageView;
    protected S8ScrollView scrollView;
    protected S8PageControl pageControl;
    /**
     * Holds ItemBase objects; the page-jump methods cast each entry to ItemBase.
     */
    protected List<Object> currentItemList = new ArrayList<Object>();

    /** Same rule as the in-game market strip: growth items above the board size, level items. */
    public static boolean staticIsItemVisible(Item item) {
        if (item == null) {
            return false;
        }
        // Board-growth items show only if they would enlarge the board. With a 20x20 board, a
        // reward of 20x24 shows (same width, taller), while 18 wide is hidden.
        if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_EXPAND_BOARD) {
            BoardBase board = Board.currentBoard();
            // No current board hides every growth item.
            return board != null && (item.rewardValue > board.width
                    || (item.rewardValue == board.width && item.rewardValue2 > board.height));
        } else if (item.rewardType == ItemBase.ITEM_REWARD_TYPE_SPEND_CASH) {
            // Spend-cash items wait for the player's level to reach minLevel.
            return GameContext.instance().userInfo.getLevel() >= item.minLevel;
        }
        // semi-buildings bought in sequence show only their first part
        return item.group <= 0 || item.id == item.group;
    }

    public static void buyItem(int itemId) {
        DialogManager.instance().buyItem(itemId);
    }

    /** Crates (reward type 5), fertilizer (3, 4) belong to the farm titles; this board has none. */
    public static void buyCrate(int crateId) {
        Log.d("Market", "crate " + crateId + " has no counterpart here");
    }

    public static void fertilizerSelected(int favorCost) {
        Log.d("Market", "fertilizer (" + favorCost + " FP) has no crops to act on here");
    }

    public static void fertilizeAll() {
        Log.d("Market", "fertilize all has no crops to act on here");
    }

    /** Opens the favor point store over the front screen. */
    public static void goToFPStore(Object sender) {
        // Uses whatever activity is in front, so it works when called statically from other
        // screens.
        new BuyGemsView(AppBase.instance().currentActivity()).show();
    }

    /** Opens the cash store, where favor points buy cash. */
    public static void buyCash(int cashCount) {
        // refresh() runs before show() so the store opens with current contents.
        CashStoreView store = new CashStoreView(AppBase.instance().currentActivity());
        store.refresh();
        store.show();
    }

    @Override
    public void buyItemDirect(int itemId) {
        // Hands direct purchases to the game screen's market tab rather than buying here.
        CallCenter.getGameActivity().marketTabView.buyItemDirect(itemId);
    }

    public int getLayout() {
        return R.layout.market_activity;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // getLayout() is overridable, so subclasses swap the layout while keeping these view ids.
        setContentView(getLayout());
        scrollView = (S8ScrollView) findViewById(R.id.scroll_view);
        pageControl = (S8PageControl) findViewById(R.id.page_control);
        if (scrollView != null) {
            scrollView.setPageChangeListener(this);
        }
        titleImageView = (S8ImageView) findViewById(R.id.title_image_view);
        cashLabel = (TextView) findViewById(R.id.cash_label);
        favorCashLabel = (TextView) findViewById(R.id.favor_cash_label);
        limitExceededOverlay = findViewById(R.id.limit_exceeded_overlay);
        limitExceededLabel = (TextView) findViewById(R.id.limit_exceeded_label);
        leftScrollArrow = (ImageButton) findViewById(R.id.left_scroll_arrow);
        rightScrollArrow = (ImageButton) findViewById(R.id.right_scroll_arrow);
        subcategoryAllButton = (ImageButton) findViewById(R.id.subcategory_all_button);
        subcategory1Button = (S8ImageButton) findViewById(R.id.subcategory1_button);
        subcategory2Button = (S8ImageButton) findViewById(R.id.subcategory2_button);
        subcategory3Button = (S8ImageButton) findViewById(R.id.subcategory3_button);
        subcategory4Button = (S8ImageButton) findViewById(R.id.subcategory4_button);
        // viewIsReady must be true before refresh(), which does nothing while it is false.
        viewIsReady = true;
        refresh();
        // Runs after refresh() so the list already exists, for example when the callback jumps to
        // an item's page.
        runOnCreateCallback();
    }

    private void runOnCreateCallback() {
        if (onCreateCallback == null || onCreateCallback.size() < 2) {
            return;
        }
        // Element 0 is a public method name looked up on the runtime class and element 1 a Pair of
        // parameter type and argument, e.g. ["goToPageForItemId", Pair(int.class, 12)]. Any lookup
        // or call failure is only logged.
        try {
            Pair<?, ?> arg = (Pair<?, ?>) onCreateCallback.get(1);
            getClass().getMethod((String) onCreateCallback.get(0), (Class<?>) arg.first).invoke(this, arg.second);
        } catch (Exception e) {
            Log.e("Market", "market onCreateCallback failed", e);
        }
        // Cleared whether it worked or failed, so it runs at most once.
        onCreateCallback = null;
    }

    /**
     * Jumps to the page of the first matching item; an id not in the current list leaves the page
     * unchanged.
     */
    public void goToPageForItemId(int itemId) {
        for (int i = 0; i < currentItemList.size(); i++) {
            if (((ItemBase) currentItemList.get(i)).id == itemId) {
                goToIndex(i);
                return;
            }
        }
    }

    public void goToPageForItemRewardType(int rewardType) {
        for (int i = 0; i < currentItemList.size(); i++) {
            if (((ItemBase) currentItemList.get(i)).rewardType == rewardType) {
                goToIndex(i);
                return;
            }
        }
    }

    private void goToIndex(int index) {
        // The page is the index divided by items per page (2 rows × 4 = 8). Index 13 gives page 1
        // and index 7 gives page 0.
        currentPage = index / (rowsPerPage() * itemsPerRow());
        if (scrollView != null) {
            // Scrolls without animation.
            scrollView.scrollToPage(currentPage, false);
        }
    }

    @Override
    public void refresh() {
        if (viewIsReady) {
            refreshForCategory(currentCategory, currentSubcategory);
        }
    }

    public void refreshForCategory(int category, int subcategory) {
        refreshForCategoryHelper(category, subcategory);
    }

    public void refreshForCategoryHelper(int category, int subcategory) {
        // The page is not reset here, so a plain refresh keeps the grid on the same page; callers
        // that change subcategory zero currentPage first.
        currentCategory = category;
        currentSubcategory = subcategory;
        setTitleImage(titleImageView, CategorySlot.loadById(category));
        // The list is cleared before populating because populateCurrentItemList only appends.
        currentItemList.clear();
        populateCurrentItemList(category, subcategory);
        setupCategories(category);
        if (scrollView != null) {
            // Rebinding the adapter makes the scroll view re-ask for count, sizes and views,
            // opening at currentPage.
            scrollView.setAdapter(this, currentPage, 0);
        }
    }

    /** Appends the visible items of the category (subcategory 0 = all) in display order. */
    public void populateCurrentItemList(int category, int subcategory) {
        // With no item table loaded, the list stays empty.
        if (GameContext.instance().items == null) {
            return;
        }
        for (Item item : GameContext.instance().items.values()) {
            if (!item.isVirtual() && item.category == category
                    && (subcategory == 0 || item.subcategory == subcategory) && staticIsItemVisible(item)) {
                currentItemList.add(item);
            }
        }
        // Sorted after collection, since the item map's iteration order is not the display order.
        ItemBase.sortByDisplayOrder(currentItemList);
    }

    /** The subcategory buttons get the subcategories of the category's items, in order (spare ones off). */
    public void setupCategories(int category) {
        // The TreeSet removes duplicates and orders the ids ascending. Unlike the list, this scan
        // ignores the chosen subcategory, so every button stays offered while one is active.
        TreeSet<Integer> subcategories = new TreeSet<Integer>();
        for (Item item : GameContext.instance().items.values()) {
            if (item.category == category && staticIsItemVisible(item)) {
                subcategories.add(item.subcategory);
            }
        }
        Iterator<Integer> next = subcategories.iterator();
        for (S8ImageButton button : new S8ImageButton[] { subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button }) {
            // Only the four lowest subcategory ids get buttons. Spare buttons get tag -1, are
            // disabled, and still receive an image name built with -1.
            int subcategory = next.hasNext() ? next.next() : -1;
            button.setTag(subcategory);
            button.setEnabled(subcategory >= 0);
            // Locale.ENGLISH keeps the digits ASCII in the file name, e.g.
            // "category3-2_button.png".
            ImageUtilExtensions.setImageButtonToFileName(button, String.format(Locale.ENGLISH, "category%d-%d_button.png", category, subcategory));
        }
    }

    public void setTitleImage(S8ImageView imageView, CategorySlot categorySlot) {
    }

    /** The subcategory buttons carry their subcategory id as tag (the "all" button 0). */
    public void subcategorySelected(View button) {
        AppBase.instance().playTapSound();
        // Page 0 is set before the refresh, because the rebuilt list may have fewer pages.
        currentPage = 0;
        // Reads the tag through toString, so either an Integer or a String tag parses.
        refreshForCategory(currentCategory, Integer.parseInt(button.getTag().toString()));
    }

    /** Tag 1 = the left arrow. */
    public void changePage(View arrow) {
        AppBase.instance().playTapSound();
        // Comparing string forms accepts both the Integer 1 and the String "1" as the left arrow's
        // tag; any other tag pages forward.
        if ("1".equals(String.valueOf(arrow.getTag()))) {
            scrollView.scrollToPrevPage(true);
        } else {
            scrollView.scrollToNextPage(true);
        }
    }

    public void itemSelected(int itemId) {
        itemSelected(itemId, false);
    }

    public void itemSelected(int itemId, boolean keepMarketOpen) {
    }

    public void goBack(View sender) {
        if (onBackPageName == null || onBackPageName.length() == 0) {
            forceClose();
            return;
        }
        // Opens the page named by onBackPageName with its own animations.
        transitToActivity(CallCenter.getActivityIntent(this, onBackPageName), onBackEnterAnimation,
                onBackExitAnimation, AppBase.menuFlipOverSound);
    }

    public void dismissed(View sender) {
        forceClose();
    }

    /** Closes the market and shows the game screen. */
    public void forceClose() {
        RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        // Hardware back behaves like the dismiss button, so subclasses overriding dismissed also
        // change back.
        dismissed(null);
    }

    public Class<? extends View> getItemViewClass(Object item) {
        return getDefaultItemViewClass();
    }

    public Class<? extends View> getDefaultItemViewClass() {
        return MarketItemViewBase.class;
    }

    @Override
    public Class<? extends View> getItemViewClass(int index) {
        // Passes the item itself so subclasses can choose a view class per item.
        return getItemViewClass(currentItemList.get(index));
    }

    @Override
    public void setupView(int index, View view) {
        // Views that are not Setupable are shown without item data.
        if (view instanceof Setupable) {
            ((Setupable) view).setup(currentItemList.get(index));
        }
    }

    @Override
    public int getNumberOfItems() {
        return currentItemList.size();
    }

    @Override
    public float getContentPaddingLeft() {
        return 0;
    }

    @Override
    public float getContentPaddingRight() {
        return 0;
    }

    @Override
    public float getContentPaddingTop() {
        return 0;
    }

    @Override
    public float getContentPaddingBottom() {
        return 0;
    }

    @Override
    public float getItemWidth() {
        // Fixed grid cells of 120 by 140 with 2 and 4 spacing and no padding.
        return 120;
    }

    @Override
    public float getItemHeight() {
        return 140;
    }

    @Override
    public float getHorizontalSpacing() {
        return 2;
    }

    @Override
    public float getVerticalSpacing() {
        return 4;
    }

    @Override
    public int rowsPerPage() {
        // rowsPerPage and itemsPerRow also set goToIndex's page size of 8.
        return 2;
    }

    @Override
    public int itemsPerRow() {
        return 4;
    }

    @Override
    public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
        return S8ScrollView.FillingOrder.ColumnFirst;
    }

    @Override
    public void onCurrentPageChanged(int page) {
        onCurrentPageChanged(page, false);
    }

    @Override
    public void onCurrentPageChanged(int page, boolean userGestured) {
        // currentPage is recorded before the null check so later refreshes reopen on this page
        // even without a page control.
        currentPage = page;
        if (pageControl == null) {
            return;
        }
        pageControl.setCurrentPage(page);
        if (leftScrollArrow != null) {
            // The left arrow hides on the first page, the right one on the last. With 0 pages the
            // last index is -1, so page 0 hides the right arrow too.
            leftScrollArrow.setVisibility(page == 0 ? View.INVISIBLE : View.VISIBLE);
        }
        if (rightScrollArrow != null) {
            rightScrollArrow.setVisibility(page >= pageControl.getNumberOfPages() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onNumberOfPageChanged(int numberOfPages) {
        if (pageControl != null) {
            // Keeps the page control's count in step with the scroll view, which the right-arrow
            // check in onCurrentPageChanged relies on.
            pageControl.setNumberOfPages(numberOfPages);
        }
    }
}
