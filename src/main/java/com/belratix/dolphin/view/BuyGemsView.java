/*
 * Shows a dialog with one button for each product in GameContext.androidMarketProductInfos,
 * labelled with its points, the favor-points word and its sale price. A tap calls buy, which
 * starts a StoreManager purchase of one unit with this view as the delegate. The delegate
 * callbacks drive the shared ViewUtil processing indicator: processTransaction turns it on, and
 * the response and cancel callbacks turn it off.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

/**
 * The gem store: one button per store product ("100 Gems - $0.99"); a tap buys one unit through
 * StoreManager, and this dialog receives the transaction result.
 */
public class BuyGemsView extends DialogView implements StoreManager.Delegate {
    public BuyGemsView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("buy_gems_view"), this, true);
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
        LinearLayout list = (LinearLayout) findViewById(ResourceHelper.getId("products_list"));
        String pts = getResources().getString(R.string.favor_points);
        // With no product list loaded, the dialog simply shows no buttons.
        if (GameContext.instance().androidMarketProductInfos != null) {
            for (ProductInfo info : GameContext.instance().androidMarketProductInfos) {
                Button button = new Button(context);
                button.setText(info.points + " " + pts + " - " + info.getSalePrice());
                // Each listener captures its own ProductInfo, so a button buys the product it
                // shows.
                button.setOnClickListener(v -> buy(info.id));
                list.addView(button);
            }
        }
    }

    private void buy(String productId) {
        // When in-app purchase is unsupported, the short-circuit skips beginPurchaseFlow. In
        // either failure case the processing indicator is cleared so the UI is not left busy.
        if (!StoreManager.instance().isIAPSupported() || !StoreManager.instance().beginPurchaseFlow(productId, 1, false, this)) {
            ViewUtil.setProcessing(false);
        }
    }

    @Override
    public void processTransaction() {
        ViewUtil.setProcessing(true);
    }

    @Override
    public void processTransactionResponse(StormHashMap results) {
        ViewUtil.setProcessing(false);
        // The result map goes to DialogManager to be shown, and then the current activity is
        // refreshed.
        DialogManager.instance().showDialog(getContext(), results);
        AppBase.instance().currentActivity().refresh();
    }

    @Override
    public void transactionCanceled(boolean userCanceled) {
        ViewUtil.setProcessing(false);
        // A cancel by the user is silent; only other cancellations show the failure message.
        if (!userCanceled) {
            MessageDialogView.getViewWithFailureMessage(getContext(), "Purchase failed. Please try again.").show();
        }
    }
}
