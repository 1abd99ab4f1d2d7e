package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.utilities.ClientApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 3: login fills GameContext and the HUD, the periodic save, the offline cache, and the error replies (Retry logs in again and loads the server's state). */
@RunWith(RobolectricTestRunner.class)
public class StartAndSaveTest extends GameHarness {
    @Test
    public void startSaveLoginFromCacheAndErrors() throws Exception {
        GameActivity activity = startGame();
        GameContext gc = GameContext.instance();
        assertNotNull(gc.items.get(101));
        assertTrue(gc.board.cells.size() > 0);
        assertEquals("Cash 5,000", text(activity, R.id.cash_label)); // 4,900 and the day's bonus of 100

        // a setting switched off is queued and sent by the game loop's save; the reply's cash wins over the local one
        gc.appConstants.changeEventSyncInterval = 1;
        ClientApi.instance().setUserInfo(false, "isMusicSoundEnabled");
        gc.userInfo.cash = 1;
        for (int i = 0; i < 200 && gc.userInfo.cash < 5000; i++) {
            step(50);
        }
        assertTrue(gc.userInfo.cash >= 5000); // customers may have earned some meanwhile

        // next login: the cached system data version is sent, the stand-in leaves the system data out, the cache fills it
        AppBase app = AppBase.instance();
        int items = gc.items.size(), slots = gc.categorySlots.size();
        gc.items = null;
        gc.categorySlots = null;
        gc.quests = null;
        app.loginCallResult = null;
        RootAppBase.isNetworkAlive = false; // as at the game's re-login: no save starts while the login is out
        app.login();
        for (int i = 0; i < 200 && app.loginCallResult == null; i++) {
            step(50);
        }
        assertNull(app.loginCallResult.getDictionary("gameData").get("items"));
        assertEquals(items, gc.items.size());
        assertEquals("Brick Oven", gc.items.get(101).name);
        assertEquals(slots, gc.categorySlots.size());
        assertNotNull(gc.quests.get("1"));
        assertFalse(gc.userInfo.isMusicSoundEnabled); // the stand-in kept the saved setting
        assertEquals("no second bonus the same day", 0, gc.loginInfo.bonusCash);

        // one test method, as the game's singletons outlive it: a save the stand-in refuses, then a refused login
        server.userInfo().put("cash", 100); // the server's cash fell below the client's: it refuses a Brick Oven (500)
        assertNotNull(BoardManager.instance().addCell(Vertex.make(1, 0, 1), 101));
        String outOfSync = gc.appResources.getDictionary("dialogOutOfSync").getDictionary("dialogMessageDictionary").getString("description");
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < 200 && !shows(screen, outOfSync); i++) {
            step(50);
        }
        assertTrue(shows(screen, outOfSync));

        server.refuseLogin = true;
        app.login();
        for (int i = 0; i < 200 && !ViewUtil.isConnectionErrorShowing(); i++) {
            step(50);
        }
        assertTrue(shows(screen, "Login Failed"));

        // Retry logs in again as the start does, and loads the server's state
        server.refuseLogin = false;
        ((View) label(screen, "Login Failed").getParent()).findViewById(R.id.main_button).performClick();
        for (int i = 0; i < 200 && !RootAppBase.isNetworkAlive; i++) {
            step(50);
        }
        assertTrue(app.loginCallResult.getBoolean("success"));

        // a fern sold while the server can't be reached: the failed save stops saving, and Retry's login brings the server's board back
        server.away = true;
        assertTrue(BoardManager.instance().sellCell((Cell) gc.board.getCell(Vertex.make(5, 0, 4))));
        saveNow();
        for (int i = 0; i < 200 && !ViewUtil.isConnectionErrorShowing(); i++) {
            step(50);
        }
        assertFalse(RootAppBase.isNetworkAlive);
        server.away = false;
        ((View) label(screen, "Could not reach").getParent()).findViewById(R.id.main_button).performClick();
        for (int i = 0; i < 200 && !RootAppBase.isNetworkAlive; i++) {
            step(50);
        }
        assertEquals(cells((List<?>) server.board.get("cells")), cells(gc.board.getCells()));
        assertEquals(901, gc.board.getCell(Vertex.make(5, 0, 4)).itemId);
        assertTrue(BoardManager.instance().sellCell((Cell) gc.board.getCell(Vertex.make(5, 0, 4)))); // and saving goes on
        saveNow();
        assertEquals(cells(gc.board.getCells()), cells((List<?>) server.board.get("cells")));
    }

    /** The screen turning on while the game is stopped and its screen is gone leaves the game stopped. */
    @Test
    public void screenOnWithGameScreenGone() throws Exception {
        startGame();
        game.pause().stop().destroy();
        game = null;
        GameController.instance().screenOff();
        GameController.instance().screenOn();
        assertTrue(GameController.instance().isGameStopped());
    }

    private static String text(GameActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, String text) {
        return label(v, text) != null;
    }

    private static TextView label(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = label(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
