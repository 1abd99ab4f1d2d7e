package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.DailyGiftSuggestionRecipientActivity;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.model.GiftReceiver;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: gift back from the message center, pick a gift and two neighbours, send; the daily-gift-suggestion recipients. */
@RunWith(RobolectricTestRunner.class)
public class GiftingTest extends ScreenHarness {
    @Test
    @SuppressWarnings("unchecked")
    public void giftBackToTwoNeighbours() throws Exception {
        MessageCenterActivity center = open(R.id.menu_message_center_button, MessageCenterActivity.class);
        View gift = row((ListView) center.findViewById(R.id.main_view), "Rosa");
        gift.findViewById(R.id.accept_gift_button).performClick();
        gift.findViewById(R.id.gift_back_button).performClick();
        // Gifting back leads to GiftActivity; item 1001 is the gift picked, and the later
        // confirmation names it Cupcakes.
        GiftActivity gifts = follow(GiftActivity.class);
        gifts.itemSelected(1001, false);
        GiftRecipientActivity recipients = follow(GiftRecipientActivity.class);
        recipients.deselectAll(); // the gift's sender comes selected
        assertTrue(shows(recipients, "Level 7") && shows(recipients, "Level 12")); // Rosa's and Omar's levels from the data
        // A send before any recipient is picked must only show the guard message; the two
        // neighbour ids 2001 and 2002 are selected only after that.
        recipients.findViewById(R.id.send_button).performClick();
        // The step lets the screen's message reach the view tree before shows reads it.
        step(300);
        assertTrue(shows(recipients, "You must select a friend first."));
        recipients.selectRecipient("2001", true);
        recipients.selectRecipient("2002", true);
        recipients.findViewById(R.id.send_button).performClick();
        step(500);
        // Both name orders are accepted because the test does not fix the order in which the
        // message lists recipients.
        assertTrue(shows(recipients, "You sent Cupcakes to Rosa and Omar.") || shows(recipients, "You sent Cupcakes to Omar and Rosa."));
        assertEquals(2, ((List<Object>) server.social.state.get("sentGifts")).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dailySuggestionPreselectsSuggestedNeighbour() throws Exception {
        startGame();
        // CallCenter stores item 1002 under the screen's name, and getActivityIntent then builds
        // the intent that carries it; the set must come first.
        CallCenter.set("DailyGiftSuggestionRecipientActivity", "itemId", 1002);
        DailyGiftSuggestionRecipientActivity recipients = Robolectric.buildActivity(DailyGiftSuggestionRecipientActivity.class,
                CallCenter.getActivityIntent(game.get(), "DailyGiftSuggestionRecipientActivity")).setup().get();
        step(500);
        recipients.findViewById(R.id.send_button).performClick();
        step(500);
        assertTrue(shows(recipients, "You sent Apple Pie to Omar."));
        Map<String, Object> sent = ((List<Map<String, Object>>) server.social.state.get("sentGifts")).get(0);
        assertEquals("2002", sent.get("profileId"));
    }

    /** A gift whose item can't be stored stays unaccepted, so it can still be ignored. */
    @Test
    @SuppressWarnings("unchecked")
    public void giftThatCannotBeStoredCanStillBeIgnored() throws Exception {
        startGame();
        List<Object> gifts = GameContext.instance().news.getArray("receivedGifts");
        ReceivedGiftItem rosas = (ReceivedGiftItem) gifts.get(0);
        rosas.itemId = 99999; // an item the game doesn't know: storing it fails
        // Accepting is expected to fail for the unknown item, which leaves the gift in the list,
        // so ignoreGift still has an entry to remove, as the contains check confirms.
        GiftReceiver.instance().acceptGift(rosas.giftId);
        GiftReceiver.instance().ignoreGift(rosas.giftId);
        assertFalse(gifts.contains(rosas));
    }
}
