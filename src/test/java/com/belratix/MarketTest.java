package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R_2;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.RestaurantSelectionManager;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.S8ScrollView;
import com.belratix.cafe.CafeBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.RedeemDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9 (market) and the tutorial's market gating of job 12. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest extends GameHarness {
    /** A tap on the board, as GameActivity hands it on (past rewards and walking avatars). */
    static void tap(Vertex at) {
        RestaurantSelectionManager.instance().selectionHandler().tappedAtPoint(at);
    }

    private MarketActivity openMarket(GameActivity game) throws Exception {
        game.findViewById(R_2.id.market_button).performClick();
        assertEquals(MarketActivity.class, nextScreen());
        return Robolectric.buildActivity(MarketActivity.class).setup().get();
    }

    private static View firstItem(MarketActivity market) {
        return ((S8ScrollView) market.findViewById(R_2.id.scroll_view)).getItemViews().get(0);
    }

    @Test
    public void buyPlaceAndSave() throws Exception {
        GameActivity game = startGame();
        MarketActivity market = openMarket(game);
        assertEquals(2, market.getNumberOfItems()); // the stoves, the strip's first category
        market.findViewById(R_2.id.subcategory1_button).performClick();
        assertEquals(1, market.getNumberOfItems());
        firstItem(market).performClick(); // Brick Oven, 500
        assertEquals(GameActivity.MODE_MARKET, game.mode);
        tap(Vertex.make(1.5f, 0, 1.5f));
        assertEquals(101, Board.currentBoard().getCell(Vertex.make(1, 0, 1)).itemId);
        assertEquals(4500, GameContext.instance().userInfo.cash);
        assertTrue(GameContext.instance().changeEvents.stream().anyMatch(e -> e instanceof CafeBoardManager.PlaceItem));
        AppBase.instance().syncTime = 0;
        AppBase.instance().saveFarmStateToServer();
        step(1000);
        assertEquals(3, server.board.get("cells").toString().split("itemId=101").length); // two stoves now
    }

    @Test
    public void notEnoughCashGemsOrNeighborsShowsDialog() throws Exception {
        GameActivity game = startGame();
        MarketActivity market = openMarket(game);
        GameContext.instance().userInfo.cash = 100;
        firstItem(market).performClick();
        ViewGroup content = market.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof RedeemDialogView);
        assertEquals(GameActivity.MODE_NONE, game.mode);
        GameContext.instance().userInfo.favorAmount = 0;
        market.itemSelected(402, true); // Velvet Chair, 3 gems
        assertEquals("You need more Gems.", lastDialogText(market));
        market.itemSelected(102, true); // Steel Range, 5 neighbours
        assertEquals("You need more neighbors for this.", lastDialogText(market));
        assertNull(BoardManager.instance().addCell(Vertex.make(1, 0, 1), 402)); // the board's own check
        assertEquals("You need more Gems.", lastDialogText(game));
        assertEquals(GameActivity.MODE_NONE, game.mode);
    }

    private static String lastDialogText(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(content.getChildCount() - 1).findViewById(R_2.id.description_label)).getText().toString();
    }

    @Test
    public void tutorialStepAllowsOnlyItsCategory() throws Exception {
        GameActivity game = startGame();
        GameContext.instance().userInfo.tutorialState = 0;
        TutorialParser.instance().updateTutorialUI();
        assertTrue(game.marketTabView.buttons[0].isEnabled()); // stoves, category 7
        assertFalse(game.marketTabView.buttons[1].isEnabled()); // counters
        GameContext.instance().userInfo.tutorialState = 2;
        TutorialParser.instance().updateTutorialUI();
        assertTrue(game.marketTabView.buttons[1].isEnabled());
    }
}
