/*
 * Tests a stove cell at board point (0,2) and a counter at (0,3) on the starting board. start()
 * launches the game and looks both cells up, tapStove() taps the stove, and cooking() writes the
 * stove's dish, state and start time directly, so a test can place it at any age without waiting.
 * The tests cover choosing and paying for a dish, the taps that mix, frost and serve it, the ready
 * and spoiled time limits, which counter gets served, the error when there is no counter, cleaning
 * a spoiled stove, and speeding up with gems.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.ProductionActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 10: cooking on a stove, serving to a counter, cleaning and speeding up, and the timing rules. */
@RunWith(RobolectricTestRunner.class)
public class CookingTest extends GameHarness {
    private GameActivity game;
    private Cell stove, counter;

    /**
     * Must run before any other helper, since the stove and counter fields are only set here; both
     * lookups assume the starting board has items at those points.
     */
    private void start() throws Exception {
        game = startGame();
        stove = (Cell) Board.currentBoard().getCell(Vertex.make(0, 0, 2));
        counter = (Cell) Board.currentBoard().getCell(Vertex.make(0, 0, 3));
    }

    /**
     * Taps the centre of the stove's unit square, so the tap falls inside the cell and not on an
     * edge it shares with a neighbour.
     */
    private void tapStove() {
        MarketTest.tap(Vertex.make(0.5f, 0, 2.5f));
    }

    /** Cupcakes (maturity 30, lifespan 3600) on the stove, both stages done, started secondsAgo. */
    private void cooking(int secondsAgo) {
        stove.secondaryItemId = 1001;
        stove.state = 2;
        // Backdating the start time stands in for waiting: cooking(30) puts the start 30 seconds
        // back, exactly the cupcakes' maturity.
        stove.startTime = GameContext.instance().now() - secondsAgo;
    }

    @Test
    public void cookPrepareWaitAndServe() throws Exception {
        start();
        tapStove();
        // A tap on an idle stove asks for the dish screen; the test then builds that activity
        // itself to act on it.
        assertEquals(ProductionActivity.class, nextScreen());
        ProductionActivity dishes = Robolectric.buildActivity(ProductionActivity.class).setup().get();
        assertSame(stove, dishes.factoryCell);
        ((S8ScrollView) dishes.findViewById(R.id.scroll_view)).getItemViews().get(0).performClick(); // Cupcakes, 20
        assertEquals(1001, stove.secondaryItemId);
        // The starting 5000 cash less the 20 the cupcakes cost.
        assertEquals(4980, GameContext.instance().userInfo.cash);
        tapStove(); // mix the batter: the timer starts
        assertEquals(1, stove.state);
        tapStove();
        assertEquals(1, stove.state); // not cooked yet: nothing to frost or serve
        // A tap on a stove that is still cooking only shows the speed-up price; the gem count
        // stays at its starting 25.
        assertEquals(25, GameContext.instance().userInfo.favorAmount); // the first tap only tells the price
        assertEquals("Tap again to finish it now for 2 gems", infoText());
        // Moves the start 30 seconds back, so the 30-second maturity has passed.
        stove.startTime -= 30;
        tapStove(); // frost
        int portions = counter.state;
        tapStove(); // serve
        assertEquals(0, stove.secondaryItemId);
        // One serve adds ten portions to the counter, whatever it held before.
        assertEquals(portions + 10, counter.state);
        assertTrue(GameContext.instance().changeEvents.stream().anyMatch(e -> e instanceof ChangeEvent.HarvestRestaurantContractCell));
        assertTrue("each sound played has its file", ShadowLog.getLogsForTag("Game").stream().noneMatch(log -> log.msg.startsWith("no sound")));
    }

    @Test
    public void cookingRules() throws Exception {
        start();
        cooking(29);
        // Ready from exactly 30 seconds: 29 is not enough.
        assertFalse(stove.canHarvestContract());
        cooking(30);
        assertTrue(stove.canHarvestContract());
        cooking(3599);
        assertFalse(stove.isDead());
        // Lifespan is counted from the start time too: at 3599 the dish is still fine, at 3600 it
        // is spoiled, can only be cleaned, and can no longer be harvested.
        cooking(3600);
        assertTrue(stove.isDead() && stove.canClean() && !stove.canHarvestContract());
        // a counter holding the dish is filled before an empty one; one holding another dish is not used
        Cell empty = BoardManager.instance().addCell(Vertex.make(1, 0, 0), 201);
        assertSame(counter, BoardManager.instance().serveItem(1001, 10));
        // Once the counter holds a different dish, serveItem passes it over for the empty counter.
        counter.secondaryItemId = 1002;
        assertSame(empty, BoardManager.instance().serveItem(1001, 10));
    }

    @Test
    public void noCounterFails() throws Exception {
        start();
        Board.currentBoard().removeCell(counter);
        cooking(60);
        // The dish is cooked (60 > 30), but with no counter on the board the serve is refused and
        // the stove keeps its dish.
        tapStove();
        assertEquals(1001, stove.secondaryItemId);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(dialogText(content).contains(game.getString(R.string.error_no_counter)));
    }

    @Test
    public void spoiledStoveIsCleaned() throws Exception {
        start();
        GameContext.instance().appConstants.changeEventSyncInterval = 3600; // no save sends the event before it is read
        // 4000 seconds is past the 3600 lifespan, so this tap cleans the stove instead of serving.
        cooking(4000);
        tapStove();
        assertEquals(0, stove.secondaryItemId);
        assertTrue(GameContext.instance().changeEvents.stream().anyMatch(e -> e.csv().startsWith("ClearContractCell")));
    }

    @Test
    public void speedUpWithFavorPoints() throws Exception {
        start();
        cooking(0);
        tapStove(); // selects it, tells the price
        assertEquals(25, GameContext.instance().userInfo.favorAmount);
        tapStove();
        // Finishing at once cost 2 gems (25 to 23), the price the info label quoted.
        assertEquals(23, GameContext.instance().userInfo.favorAmount);
        assertTrue(stove.canHarvestContract());
        GameContext.instance().userInfo.favorAmount = 1;
        cooking(0);
        stove.flags = 0;
        // With 1 gem against a 2-gem price, the tap that pays opens the "need more" dialog
        // instead.
        tapStove(); // still selected: this tap pays
        assertTrue(dialogText(game.findViewById(android.R.id.content)).contains("You need more Gems."));
    }

    private String infoText() {
        return ((TextView) game.findViewById(R.id.info_label)).getText().toString();
    }

    /**
     * Collects the text of every TextView under the group, depth first and with no separators, so
     * contains() checks can match text split across neighbouring views.
     */
    private static String dialogText(ViewGroup group) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                text.append(((TextView) group.getChildAt(i)).getText());
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                text.append(dialogText((ViewGroup) group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
