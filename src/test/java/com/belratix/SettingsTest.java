package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belratix.app.R_2;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.model.ChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a settings toggle changes the player's flag, queues its change event, and the next save takes it to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends GameHarness {
    @Test
    public void settingsToggleIsSavedAndBackGoesToMenu() throws Exception {
        startGame();
        SettingsActivity settings = MainMenuTest.openSettings(this);
        settings.findViewById(R_2.id.notify_comments_switch).performClick();
        assertFalse(GameContext.instance().userInfo.isNotifyCommentsEnabled);
        ChangeEvent queued = GameContext.instance().changeEvents.get(GameContext.instance().changeEvents.size() - 1);
        assertEquals("isNotifyCommentsEnabled", ((ChangeEvent.UserInfo) queued).setting);
        for (int i = 0; i < 200 && !Boolean.FALSE.equals(server.userInfo().get("isNotifyCommentsEnabled")); i++) {
            step(50);
        }
        assertEquals(false, server.userInfo().get("isNotifyCommentsEnabled"));
        settings.onBackPressed();
        assertEquals(MainMenuActivity.class, nextScreen());
    }
}
