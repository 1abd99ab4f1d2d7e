package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belratix.app.R_2;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;

import java.util.List;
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
        BoardManager boards = BoardManager.instance();
        Cell fern = (Cell) Board.currentBoard().getCell(Vertex.make(5, 0, 4));
        game.findViewById(R_2.id.build_button).performClick();
        MarketTest.tap(Vertex.make(5.5f, 0, 4.5f)); // picked up
        MarketTest.tap(Vertex.make(1.5f, 0, 0.5f)); // shown there
        MarketTest.tap(Vertex.make(1.5f, 0, 0.5f)); // put down
        assertEquals(120, fern.x);
        assertEquals(0, fern.z);
        Cell shelf = boards.addCell(Vertex.make(1, 0, 1), 950);
        assertTrue(boards.rotateCell(shelf));
        assertEquals(1050, shelf.itemId);
        assertTrue(boards.storeCell(fern));
        assertEquals(1, boards.numberOfItemsInStorage(901));
        assertTrue(boards.sellCell(shelf));
        List<String> events = GameContext.instance().changeEvents.stream().map(e -> e.getClass().getSimpleName()).collect(Collectors.toList());
        assertTrue(events.toString(), events.containsAll(List.of("MoveCell", "PlaceItem", "RotateCell", "StoreCell", "SellCell")));
        AppBase.instance().syncTime = 0;
        AppBase.instance().saveFarmStateToServer();
        step(1000);
        String cells = server.board.get("cells").toString();
        assertFalse(cells, cells.contains("itemId=901") || cells.contains("itemId=950") || cells.contains("itemId=1050"));
        assertEquals(6, Board.currentBoard().getCells().size()); // no out-of-sync reload
    }

    @Test
    public void whatCannotBeSoldOrStored() throws Exception {
        startGame();
        BoardManager boards = BoardManager.instance();
        Cell host = (Cell) Board.currentBoard().getCell(Vertex.make(2, 0, 1)), table = (Cell) Board.currentBoard().getCell(Vertex.make(3, 0, 3));
        assertFalse(boards.sellCell(host)); // the last host table
        assertFalse(boards.storeCell(host));
        assertFalse(boards.storeCell(table)); // not storable
        assertFalse(boards.sellCell(new Cell(Vertex.make(1, 0, 1), 0)));
        assertEquals(7, Board.currentBoard().getCells().size());
        assertNull(boards.addCell(Vertex.make(2, 0, 1), 901)); // on another item
    }
}
