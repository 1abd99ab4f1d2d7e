package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.RateUsDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.OfferActivity;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.SaleDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: after login AppBase.showDialogOnLogin shows the stand-in's daily bonus, then its queued dialogs (a quest intro after a sale too, then a notice to the offers page), one per tick; they wait while the game screen is gone. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest extends GameHarness {
    @Test
    public void bonusThenAdThenNoticesOnePerTick() throws Exception {
        GameActivity activity = startGame();
        DailyBonusView bonus = waitFor(activity, DailyBonusView.class);
        assertEquals("100", ((TextView) bonus.findViewById(R.id.bonus_label)).getText().toString());
        assertSame("day 1 of 4 is the current one", S8Bitmap.getBitmap(activity, R.drawable.bonus_curr_day_backgr),
                ((BitmapDrawable) ((ImageView) bonus.findViewById(R.id.day1_image_view)).getDrawable()).getBitmap());
        bonus.findViewById(R.id.okay_button).performClick();
        activity.onBackPressed(); // the game screen goes: the queued dialogs wait for it, no crash
        game.pause().stop().destroy();
        step(2500);
        activity = (game = Robolectric.buildActivity(GameActivity.class).setup()).get();
        waitFor(activity, PromotionAdDialogView.class).dismiss();
        DialogView notice = waitFor(activity, AnnouncementDialogView.class);
        assertNull("one dialog per tick", find(activity.findViewById(android.R.id.content), RateUsDialogView.class));
        notice.dismiss();
        waitFor(activity, RateUsDialogView.class).dismiss();
        waitFor(activity, SaleDialogView.class).dismiss();
        waitFor(activity, QuestAlertDialogView.class).dismiss();
        waitFor(activity, MessageDialogView.class).findViewById(R.id.main_button).performClick();
        assertEquals(OfferActivity.class, nextScreen());
        WebView offers = Robolectric.buildActivity(OfferActivity.class).setup().get().findViewById(R.id.offer_view);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here takes a market link
        assertTrue(shadowOf(offers).getWebViewClient().shouldOverrideUrlLoading(offers, "market://details?id=x"));
    }

    /** A reply naming a dialog key the app resources lack shows nothing and says so. */
    @Test
    public void unknownDialogKeyShowsNothing() throws Exception {
        GameActivity activity = startGame();
        StormHashMap reply = new StormHashMap();
        reply.put("dialogMessageResourceKey", "dialogNoSuchKey");
        ViewGroup content = activity.findViewById(android.R.id.content);
        int shown = content.getChildCount();
        assertFalse(DialogManager.instance().showDialog(activity, reply));
        assertEquals(shown, content.getChildCount());
    }

    /** A notice's "/delegate" link with no query string is taken by the dialog. */
    @Test
    public void delegateLinkWithoutQueryIsTaken() throws Exception {
        GameActivity activity = startGame();
        MandatoryNotice notice = new MandatoryNotice();
        notice.html = "<a href=\"http://127.0.0.1/delegate\">Later</a>";
        AppBase.instance().showMandatoryDialog(notice);
        MandatoryDialogView dialog = waitFor(activity, MandatoryDialogView.class);
        WebView page = dialog.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/delegate"));
        dialog.dismiss(); // it has no button; the next test's dialogs would wait behind it
    }

    private static <T extends View> T waitFor(GameActivity activity, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T view = find(activity.findViewById(android.R.id.content), type);
            if (view != null) {
                return view;
            }
            step(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
