package com.belratix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.BitakHubManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.view.ChooseStoreView;
import com.belratix.dolphin.view.SaleDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 14: buying through the sale dialog and the billing stand-in; job 16: the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends GameHarness {
    /**
     * The login queue's sale shows the store's prices; its buy offers the Play Store and the web shop, each with its
     * price; a purchase ends unpaid (the web shop's payment page opens outside the app and is never paid), and only a
     * test-paid one is credited.
     */
    @Test
    public void saleDialogPurchaseEndsUnpaidUnlessTestPays() throws Exception {
        GameActivity activity = startGame();
        SaleDialogView sale = null;
        for (int i = 0; i < 60 && sale == null; i++) {
            sale = find(activity.findViewById(android.R.id.content), SaleDialogView.class);
            if (sale == null) {
                ViewUtil.popAllOverlays(); // the player closes the dialogs queued before the sale
                step(500);
            }
        }
        assertEquals("$3.99", ((TextView) sale.findViewById(R.id.price_text_1)).getText().toString());
        assertEquals("$4.99", ((TextView) sale.findViewById(R.id.normal_price_text_1)).getText().toString());
        for (int i = 0; i < 20 && BitakHubManager.getProducts().isEmpty(); i++) { // a save's reply asks for the country, then loads the web shop's offers
            StormApi.instance().applyChanges(AppBase.instance()::receiveSaveFarmStateResponse);
            step(250);
        }
        int favor = GameContext.instance().userInfo.favorAmount;
        sale.findViewById(R.id.buy_button_1).performClick();
        ChooseStoreView choice = find(activity.findViewById(android.R.id.content), ChooseStoreView.class);
        assertEquals("Play Store $3.99", ((TextView) choice.findViewById(R.id.store_button)).getText().toString());
        assertEquals("Web shop $3.79", ((TextView) choice.findViewById(R.id.web_button)).getText().toString());
        choice.findViewById(R.id.store_button).performClick();
        step(1000);
        assertEquals(favor, GameContext.instance().userInfo.favorAmount);
        assertEquals((long) favor, ((Number) server.userInfo().get("favorAmount")).longValue());
        try {
            BillingClient.testPurchasesSucceed = true;
            sale.findViewById(R.id.buy_button_1).performClick();
            find(activity.findViewById(android.R.id.content), ChooseStoreView.class).findViewById(R.id.store_button).performClick();
            for (int i = 0; i < 40 && GameContext.instance().userInfo.favorAmount == favor; i++) {
                step(100);
            }
        } finally {
            BillingClient.testPurchasesSucceed = false;
        }
        assertEquals(favor + 100, GameContext.instance().userInfo.favorAmount);
        assertEquals(favor + 100L, ((Number) server.userInfo().get("favorAmount")).longValue());
        sale.findViewById(R.id.buy_button_1).performClick();
        find(activity.findViewById(android.R.id.content), ChooseStoreView.class).findViewById(R.id.web_button).performClick();
        Intent page = null;
        for (int i = 0; i < 40 && (page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            step(100);
        }
        assertEquals(Intent.ACTION_VIEW, page.getAction()); // the web shop's payment page, outside the app
        assertEquals(server.address() + "/hub/pay/intention-1", page.getDataString());
        StormApi.instance().applyChanges(AppBase.instance()::receiveSaveFarmStateResponse); // back in the game: never paid
        step(1000);
        assertEquals(favor + 100, GameContext.instance().userInfo.favorAmount);
        assertEquals(favor + 100L, ((Number) server.userInfo().get("favorAmount")).longValue());
    }

    /** The manifest's push receiver gets a push broadcast without harm. */
    @Test
    public void pushBroadcastReachesRegisteredReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message", "Your cupcakes are ready");
        assertEquals("com.misavik.bakerystory.C2DMReceiver",
                app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("C2DM").size());
    }
}
