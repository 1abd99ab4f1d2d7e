/*
 * Walks from the game's menu button to the main menu and on to the ensemble list. At each step it
 * checks which screen was asked for and builds that activity itself. It checks the two rows and
 * which one can be redeemed, then redeems the complete set and checks the dialog, the two-gem
 * reward, the item count, the disabled button and the server's saved gems.
 */
package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.activity.EnsembleActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.EnsembleListView;
import com.belratix.dolphin.view.RedeemEnsembleDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the ensemble list from the main menu, and redeeming a complete set. */
@RunWith(RobolectricTestRunner.class)
public class EnsembleTest extends GameHarness {
    @Test
    public void listShowsSetsAndRedeemingCompleteOneGrantsReward() throws Exception {
        startGame().findViewById(R.id.menu_button).performClick();
        assertEquals(MainMenuActivity.class, nextScreen());
        Robolectric.buildActivity(MainMenuActivity.class).setup().get().findViewById(R.id.menu_ensemble_button).performClick();
        assertEquals(EnsembleActivity.class, nextScreen());
        Activity screen = Robolectric.buildActivity(EnsembleActivity.class).setup().get();
        // The rows are the children of the list view's first child.
        ViewGroup rows = (ViewGroup) find(screen.findViewById(R.id.xib_container), EnsembleListView.class).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("Tea set", ((TextView) rows.getChildAt(0).findViewById(R.id.name_label)).getText().toString());
        assertFalse(rows.getChildAt(1).findViewById(R.id.redeem_button).isEnabled());

        GameContext gc = GameContext.instance();
        // Gems are read before redeeming, so the reward is checked as a difference of 2.
        int gems = gc.userInfo.favorAmount;
        rows.getChildAt(0).findViewById(R.id.redeem_button).performClick();
        step(100);
        assertNotNull(find(screen.getWindow().getDecorView(), RedeemEnsembleDialogView.class));
        assertEquals(gems + 2, gc.userInfo.favorAmount);
        // Redeeming the set uses up item 912.
        assertEquals(0, UserItem.loadById(912).count);
        assertFalse(rows.getChildAt(0).findViewById(R.id.redeem_button).isEnabled());
        // The server's saved gem count matches the local one after the reward.
        assertEquals(gems + 2, QuestsTest.savedGems(server));
    }
}
