/*
 * Lets the restaurant simulation run with step(), finds board items by grid point with cell(), and
 * taps the game's GL view by projecting a world vertex to a screen point. The first test follows a
 * customer from seating through eating to a dirty table, taps the reward that appears, and then
 * cleans the table. Others find a wandering promoter and tap it, and call findFreeTable and
 * orderFood directly on prepared cells. The last one spaces reward billboards at measured screen
 * offsets to check how far one tap reaches.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Waiter;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.view.RewardBillboardPrimitive;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: customers are seated and served from counters, tables are cleaned; the promoter shows its ad; rewards' tap radius. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest extends GameHarness {
    @Test
    public void customerIsServedAndTableCleaned() throws Exception {
        GameActivity activity = startGame();
        Cell counter = cell(0, 3), table = cell(3, 3);
        boolean served = false;
        // Runs up to 300 steps of 50, stopping once the table is dirty. served records whether, at
        // any step, the table held cupcakes while a chair next to it had a customer.
        for (int i = 0; i < 300 && (table.flags & ItemBase.CELL_FLAG_DIRTY) == 0; i++) {
            step(50);
            served |= table.secondaryItemId == 1001 && (cell(2, 3).getAvatar() != null || cell(4, 3).getAvatar() != null);
        }
        assertTrue(served);
        // The waiter's portion came from this counter, which is left with 4.
        assertEquals(4, counter.state);
        assertTrue((table.flags & ItemBase.CELL_FLAG_DIRTY) != 0);
        step(1500);
        // Taps where the first reward billboard currently is, then waits before tapping the table
        // itself.
        tap(activity, InteractiveReward.instance().interactiveRewardDriveStar().rewards().get(0).getPosition());
        step(1500);
        tap(activity, Vertex.make(3.5f, 0, 3.5f));
        assertEquals(0, table.flags & ItemBase.CELL_FLAG_DIRTY);
        assertEquals(0, table.secondaryItemId);
    }

    @Test
    public void promoterTapShowsAd() throws Exception {
        GameActivity activity = startGame();
        Avatar promoter = null;
        for (int i = 0; i < 100 && promoter == null; i++) {
            step(50);
            for (Avatar avatar : GameController.instance().avatars) {
                // Keeps the last promoter seen in this step; the outer loop stops at the first
                // step that finds one.
                promoter = avatar.isPromoter() ? avatar : promoter;
            }
        }
        assertNotNull(promoter);
        step(1000);
        // Rounds the promoter's position to its grid cell and taps that cell's centre.
        tap(activity, Vertex.make(Math.round(promoter.x) + 0.5f, 0, Math.round(promoter.z) + 0.5f));
        step(100);
        assertNotNull(activity.findViewById(R.id.ad_image_view));
    }

    /** A customer gets a chair nobody sits on at a table nobody has reserved. */
    @Test
    public void freeTableChoice() throws Exception {
        startGame();
        Cell table = cell(3, 3), left = cell(2, 3), right = cell(4, 3);
        Wall.RestaurantDoor door = ((WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE)).doors().get(0);
        right.setAvatar(null);
        left.setAvatar(new Avatar());
        table.setTableReserved(false);
        // Right chair free, left chair taken, table not reserved: the first element of the result
        // is the free right chair.
        assertSame(right, BoardManager.instance().findFreeTable(door)[0]);
        left.setAvatar(null);
        table.setTableReserved(true);
        // With both chairs free but the table reserved, no table is found at all.
        assertNull(BoardManager.instance().findFreeTable(door));
    }

    /** The waiter takes a portion from a counter that has some; an emptied counter loses its dish. */
    @Test
    public void counterChoice() throws Exception {
        startGame();
        // The empty counter is added straight to the cell list, not through addCell.
        Cell counter = cell(0, 3), empty = new Cell(Vertex.make(1, 0, 4), 201);
        Board.currentBoard().cells.add(empty);
        counter.state = 1;
        assertEquals(1001, Waiter.instance().orderFood(cell(3, 3)).id);
        assertEquals(0, counter.secondaryItemId);
        assertEquals(0, empty.state);
        // Only the counter with one portion could serve. After the first order empties it, the
        // second order finds nothing.
        assertNull(Waiter.instance().orderFood(cell(3, 3)));
    }

    /** A tap collects the rewards within the radius of the reward tapped, and none farther. */
    @Test
    public void collectionRadius() throws Exception {
        GameActivity activity = startGame();
        for (int i = 0; i < 3; i++) {
            InteractiveReward.instance().addReward(InteractiveReward.RewardType.Cash, 10, cell(5, 4));
        }
        step(1500);
        List<RewardBillboardPrimitive> rewards = InteractiveReward.instance().interactiveRewardDriveStar().rewards();
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(5.5f, 0, 4.5f));
        int radius = InteractiveReward.collectionRadius();
        rewards.get(0).setPosition(worldAt(p, 0));
        rewards.get(1).setPosition(worldAt(p, radius - 5));
        rewards.get(2).setPosition(worldAt(p, -radius - 5));
        // The rewards sit at screen offsets 0, radius-5 and -(radius+5) from the tapped cell. A
        // tap at 2·radius+5 is more than a radius from all three, so nothing is collected. With
        // radius 40, for example, the nearest is the second one, 45 px away.
        tap(activity, worldAt(p, 2 * radius + 5));
        step(100);
        assertTrue(rewards.get(0).canCollect());
        // Tapping the first reward also collects the second, radius-5 away, but not the third,
        // radius+5 away.
        tap(activity, worldAt(p, 0));
        step(100);
        assertFalse(rewards.get(0).canCollect());
        assertFalse(rewards.get(1).canCollect());
        assertTrue(rewards.get(2).canCollect());
    }

    /**
     * Turns a screen point shifted dx pixels sideways back into a world vertex, which the tests
     * use as a billboard position or a tap target.
     */
    private static Vertex worldAt(CGPoint p, float dx) {
        return DriveEngine.currentScene.worldPointFromScreenPoint(new CGPoint(p.x + dx, p.y), 0, 0, 0);
    }

    static Cell cell(int x, int z) {
        return (Cell) Board.currentBoard().getCell(Vertex.make(x, 0, z));
    }

    static void tap(GameActivity activity, Vertex at) {
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(at);
        long now = SystemClock.uptimeMillis();
        // These tests send a lone ACTION_UP event at the projected point as a tap, with no DOWN
        // event before it.
        activity.glview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }
}
