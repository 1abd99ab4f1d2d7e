/*
 * Checks the main menu's screens and the music setting by driving activities the way Android
 * would. A click only records the next intent in Robolectric's shadow application; open then reads
 * that intent, checks its class and builds the activity from it, while nextScreen reads it without
 * building anything. Each read takes the intent queued before it, so every click has to be paired
 * with exactly one read in that order. openSettings chains the game's menu button, the main menu
 * and its settings button, and takes any GameHarness so that other tests can reach settings the
 * same way.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.activity.EnsembleActivity;
import com.belratix.dolphin.activity.HelpActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.activity.SocialActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 4 (the main menu and its screens) and job 16 (music follows its setting). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends GameHarness {
    @Test
    public void eachMenuButtonOpensItsScreenAndCloses() throws Exception {
        GameActivity game = startGame();
        // buttons and opened are paired by index, so both lists must keep the same order and
        // length.
        int[] buttons = { R.id.menu_settings_button, R.id.menu_help_button, R.id.menu_invite_button, R.id.menu_camera_button,
                R.id.menu_social_button, R.id.menu_profile_button, R.id.menu_message_center_button, R.id.menu_ensemble_button };
        List<Class<? extends Activity>> opened = List.of( SettingsActivity.class, HelpActivity.class, InviteActivity.class, ScreenShotActivity.class,
                SocialActivity.class, ProfileActivity.class, MessageCenterActivity.class, EnsembleActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            // Each round reopens the menu from the game screen, since every screen's close button
            // returns to GameActivity.
            game.findViewById(R.id.menu_button).performClick();
            Activity menu = open(MainMenuActivity.class);
            menu.findViewById(buttons[i]).performClick();
            Activity screen = open(opened.get(i));
            screen.getWindow().getDecorView().findViewById(R.id.close_button).performClick();
            assertEquals(opened.get(i).getSimpleName() + " closes to the game", GameActivity.class, nextScreen());
        }
        game.findViewById(R.id.menu_button).performClick();
        // Back on the menu itself must also return to the game.
        open(MainMenuActivity.class).onBackPressed();
        assertEquals(GameActivity.class, nextScreen());
    }

    @Test
    public void musicStopsWhenItsToggleIsOff() throws Exception {
        // Every MediaPlayer the app creates is captured through the create listener, and the info
        // provider gives any source a 60000 ms length so that Robolectric lets the players prepare
        // and play.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startGame();
        step(1500);
        // Only one player exists after login, so players.get(0) is the game music.
        assertEquals(1, players.size());
        assertTrue("the game music plays after login", players.get(0).isPlaying());
        // The switch is flipped through the real settings screen, so both the stored setting and
        // the player are checked right after the click.
        openSettings(this).findViewById(R.id.music_switch).performClick();
        assertFalse(GameContext.instance().userInfo.isMusicSoundEnabled);
        assertFalse(players.get(0).isPlaying());
        // Waiting again lets game-loop ticks run, and the music must stay off through them.
        step(1500);
        assertFalse("the game loop keeps it off", players.get(0).isPlaying());
    }

    static SettingsActivity openSettings(GameHarness test) throws Exception {
        test.game.get().findViewById(R.id.menu_button).performClick();
        open(MainMenuActivity.class).findViewById(R.id.menu_settings_button).performClick();
        return open(SettingsActivity.class);
    }

    /** Opens the screen the app asked for, as Android would, after checking it is the expected one. */
    static <T extends Activity> T open(Class<T> expected) throws Exception {
        // getNextStartedActivity removes the intent it returns, so a second open without a new
        // click finds null and fails the assertion.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the recorded intent hands its extras to the screen, and step then runs any
        // work the screen posted while starting.
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        step(100);
        return screen;
    }
}
