package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.app.controllers.helpers.RestaurantSelectionManager;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ScrollView;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.CustomizeDialogView;
import com.belratix.dolphin.view.RedeemDialogView;
import com.belratix.dolphin.view.TutorialArrowDriveStar;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9 (market) and the tutorial's market gating of job 12. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest extends GameHarness {
    /** A tap on the board, as GameActivity hands it on (past rewards and walking avatars). */
    static void tap(Vertex at) {
        // A tap at board point 1.5, 0, 1.5 lands in the cell at 1, 0, 1, as the later getCell
        // checks show.
        RestaurantSelectionManager.instance().selectionHandler().tappedAtPoint(at);
    }

    private MarketActivity openMarket(GameActivity game) throws Exception {
        // The click only records the MarketActivity intent; the activity is then built by hand,
        // without that intent.
        game.findViewById(R.id.market_button).performClick();
        assertEquals(MarketActivity.class, nextScreen());
        return Robolectric.buildActivity(MarketActivity.class).setup().get();
    }

    private static View firstItem(MarketActivity market) {
        // The first view in the scroll view's item list, so the result depends on the subcategory
        // currently shown.
        return ((S8ScrollView) market.findViewById(R.id.scroll_view)).getItemViews().get(0);
    }

    @Test
    public void buyPlaceAndSave() throws Exception {
        GameActivity game = startGame();
        MarketActivity market = openMarket(game);
        assertEquals(2, market.getNumberOfItems()); // the stoves, the strip's first category
        market.findViewById(R.id.subcategory1_button).performClick();
        assertEquals(1, market.getNumberOfItems());
        firstItem(market).performClick(); // Brick Oven, 500
        // After an item is chosen the game waits in market mode, and the following tap places the
        // item.
        assertEquals(GameActivity.MODE_MARKET, game.mode);
        tap(Vertex.make(1.5f, 0, 1.5f));
        assertEquals(101, Board.currentBoard().getCell(Vertex.make(1, 0, 1)).itemId);
        // Cash falls from 5000 to 4500 by the oven's cost of 500.
        assertEquals(4500, GameContext.instance().userInfo.cash);
        // The placement is queued as a PlaceItem change event, which the next save sends.
        assertTrue(GameContext.instance().changeEvents.stream().anyMatch(e -> e instanceof CafeBoardManager.PlaceItem));
        saveNow();
        assertEquals(3, server.board.get("cells").toString().split("itemId=101").length); // two stoves now
    }

    @Test
    public void colourVariantIsPickedAndBought() throws Exception {
        GameActivity game = startGame();
        // Tab 4 is selected before the market opens, so the market shows that category.
        game.marketTabView.selectTab(4); // decorations
        MarketActivity market = openMarket(game);
        market.findViewById(R.id.subcategory3_button).performClick();
        assertEquals(1, market.getNumberOfItems()); // one vase, three colours
        firstItem(market).performClick();
        ViewGroup content = market.findViewById(android.R.id.content);
        // The customize dialog is added as the content view's last child, which is why the last
        // child is read.
        View customize = content.getChildAt(content.getChildCount() - 1);
        assertTrue(customize instanceof CustomizeDialogView);
        TextView price = customize.findViewById(R.id.coins_label);
        assertEquals("120", price.getText().toString());
        customize.findViewById(R.id.color_button_2).performClick();
        // Colour 2 costs 150 against the default's 120, and that is the price charged: cash ends
        // at 5000 minus 150, for variant item 961.
        assertEquals("150", price.getText().toString());
        customize.findViewById(R.id.buy_button).performClick();
        tap(Vertex.make(1.5f, 0, 1.5f));
        assertEquals(961, Board.currentBoard().getCell(Vertex.make(1, 0, 1)).itemId);
        assertEquals(5000 - 150, GameContext.instance().userInfo.cash);
        saveNow();
        assertTrue(server.board.get("cells").toString().contains("itemId=961"));
    }

    /** A finger down and up at the middle of the view, through the screen's touch handling: the view on top there takes it. */
    private static void touch(Activity activity, View view) throws InterruptedException {
        // The first step lets layout give the view its place and size; a view at 100, 200 sized 40
        // by 20 is then touched at 120, 210.
        step(100); // laid out
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up use the same point with a 50 ms gap, so the decor view sees a simple tap at
        // that spot.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        step(100);
    }

    /** Unlocking a turned item for gems unlocks all its turns, so a second try charges nothing. */
    @Test
    public void turnedItemIsUnlockedOnce() throws Exception {
        startGame();
        Item turned = GameContext.instance().items.get(1050); // the Corner Shelf turned once (unturned: 950)
        // The gem price is set to 5; the first tryUnlock charges it and returns true, the second
        // finds the item already unlocked and returns false, so the gem count drops by exactly 5.
        turned.setUnlockFp(5);
        int gems = GameContext.instance().userInfo.favorAmount;
        assertTrue(turned.tryUnlock());
        assertTrue(turned.isUnlocked());
        assertFalse(turned.tryUnlock());
        assertEquals(gems - 5, GameContext.instance().userInfo.favorAmount);
    }

    /**
     * Runs on a 640 by 360 dp landscape screen so that the strip's buttons sit where the touches
     * below expect them.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi") // the start's screen
    public void notEnoughCashGemsOrNeighborsShowsDialog() throws Exception {
        GameActivity game = startGame();
        MarketActivity market = openMarket(game);
        // Cash is cut to 100 only after the market has opened, so the first item can't be afforded
        // and a redeem dialog shows in place of market mode.
        GameContext.instance().userInfo.cash = 100;
        firstItem(market).performClick();
        ViewGroup content = market.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof RedeemDialogView);
        assertEquals(GameActivity.MODE_NONE, game.mode);
        content.getChildAt(content.getChildCount() - 1).findViewById(R.id.main_button).performClick(); // the offer's Buy
        ViewGroup packs = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.items_list);
        assertEquals("Coin Pouch - 5 Gems", ((TextView) packs.getChildAt(0)).getText().toString()); // the cash store
        assertEquals(2, packs.getChildCount());
        long cash = ((Number) server.userInfo().get("cash")).longValue();
        packs.getChildAt(0).performClick();
        assertEquals(20, GameContext.instance().userInfo.favorAmount);
        saveNow();
        assertTrue(((Number) server.userInfo().get("cash")).longValue() >= cash + 500); // 500 coins for 5 gems (and customers' pay)
        assertTrue(GameContext.instance().userInfo.cash >= cash + 500);
        assertFalse(ViewUtil.isProcessingShowing()); // the busy overlay went with the save's reply
        assertEquals(1, BoardManager.instance().numberOfItemsInStorage(9901)); // the pack is stored on both sides
        assertEquals(1, ((Number) ((Map<?, ?>) ((Map<?, ?>) server.social.gameData.get("storedItems")).get("9901")).get("count")).intValue());
        ViewUtil.popAllOverlays(); // the login dialogs closed, and held back while the touches run: nothing lies over the strip
        ViewUtil.dontShowDialogsUntil = Long.MAX_VALUE;
        game.findViewById(R.id.build_button).performClick();
        touch(game, game.marketTabView.findViewById(R.id.add_cash_button)); // the strip's coin store, above the bottom bar
        // The coin store is category 99 with two items, the same two packs the redeem dialog
        // listed.
        assertEquals(99, GameContext.instance().marketTabs.get(game.marketTabView.selectedTabIndex()).category);
        assertEquals(2, game.marketTabView.getNumberOfItems());
        touch(game, game.marketTabView.findViewById(R.id.add_favor_button)); // and its gem store
        assertTrue(find(AppBase.instance().currentActivity().findViewById(android.R.id.content), BuyGemsView.class) != null);
        touch(game, game.findViewById(R.id.menu_button)); // the bar's buttons still take their touches
        assertEquals(MainMenuActivity.class, nextScreen());
        // Dialogs are allowed again so that the gem and neighbour warnings below can appear.
        ViewUtil.dontShowDialogsUntil = 0;
        // With no gems left the 3-gem chair is refused, while the Steel Range is refused for
        // neighbours instead, so each need has its own message.
        GameContext.instance().userInfo.favorAmount = 0;
        market = openMarket(game);
        market.itemSelected(402, true); // Velvet Chair, 3 gems
        assertEquals("You need more Gems.", lastDialogText(market));
        market.itemSelected(102, true); // Steel Range, 5 neighbours
        assertEquals("You need more neighbors for this.", lastDialogText(market));
        // addCell returns null for item 402 too, and its warning lands on the game screen rather
        // than on the market.
        assertNull(BoardManager.instance().addCell(Vertex.make(1, 0, 1), 402)); // the board's own check
        assertEquals("You need more Gems.", lastDialogText(game));
        assertEquals(GameActivity.MODE_NONE, game.mode);
    }

    /** Where the board shows tutorial arrows. */
    private static String arrowStars() {
        // An arrow counts only if it is a TutorialArrowDriveStar whose first billboard is visible;
        // the positions are joined by a list's toString, so no arrows gives "[]".
        return DriveEngine.currentScene.getDriveStars().stream().filter(star -> star instanceof TutorialArrowDriveStar
                && !star.billboardList()[0].isHidden()).map(star -> star.position.toString()).collect(Collectors.toList()).toString();
    }

    private static String lastDialogText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Each warning is the content view's last child and carries its text in description_label.
        return ((TextView) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.description_label)).getText().toString();
    }

    @Test
    public void tutorialStepAllowsOnlyItsCategoryUntilServing() throws Exception {
        // The property is cleared in finally, so later tests get the normal player even when login
        // throws.
        System.setProperty("new_player", "true"); // the stand-in's new player, at step 0
        GameActivity game;
        try {
            game = startGame();
        } finally {
            System.clearProperty("new_player");
        }
        assertTrue(game.marketTabView.buttons[0].isEnabled()); // stoves, category 7
        assertFalse(game.marketTabView.buttons[1].isEnabled()); // counters
        View arrow = game.findViewById(R.id.tutorial_arrow), marketButton = game.findViewById(R.id.market_button);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        step(100); // laid out: the arrow stands just above the Market button, on its middle
        int[] a = new int[2], m = new int[2];
        arrow.getLocationInWindow(a);
        marketButton.getLocationInWindow(m);
        // The arrow's bottom edge must meet the button's top, and their horizontal centres must
        // match; integer division rounds each half-width down.
        assertEquals(m[1], a[1] + arrow.getHeight());
        assertEquals(m[0] + marketButton.getWidth() / 2, a[0] + arrow.getWidth() / 2);
        firstItem(openMarket(game)).performClick(); // Brick Oven: step 1, an arrow on the board
        assertEquals("[(1.0, 0.0, 2.0)]", arrowStars());
        // A tap at 1.5, 0, 2.5 places the oven in cell 1, 0, 2, the cell the arrow pointed at.
        tap(Vertex.make(1.5f, 0, 2.5f));
        Cell oven = (Cell) Board.currentBoard().getCell(Vertex.make(1, 0, 2));
        assertEquals(101, oven.itemId);
        BoardManager boards = BoardManager.instance(); // Cupcakes: start, mix, (cooked) frost, serve
        assertTrue(boards.startContractCell(oven, 1001));
        boards.prepareContractCell(oven);
        // Moving startTime back by 30 makes the oven count as cooked without waiting, so the
        // second prepare frosts the cupcakes.
        oven.startTime -= 30;
        boards.prepareContractCell(oven);
        assertTrue(boards.harvestContractCell(oven));
        assertEquals("[]", arrowStars());
        assertTrue(game.marketTabView.buttons[1].isEnabled());
        saveNow();
        assertEquals(2, server.userInfo().get("tutorialState"));
    }
}
