package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.belratix.app.R_2;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.view.ReceivedGiftRowView;
import com.belratix.dolphin.view.WallRowView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the profile's tabs (comments posted and deleted, news-feed gifts accepted and ignored, details, achievements) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ScreenHarness {
    @Test
    public void commentsPostAndDelete() throws Exception {
        ProfileActivity profile = open(R_2.id.menu_profile_button, ProfileActivity.class);
        assertTrue(shows(profile, "Your cupcakes are the best!"));
        ((EditText) profile.findViewById(R_2.id.comment_field)).setText("Fresh bread today");
        profile.findViewById(R_2.id.post_button).performClick();
        step(500);
        assertTrue(shows(profile, "Your comment was posted."));
        assertTrue(shows(profile, "Fresh bread today"));
        WallRowView posted = (WallRowView) find(profile, "Fresh bread today").getParent().getParent().getParent();
        posted.findViewById(R_2.id.delete_button).performClick();
        step(500);
        assertFalse(shows(profile, "Fresh bread today"));
        assertEquals(1, wall("1001").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newsFeedGiftsDetailsAndAchievements() throws Exception {
        ProfileActivity profile = open(R_2.id.menu_profile_button, ProfileActivity.class);
        profile.findViewById(R_2.id.my_neighbors_button).performClick();
        step(500);
        assertTrue(shows(profile, "Omar visited your bakery."));
        ListView feed = (ListView) profile.findViewById(R_2.id.newsfeed_table);
        giftRow(feed, 1).findViewById(R_2.id.accept_gift_button).performClick();
        assertEquals(1, GameContext.instance().storedItems().get("401").count);
        giftRow(feed, 2).findViewById(R_2.id.ignore_gift_button).performClick();
        step(500);
        assertTrue(shows(profile, "You ignored the gift from Omar."));
        StormApi.instance().applyChanges(null);
        step(500);
        List<Map<String, Object>> gifts = (List<Map<String, Object>>) ((Map<String, Object>) server.social.gameData.get("news")).get("receivedGifts");
        assertEquals(1, gifts.size());
        assertEquals(true, gifts.get(0).get("hasAcceptedGift"));

        profile.findViewById(R_2.id.invite_friends_button).performClick();
        step(300);
        assertTrue(shows(profile, "3 Neighbors"));
        profile.findViewById(R_2.id.achievement_button).performClick();
        step(300);
        assertTrue(shows(profile, "Good Neighbor: Have 5 neighbors."));
    }

    private static ReceivedGiftRowView giftRow(ListView list, int position) {
        return (ReceivedGiftRowView) list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> wall(String profileId) {
        return (List<Map<String, Object>>) ((Map<String, Object>) server.social.state.get("comments")).get(profileId);
    }
}
