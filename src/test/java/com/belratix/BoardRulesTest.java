package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9 (building): moving, rotating, selling and storing board items, and what can't be sold or stored. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest extends GameHarness {
    @Test
    public void moveRotateStoreSellAreSaved() throws Exception {
        GameActivity game = startGame();
        ViewUtil.popAllOverlays(); // the login dialogs closed and held back, so Back goes to the strip, not to a dialog
        ViewUtil.dontShowDialogsUntil = Long.MAX_VALUE;
        BoardManager boards = BoardManager.instance();
        Cell fern = (Cell) Board.currentBoard().getCell(Vertex.make(5, 0, 4));
        View rotate = game.findViewById(R.id.rotate_button), sell = game.findViewById(R.id.sell_button), store = game.findViewById(R.id.store_button);
        game.findViewById(R.id.build_button).performClick();
        game.marketTabView.buyItemDirect(101); // a Brick Oven from the strip, then Back: let go, later taps place nothing
        game.onBackPressed();
        MarketTest.tap(Vertex.make(1.5f, 0, 1.5f));
        MarketTest.tap(Vertex.make(1.5f, 0, 1.5f));
        assertNull(Board.currentBoard().getCell(Vertex.make(1, 0, 1)));
        game.findViewById(R.id.build_button).performClick();
        MarketTest.tap(Vertex.make(5.5f, 0, 4.5f)); // picked up: a fern can be sold or stored, not turned
        assertEquals(List.of(View.GONE, View.VISIBLE, View.VISIBLE), List.of(rotate.getVisibility(), sell.getVisibility(), store.getVisibility()));
        game.findViewById(R.id.build_button).performClick(); // leaving build mode: the picked-up fern stays where it was
        assertEquals(fern, Board.currentBoard().getCell(Vertex.make(5, 0, 4)));
        game.findViewById(R.id.build_button).performClick();
        MarketTest.tap(Vertex.make(5.5f, 0, 4.5f));
        MarketTest.tap(Vertex.make(1.5f, 0, 0.5f)); // shown there
        MarketTest.tap(Vertex.make(1.5f, 0, 0.5f)); // put down
        assertEquals(View.GONE, store.getVisibility());
        assertEquals(120, fern.x);
        assertEquals(0, fern.z);
        Cell shelf = boards.addCell(Vertex.make(1, 0, 1), 950);
        boards.addCell(Vertex.make(4, 0, 1), 901);
        MarketTest.tap(Vertex.make(1.5f, 0, 1.5f)); // the shelf picked up, turned and put down
        rotate.performClick();
        assertEquals(1050, shelf.itemId);
        MarketTest.tap(Vertex.make(1.5f, 0, 1.5f));
        MarketTest.tap(Vertex.make(4.5f, 0, 1.5f)); // the second fern sold: its selling price back
        sell.performClick();
        assertEquals(5000 - 90 - 80 + 40, GameContext.instance().userInfo.cash);
        MarketTest.tap(Vertex.make(1.5f, 0, 0.5f)); // the first fern stored
        store.performClick();
        assertEquals(1, boards.numberOfItemsInStorage(901));
        assertEquals(View.GONE, store.getVisibility());
        game.marketTabView.buyItemDirect(901); // back from the strip's storage, not paid again
        MarketTest.tap(Vertex.make(5.5f, 0, 0.5f));
        MarketTest.tap(Vertex.make(5.5f, 0, 0.5f));
        assertEquals(0, boards.numberOfItemsInStorage(901));
        assertEquals(5000 - 90 - 80 + 40, GameContext.instance().userInfo.cash);
        List<String> events = GameContext.instance().changeEvents.stream().map(e -> e.getClass().getSimpleName()).collect(Collectors.toList());
        assertTrue(events.toString(), events.containsAll(List.of("MoveCell", "PlaceItem", "RotateCell", "StoreCell", "SellCell", "UnstoreItem")));
        saveNow();
        assertEquals(cells(Board.currentBoard().getCells()), cells((List<?>) server.board.get("cells")));
        assertEquals(5000 - 90 - 80 + 40, ((Number) server.userInfo().get("cash")).intValue());
        assertEquals(0, ((Number) ((Map<?, ?>) ((Map<?, ?>) server.social.gameData.get("storedItems")).get("901")).get("count")).intValue());
    }

    @Test
    public void whatCannotBeSoldOrStored() throws Exception {
        GameActivity game = startGame();
        BoardManager boards = BoardManager.instance();
        Cell host = (Cell) Board.currentBoard().getCell(Vertex.make(2, 0, 1)), table = (Cell) Board.currentBoard().getCell(Vertex.make(3, 0, 3));
        assertFalse(boards.sellCell(host)); // the last host table
        game.findViewById(R.id.build_button).performClick();
        MarketTest.tap(Vertex.make(2.5f, 0, 1.5f));
        game.findViewById(R.id.sell_button).performClick();
        assertEquals(host, Board.currentBoard().getCell(Vertex.make(2, 0, 1))); // refused from the screen too
        MarketTest.tap(Vertex.make(2.5f, 0, 1.5f)); // put back
        assertFalse(boards.storeCell(host));
        assertFalse(boards.storeCell(table)); // not storable
        assertFalse(boards.sellCell(new Cell(Vertex.make(1, 0, 1), 0)));
        assertEquals(7, Board.currentBoard().getCells().size());
        assertNull(boards.addCell(Vertex.make(2, 0, 1), 901)); // on another item
    }
}
