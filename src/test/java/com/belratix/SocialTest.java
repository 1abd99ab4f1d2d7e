/*
 * Tests the social screen and the message center, each opened from the main menu and driven by
 * clicks followed by step. The first test reads the karma board, removes a neighbour, invites by
 * account name with a known and an unknown name, builds two views from edge-case data, visits a
 * neighbour's restaurant and returns home, then checks that a change still saves. The second test
 * accepts and rejects invites, accepts and ignores gifts, saves through applyChanges and checks
 * the server and client lists, then sends a requested part. member looks up a neighbour in the
 * server's data by profile id.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.utilities.ClientApi;
import com.belratix.dolphin.view.FriendRequestRowViewBase;
import com.belratix.dolphin.view.SocialAccountLoginView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 7: the social tabs (remove, invite by name, visit and Home) and the message center (invites, gifts, part requests), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends ScreenHarness {
    @Test
    public void removeInviteAndVisitNeighbours() throws Exception {
        SocialActivity social = open(R.id.menu_social_button, SocialActivity.class);
        ListView list = (ListView) social.findViewById(R.id.neighbors_list_table);
        // getChildAt reads only the rows already laid out, which is enough for the first row.
        assertEquals("Omar", text(list.getChildAt(0), R.id.name_label)); // karma board: most karma first
        assertEquals("4", text(list.getChildAt(0), R.id.karma_label));

        social.findViewById(R.id.my_neighbors_button).performClick();
        step(300);
        ((ListView) social.findViewById(R.id.neighbors_list_table)).getChildAt(0).findViewById(R.id.remove_button).performClick();
        step(500);
        assertTrue(shows(social, "Rosa is no longer your neighbor."));
        // Removing the neighbour takes the profile out of the server's groupMembers.
        assertNull(member(server.social.gameData, "2001"));
        assertFalse(shows(social, "Rosa"));

        social.findViewById(R.id.invite_friends_button).performClick();
        step(300);
        ((EditText) social.findViewById(R.id.invite_field)).setText("noor");
        social.findViewById(R.id.invite_friend_button).performClick();
        step(500);
        assertTrue(shows(social, "Your invite was sent to Noor."));
        // The server records the invite by the profile id of the account name entered.
        assertEquals(List.of("5001"), server.social.state.get("sentInvites"));
        ((EditText) social.findViewById(R.id.invite_field)).setText("nobody");
        social.findViewById(R.id.invite_friend_button).performClick();
        step(500);
        assertTrue(shows(social, "No player has the account name nobody."));
        StormHashMap unnamed = new StormHashMap();
        unnamed.put("userName", ""); // a suggestion with neither a user nor an account name
        // setup must not throw when the suggestion's name is empty.
        new FriendRequestRowViewBase(social).setup(unnamed);
        AppGameConstants constants = GameContext.instance().appConstants;
        // The constants are restored right after the click so the rest of the test still has them.
        GameContext.instance().appConstants = null; // the email invite before the constants are loaded
        new SocialAccountLoginView(social).findViewById(R.id.invite_email_button).performClick();
        GameContext.instance().appConstants = constants;

        social.findViewById(R.id.my_neighbors_button).performClick();
        step(300);
        ((ListView) social.findViewById(R.id.neighbors_list_table)).getChildAt(0).findViewById(R.id.visit_button).performClick();
        step(500);
        GameContext gc = GameContext.instance();
        // Three cells show that the visited board is loaded.
        assertEquals(3, gc.currentBoard().cells.size()); // Omar's restaurant
        View home = game.get().findViewById(R.id.home_button); // shown only on a neighbour's board
        assertEquals(View.VISIBLE, home.getVisibility());
        int visitingStars = DriveEngine.currentScene.getDriveStars().size();
        home.performClick();
        // Compares identity: the current board must be the player's own board object.
        assertTrue(gc.currentBoard() == gc.board);
        assertEquals(View.GONE, home.getVisibility());
        assertTrue(DriveEngine.currentScene.getDriveStars().size() > visitingStars); // own restaurant back in the scene
        // The camera's x centre must be exactly the board width divided by 240; a width of 480
        // gives 2.0.
        assertEquals(gc.board.width / 240f, DriveEngine.currentScene.camera.center.x, 0f);
        // A sync interval of 1 makes the queued event go out almost at once instead of at the
        // usual interval.
        gc.appConstants.changeEventSyncInterval = 1; // and saved again
        ClientApi.instance().setUserInfo(false, "isMusicSoundEnabled");
        // Polls up to 100 steps of 50 until no change events remain queued.
        for (int i = 0; i < 100 && gc.hasChangeEvents(); i++) {
            step(50);
        }
        assertFalse(gc.hasChangeEvents());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void messageCenterInvitesAndGifts() throws Exception {
        MessageCenterActivity center = open(R.id.menu_message_center_button, MessageCenterActivity.class);
        ListView list = (ListView) center.findViewById(R.id.main_view);
        // The two leading spaces are part of the label, and find compares the whole text with
        // equals.
        assertTrue(shows(center, "  You have 6 messages.")); // 2 gifts, 2 invites, 2 part requests
        row(list, "Pavel").findViewById(R.id.accept_button).performClick();
        row(list, "Ines").findViewById(R.id.reject_button).performClick();
        step(500);
        assertTrue(shows(center, "You turned down Ines's invite."));
        assertNull(row(list, "Ines"));
        row(list, "Rosa").findViewById(R.id.accept_gift_button).performClick();
        row(list, "Omar").findViewById(R.id.ignore_gift_button).performClick();
        step(500);
        assertTrue(shows(center, "You ignored the gift from Omar."));
        assertNull(row(list, "Omar"));
        assertNull(row(list, "Pavel")); // the unsaved accepts stay: no invite back, the gift still accepted
        assertTrue(((ReceivedGiftItem) GameContext.instance().news.getArray("receivedGifts").get(0)).hasAcceptedGift);
        StormApi.instance().applyChanges(null);
        step(500);
        Map<String, Object> data = server.social.gameData;
        GameContext gc = GameContext.instance();
        assertNotNull(member(data, "3001"));
        // The invite list is empty both on the server and on the client.
        assertTrue(((List<Object>) data.get("groupInvites")).isEmpty() && gc.groupInvites.isEmpty());
        assertEquals(4, ((List<Object>) data.get("groupMembers")).size());
        assertEquals(4, gc.groupMembers.size()); // Pavel once, on both sides
        // The accepted gift adds one item 401, and the server and client counts agree.
        assertEquals(1, ((Map<String, Object>) ((Map<String, Object>) data.get("storedItems")).get("401")).get("count"));
        assertEquals(1, gc.storedItems().get("401").count);

        // The row is found by the whole request text.
        row(list, "Omar asks for Teapot").findViewById(R.id.send_button).performClick();
        step(500);
        assertTrue(shows(center, "You sent Teapot to Omar."));
        assertNull(row(list, "Omar asks for Teapot"));
        assertEquals(1, ((List<Object>) ((Map<String, Object>) data.get("news")).get("partRequests")).size());
        // Of the 6 messages, two invites, two gifts and one part request are gone, leaving 1.
        assertTrue(shows(center, "  You have 1 messages."));
    }

    private static String text(View row, int id) {
        // Reads a label in the row view passed in.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> member(Map<String, Object> gameData, String profileId) {
        // Returns the first member whose profileId matches, or null if none does.
        for (Map<String, Object> member : (List<Map<String, Object>>) gameData.get("groupMembers")) {
            if (member.get("profileId").equals(profileId)) {
                return member;
            }
        }
        return null;
    }
}
