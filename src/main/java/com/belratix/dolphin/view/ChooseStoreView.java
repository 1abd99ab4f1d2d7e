/*
 * Offers two ways to buy one product identifier: a Play Store button priced from S8GoogleIAB's SKU
 * details and a web-shop button priced by BitakHubManager. The Play button closes the dialog and
 * calls S8GoogleIAB.purchaseProduct. The web button closes the dialog, turns on the processing
 * indicator and starts the web flow, whose callback turns the indicator off. The delegate hears of
 * a cancel in only two cases: the close button, as a user cancel, and a web flow that did not
 * start, as a non-user cancel.
 */
package com.belratix.dolphin.view;

import android.app.Activity;
import android.widget.TextView;

import com.belratix.base.BitakHubManager;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.util.iap.S8GoogleIAB;
import com.belratix.base.view.DialogView;

/**
 * Lets the player buy a product either in the Play store or in the web shop, each button showing
 * its price. Closing it counts as a purchase the user canceled.
 */
public class ChooseStoreView extends DialogView {
    public ChooseStoreView(Activity activity, String identifier, int viewTag, boolean useBitak, Object sender, StoreManager.Delegate delegate) {
        super(activity);
        S8LayoutInflater.getInflater(activity).inflate(ResourceHelper.getLayout("choose_store_view"), this, true);
        TextView storeButton = (TextView) findViewById(ResourceHelper.getId("store_button"));
        TextView webButton = (TextView) findViewById(ResourceHelper.getId("web_button"));
        String price = S8GoogleIAB.localizedAndroidPrice(S8GoogleIAB.instance().getSkuDetails(identifier));
        // Without SKU details the label reads just "Play Store " with no price.
        storeButton.setText("Play Store " + (price != null ? price : ""));
        webButton.setText("Web shop " + BitakHubManager.hubPriceByIdentifier(identifier));
        storeButton.setOnClickListener(v -> {
            dismiss();
            S8GoogleIAB.instance().purchaseProduct(identifier);
        });
        webButton.setOnClickListener(v -> {
            dismiss();
            ViewUtil.setProcessing(true);
            BitakHubManager.startBitak(identifier, started -> {
                ViewUtil.setProcessing(false);
                // A web flow that fails to start is reported as a non-user cancel, so a delegate
                // such as BuyGemsView shows its failure message.
                if (!started && delegate != null) {
                    delegate.transactionCanceled(false);
                }
            });
        });
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(v -> {
            dismiss();
            // Closing is reported as a user cancel; with a null delegate nothing is reported.
            if (delegate != null) {
                delegate.transactionCanceled(true);
            }
        });
    }
}
