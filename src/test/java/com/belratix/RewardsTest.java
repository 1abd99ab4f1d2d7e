/*
 * Tests two kinds of rewards by playing the game in real time and tapping them. A dish cooked on
 * the stove yields a reward that is tapped once it can be collected; later a table that is both
 * watered and dirty is tapped twice for a second reward. waitFor polls the game state between
 * steps, and serverLogin reads the saved state back through a login over HTTP, so the final checks
 * compare the client with what the server kept. The cash values are absolute and assume the player
 * starts this JVM with 5000 cash.
 */
package com.belratix;

import static com.belratix.CustomersTest.cell;
import static com.belratix.CustomersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.view.InteractiveRewardDriveStar;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: rewards dropped by customers and by neighbours' help are collected by a tap and saved (own JVM: absolute cash). */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends GameHarness {
    @Test
    public void rewardsCollectedByTapAndSaved() throws Exception {
        GameActivity activity = startGame();
        Cell table = cell(3, 3), stove = cell(0, 2);
        BoardManager.instance().startContractCell(stove, 1002); // Apple Pie, 60: 8 XP over buying and two stages
        BoardManager.instance().prepareContractCell(stove);
        // Moves the start back 120 so the second prepare call finds the pie cooked.
        stove.startTime -= 120;
        BoardManager.instance().prepareContractCell(stove);
        InteractiveRewardDriveStar rewards = InteractiveReward.instance().interactiveRewardDriveStar();
        waitFor(() -> !rewards.rewards().isEmpty() && rewards.rewards().get(0).canCollect());
        tap(activity, rewards.rewards().get(0).getPosition());
        step(1500);
        // 5000 - 60 + 6 = 4946, an absolute value that only holds because nothing else in this JVM
        // has changed the cash.
        assertEquals(4946, GameContext.instance().userInfo.cash);
        waitFor(() -> (table.flags & ItemBase.CELL_FLAG_WATERED) != 0 && (table.flags & ItemBase.CELL_FLAG_DIRTY) != 0);
        // Two taps at (3.5, 3.5), the middle of the table at cell (3, 3).
        tap(activity, Vertex.make(3.5f, 0, 3.5f));
        tap(activity, Vertex.make(3.5f, 0, 3.5f));
        waitFor(() -> !rewards.rewards().isEmpty() && rewards.rewards().get(0).canCollect());
        // After the taps the table is no longer watered.
        assertEquals(0, table.flags & ItemBase.CELL_FLAG_WATERED);
        tap(activity, rewards.rewards().get(0).getPosition());
        // A long step so the game reaches its sync interval and saves.
        step(7000);
        Map<?, ?> login = serverLogin();
        Map<?, ?> user = (Map<?, ?>) ((Map<?, ?>) login.get("gameData")).get("userInfo");
        Map<?, ?> counter = (Map<?, ?>) ((List<?>) ((Map<?, ?>) login.get("board")).get("cells")).get(1);
        // The counter's saved state changes the total: with state 3, for example, 5000 - 60 + 25 +
        // 6 × 2 = 4977.
        assertEquals(5000 - 60 + 25 + 6 * (5 - (Integer) counter.get("state")), user.get("cash"));
        assertEquals(GameContext.instance().userInfo.experience, user.get("experience"));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Waits at most 300 steps of 50, that is 15000 ms of game time, before the final assert
        // fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            step(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Map<?, ?> serverLogin() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/api/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Closing the output stream sends the POST with an empty body.
        c.getOutputStream().close();
        // The JSON reply is parsed into plain maps and lists.
        return new ObjectMapper().readValue(c.getInputStream(), Map.class);
    }
}
