/*
 * Tests the profile screen by opening it from the main menu, clicking its buttons and calling step
 * so the server's replies arrive, then checking both the texts shown and what the server stored.
 * Client changes live in the GameContext singleton and reach the server only when a save runs,
 * which here is forced with StormApi.applyChanges. Rows of the news-feed list are built straight
 * from its adapter with getView, so their positions and contents can be checked even when they are
 * not laid out on screen.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.view.ReceivedGiftRowView;
import com.belratix.dolphin.view.WallRowView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the profile's tabs (comments posted and deleted, news-feed gifts accepted and ignored, part requests, name and avatar, achievement ranks) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ScreenHarness {
    @Test
    public void commentsPostAndDelete() throws Exception {
        ProfileActivity profile = open(R.id.menu_profile_button, ProfileActivity.class);
        assertTrue(shows(profile, "Your cupcakes are the best!"));
        ((EditText) profile.findViewById(R.id.comment_field)).setText("Fresh bread today");
        profile.findViewById(R.id.post_button).performClick();
        // Gives the post time to reach the server and the wall time to redraw before the texts are
        // checked.
        step(500);
        assertTrue(shows(profile, "Your comment was posted."));
        assertTrue(shows(profile, "Fresh bread today"));
        // find returns the TextView itself, and the three getParent calls climb to the WallRowView
        // holding it, so this cast relies on the text sitting three levels deep in the row's
        // layout.
        WallRowView posted = (WallRowView) find(profile, "Fresh bread today").getParent().getParent().getParent();
        posted.findViewById(R.id.delete_button).performClick();
        step(500);
        assertFalse(shows(profile, "Fresh bread today"));
        // After the delete, the server's wall for profile 1001 holds a single comment again.
        assertEquals(1, wall("1001").size());
        profile.setProfileId("2001"); // Rosa's profile, comments still the tab shown
        step(500);
        // The new profile's comment appears without clicking a tab.
        assertTrue(shows(profile, "Nice tables, Rosa."));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newsFeedGiftsDetailsAndAchievements() throws Exception {
        ProfileActivity profile = open(R.id.menu_profile_button, ProfileActivity.class);
        profile.findViewById(R.id.my_neighbors_button).performClick();
        step(500);
        assertTrue(shows(profile, "Omar visited your bakery."));
        // row builds every adapter row, so the part request is found even if it would be scrolled
        // off.
        assertNotNull(row((ListView) profile.findViewById(R.id.newsfeed_table), "Rosa asks for Tea Cup"));
        ListView feed = (ListView) profile.findViewById(R.id.newsfeed_table);
        // Position 0 is the gifts header, so positions 1 and 2 are the two received gifts.
        giftRow(feed, 1).findViewById(R.id.accept_gift_button).performClick();
        // The accept updates the stored item count on the client at once, with no step.
        assertEquals(1, GameContext.instance().storedItems().get("401").count);
        giftRow(feed, 2).findViewById(R.id.ignore_gift_button).performClick();
        step(500);
        assertTrue(shows(profile, "You ignored the gift from Omar."));
        List<?> kept = GameContext.instance().news.getArray("receivedGifts"); // the unsaved accept stays
        assertTrue(kept.size() == 1 && ((ReceivedGiftItem) kept.get(0)).hasAcceptedGift);
        // Sends the queued change events now instead of waiting for the sync interval, then the
        // step lets the server store them.
        StormApi.instance().applyChanges(null);
        step(500);
        List<Map<String, Object>> gifts = (List<Map<String, Object>>) ((Map<String, Object>) server.social.gameData.get("news")).get("receivedGifts");
        assertEquals(1, gifts.size());
        assertEquals(true, gifts.get(0).get("hasAcceptedGift"));
        // With one gift left, the feed is the gifts header at 0, the accepted gift at 1 and the
        // requests header at 2; these views are kept to be passed back as recycled views.
        View giftsHeader = feed.getAdapter().getView(0, null, feed), requestsHeader = feed.getAdapter().getView(2, null, feed);
        GameContext.instance().news.remove("receivedGifts"); // both sections empty: recycled image headers give way to blank ones
        GameContext.instance().news.remove("partRequests");
        profile.refresh();
        step(300);
        // With both sections emptied the headers move to positions 0 and 1, and handing the old
        // header views in as convertView checks that the adapter does not reuse them as image
        // headers.
        assertFalse(feed.getAdapter().getView(0, giftsHeader, feed) instanceof ImageView);
        assertFalse(feed.getAdapter().getView(1, requestsHeader, feed) instanceof ImageView);

        profile.findViewById(R.id.invite_friends_button).performClick();
        step(300);
        assertTrue(shows(profile, "3 Neighbors"));
        // The name is changed twice, so the later check shows that the last name entered is the
        // one saved.
        for (String name : new String[] { "Bea", "Chef Bea" }) {
            profile.findViewById(R.id.change_name_button).performClick();
            step(100);
            ((EditText) profile.findViewById(R.id.name_field)).setText(name);
            profile.findViewById(R.id.ok_button).performClick();
        }
        profile.findViewById(R.id.avatar_button).performClick();
        step(100);
        ((ViewGroup) profile.findViewById(R.id.avatars_list)).getChildAt(0).performClick();
        StormApi.instance().applyChanges(null);
        step(500);
        // Clearing the name lets the loop below tell when the login reply has filled it in again.
        GameContext.instance().userInfo.name = null;
        AppBase.instance().login(); // a second login: the stand-in kept the name and the avatar
        // Polls for at most 100 steps of 50, that is 5000 ms; if the name never arrives, the
        // assert below fails.
        for (int i = 0; i < 100 && GameContext.instance().userInfo.name == null; i++) {
            step(50);
        }
        assertEquals("Chef Bea", GameContext.instance().userInfo.name);
        assertEquals("default", GameContext.instance().userInfo.avatar);

        profile.findViewById(R.id.achievement_button).performClick();
        step(300);
        // Three neighbours are below the five this achievement asks for, so its rank stays 0.
        assertTrue(shows(profile, "Good Neighbor: Have 5 neighbors. Rank 0 of 2"));
        assertTrue(shows(profile, "Sweet Tooth: Serve 50 dishes. Rank 1 of 2")); // the data's rank
        assertTrue(shows(profile, "Grateful Guest: Accept a gift. Rank 1 of 2")); // raised by the accepted gift, kept by the stand-in
        // The server's saved achievement ranks hold 1 under id 40.
        assertEquals(1, ((Map<String, Object>) server.userInfo().get("achievementRanks")).get("40"));
    }

    /**
     * Builds a fresh row view, so a position that holds a header makes the cast throw
     * ClassCastException.
     */
    private static ReceivedGiftRowView giftRow(ListView list, int position) {
        return (ReceivedGiftRowView) list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> wall(String profileId) {
        return (List<Map<String, Object>>) ((Map<String, Object>) server.social.state.get("comments")).get(profileId);
    }
}
