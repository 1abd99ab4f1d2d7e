/*
 * Tests the quest menu against progress made through direct BoardManager calls instead of taps.
 * openQuestMenu starts the game, checks that the quest button asks for QuestMenuActivity, and
 * builds that screen; row renders a quest's title and progress as one string, for example "Open
 * for business 0/2". savedGems forces a save and returns the gem count the server then holds, so
 * each value on the client can be compared with its saved copy. One test serves dishes to complete
 * a quest and place a table for another, and the other pays gems to finish quest parts.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.activity.QuestMenuActivity;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.QuestProgressDialogView;
import com.belratix.server.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the quest menu, progress from the player's actions, completion and its reward, finishing a part with gems. */
@RunWith(RobolectricTestRunner.class)
public class QuestsTest extends GameHarness {

    /** Logs in and opens the quest menu from the game screen. */
    private ListView openQuestMenu() throws Exception {
        startGame().findViewById(R.id.quest_button).performClick();
        assertEquals(QuestMenuActivity.class, nextScreen());
        // The menu is built fresh, without the intent the game screen started, because the test
        // only needs its list.
        Activity menu = Robolectric.buildActivity(QuestMenuActivity.class).setup().get();
        return (ListView) menu.findViewById(R.id.quest_table_view);
    }

    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.quest_row_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.quest_row_progress)).getText();
    }

    /** Saves now (not at the next sync interval) and gives the gems the stand-in then holds. */
    static long savedGems(GameServerStandIn server) throws Exception {
        saveNow();
        // The parsed number may be an Integer or a Long, so it is read through Number.
        return ((Number) server.userInfo().get("favorAmount")).longValue();
    }

    @Test
    public void menuListsProgressAndServingCompletesQuestWithSavedReward() throws Exception {
        ListView list = openQuestMenu();
        GameController.instance().gameStopped(); // the game loop held: no customer pays for a dish between a save and its check
        // Four quests are listed at the start; row 2 is not checked here.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Open for business 0/2", row(list, 0));
        assertEquals("Good neighbours 0/3", row(list, 1));
        assertEquals("Window display 0/1", row(list, 3));

        GameContext gc = GameContext.instance();
        int gems = gc.userInfo.favorAmount;
        // The cell at vertex (0, 0, 2) is used as the stove for both dishes.
        Cell stove = (Cell) Board.currentBoard().getCell(Vertex.make(0, 0, 2));
        BoardManager boards = BoardManager.instance();
        // Two dishes match the 2 steps of the first quest.
        for (int dish = 0; dish < 2; dish++) { // Cupcakes: start, mix, (cooked) frost, serve to the counter
            assertTrue(boards.startContractCell(stove, 1001));
            boards.prepareContractCell(stove);
            // Moving startTime back by 30 makes the cooking count as done, so the next
            // prepareContractCell does the frosting stage.
            stove.startTime -= 30;
            boards.prepareContractCell(stove);
            assertTrue(boards.harvestContractCell(stove));
            // After dish 0 the first quest shows 1/2; after dish 1 it is complete and leaves the
            // list, so row 0 becomes the next quest, "Good neighbours 0/3".
            assertEquals(dish == 0 ? "Open for business 1/2" : "Good neighbours 0/3", row(list, 0));
        }
        step(200);
        assertNotNull(find(game.get().getWindow().getDecorView(), QuestCompleteDialogView.class));
        // Completing the quest rewards 3 gems, both on the client and in the save.
        assertEquals(gems + 3, gc.userInfo.favorAmount);
        assertEquals(gems + 3, savedGems(server));

        long cash = gc.userInfo.cash;
        assertNotNull(boards.addCell(Vertex.make(1, 0, 1), 301)); // Window display: place a round table
        // The count goes 4 to 3 after the first quest and 3 to 2 once placing the table completes
        // "Window display".
        assertEquals(2, list.getAdapter().getCount());
        // The table costs 100 and the quest pays 150, so the cash rises by 50 in total.
        assertEquals(cash - 100 + 150, gc.userInfo.cash);
        // Called only to force the save; the gem count it returns is not needed.
        savedGems(server);
        assertEquals(gc.userInfo.cash, ((Number) server.userInfo().get("cash")).longValue());
    }

    @Test
    public void finishingPartWithGemsTakesThem() throws Exception {
        ListView list = openQuestMenu();
        // Row 1 is "Good neighbours", whose progress dialog opens on click.
        View questRow = list.getAdapter().getView(1, null, list);
        questRow.performClick();
        step(200);
        QuestProgressDialogView dialog = find(list.getRootView(), QuestProgressDialogView.class);
        int gems = GameContext.instance().userInfo.favorAmount;
        // Finishing the first part costs 3 gems and moves the quest from 0/3 to 1/3.
        dialog.findViewById(R.id.quest_progress_row_view1).findViewById(R.id.finish_with_fp_button).performClick();
        assertEquals(gems - 3, GameContext.instance().userInfo.favorAmount);
        assertEquals("Good neighbours 1/3", row(list, 1));
        assertEquals(gems - 3, savedGems(server));
        // One gem is below the 3 the first part cost, so finishing the second part must show the
        // message instead of paying.
        GameContext.instance().userInfo.favorAmount = 1;
        dialog.findViewById(R.id.quest_progress_row_view2).findViewById(R.id.finish_with_fp_button).performClick();
        step(200);
        assertEquals("You need more Gems.", ((TextView) find(list.getRootView(), MessageDialogView.class).findViewById(R.id.description_label)).getText());
        // The dialog is built with a null argument and shown; the test passes if this does not
        // throw.
        new QuestCompleteDialogView(list.getContext(), null).show(); // a completion whose quest isn't known
    }
}
