package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belratix.app.R_2;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app logs in to the stand-in, fills GameContext and shows the player's board and HUD. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameHarness {
    @Test
    public void loginFillsContextAndShowsHud() throws Exception {
        GameActivity activity = startGame();
        GameContext gc = GameContext.instance();
        assertNotNull(gc.items);
        assertNotNull(gc.appConstants);
        assertTrue(gc.board.cells.size() > 0);
        assertEquals("Cash 5,000", ((TextView) activity.findViewById(R_2.id.cash_label)).getText().toString());
    }
}
