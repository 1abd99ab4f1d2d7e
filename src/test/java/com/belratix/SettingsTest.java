package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.controllers.RootGameController;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.model.ChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 4: a settings toggle changes the player's flag, queues its change event, and the next save takes it to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends GameHarness {
    @Test
    public void settingsToggleIsSavedAndBackGoesToMenu() throws Exception {
        startGame();
        SettingsActivity settings = MainMenuTest.openSettings(this);
        settings.findViewById(R.id.notify_comments_switch).performClick();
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

    /** Music stopped and started again (the playlist loaded anew while it plays) is heard again. */
    @Test
    public void musicPlaysAgainAfterStop() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        startGame();
        step(2500);
        assertTrue(players.get(players.size() - 1).isPlaying());
        RootGameController.initiateMusic(); // stops the music and starts it again
        step(1500);
        assertTrue(players.get(players.size() - 1).isPlaying());
    }
}
