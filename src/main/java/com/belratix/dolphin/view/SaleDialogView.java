/*
 * Shows a sale offer with a discount tag image, a countdown to the offer's expiry and up to three
 * purchase slots. The slots are built by matching the notice's comma-separated point amounts
 * against the store's product list. Each slot's buy button carries its product id as a tag, and
 * buyGems reads that tag. buyGems then starts an in-app purchase with this dialog as the
 * StoreManager delegate, or opens the general BuyGemsView when the tag is empty or purchases are
 * unsupported. The delegate callbacks switch the processing indicator off and report the outcome,
 * and dismiss stops the timer before closing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;

public class SaleDialogView extends DialogView implements StoreManager.Delegate {
    /**
     * Supplies the discount for the tag image, the expiry time for the timer and the point amounts
     * for the slots.
     */
    protected SaleNotice saleNotice;
    protected ImageView saleTagImage;
    protected TextView[] pointsTexts;
    protected TextView[] normalPriceTexts;
    protected TextView[] priceTexts;
    protected ImageButton[] buyButtons;
    /**
     * General buy button; its empty tag makes buyGems open the full gem store rather than a single
     * product purchase.
     */
    protected ImageButton buyButton;

    public SaleDialogView(Context context, SaleNotice saleNotice) {
        super(context);
        this.saleNotice = saleNotice;

        Resources res = this.getResources();
        String packageName = context.getPackageName();
        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.sale_dialog_view, this, true);

        findViewById(R.id.close_button).setOnClickListener(view -> {
            this.dismiss();
        });

        saleTagImage = (ImageView)findViewById(R.id.sale_tag_image);
        // The drawable is looked up by name, so a discount of 30 resolves to "dialog_sale_tag_30"
        // in this package.
        int imageId = res.getIdentifier("dialog_sale_tag_" + saleNotice.discount, "drawable", packageName);
        S8Bitmap.setImageResource(saleTagImage, imageId);

        // timer view
        timerView = (TimerView)this.findViewById(R.id.timer_view);
        // The timer keeps running until dismiss calls cleanup on it.
        timerView.setExpiredTime(saleNotice.expiredTime);

        View buyView = findViewById(R.id.buy_view);
        pointsTexts = new TextView[3];
        normalPriceTexts = new TextView[3];
        priceTexts = new TextView[3];
        buyButtons = new ImageButton[3];
        // For example "100,250,500" yields three amounts, each filling one slot in order.
        String[] points = saleNotice.displayPts.split(",");
        ArrayList<ProductInfo> productInfos = GameContext.instance().androidMarketProductInfos;
        String ptsText = getResources().getString(R.string.favor_points);
        // Counts only the amounts that matched a product, so slot ids stay contiguous from 1. For
        // example, with "100,999,500" and no product worth 999, 100 fills slot 1 and 500 fills
        // slot 2.
        int count = 0;
        for (String pointString : points) {
            // At most three slots exist in the layout, so any extra amounts are ignored.
            if (count >= 3) {
                break;
            }
            // An entry that is not a plain integer, including one with surrounding spaces, throws
            // NumberFormatException out of the constructor.
            int pt = Integer.parseInt(pointString);
            ProductInfo productInfo = null;
            // The first product whose point value equals the amount is used.
            for (ProductInfo info : productInfos) {
                if (info.points == pt) {
                    productInfo = info;
                    break;
                }
            }
            if (productInfo == null) {
                continue;
            }

            count += 1;

            // Slot views are found by a numbered name such as "points_text_2". A slot part that
            // the layout lacks comes back null and is skipped.
            TextView textView = (TextView)buyView.findViewById(res.getIdentifier("points_text_" + count, "id", packageName));
            if (textView != null) {
                textView.setText(pointString  + " " + ptsText);
            }

            // price
            textView = (TextView)buyView.findViewById(res.getIdentifier("normal_price_text_" + count, "id", packageName));
            if (textView != null) {
                String strPrice = productInfo.getRegularPrice();
                textView.setText(strPrice);
                // The target width is 66 density-independent units converted to pixels, so the
                // price text shrinks to fit that width on any screen.
                ScreenMetrics.adjustTextSizeToFitString(textView, 66 * ScreenMetrics.density, strPrice, 14);
            }

            // special price
            textView = (TextView)buyView.findViewById(res.getIdentifier("price_text_" + count, "id", packageName));
            if (textView != null) {
                String strPrice = productInfo.getSalePrice();
                textView.setText(strPrice);
                ScreenMetrics.adjustTextSizeToFitString(textView, 94 * ScreenMetrics.density, strPrice, 24);
            }

            // action
            View button = buyView.findViewById(res.getIdentifier("buy_button_" + count, "id", packageName));
            if (button != null) {
                // The product id stored here is what buyGems passes to the purchase flow.
                button.setTag(productInfo.id);
                button.setOnClickListener(this::buyGems);
            }
        }

        buyButton = (ImageButton)buyView.findViewById(R.id.buy_button);
        if (buyButton != null) {
            buyButton.setTag("");
            buyButton.setOnClickListener(this::buyGems);
        }
    }

    public void buyGems(View view) {
        // Every view wired to this handler gets a tag here, either a product id or the empty
        // string.
        String value = view.getTag().toString();
        if (!value.isEmpty() && StoreManager.instance().isIAPSupported()) {
            // Buys a quantity of 1 with this dialog receiving the callbacks. A false result means
            // no flow started and no callback will clear the indicator, so it is cleared here.
            boolean isValid = StoreManager.instance().beginPurchaseFlow(value, 1, false, this);
            if (!isValid) {
                ViewUtil.setProcessing(false);
            }
        } else {
            // The sale dialog closes before the full store opens on the current activity.
            dismiss();
            BuyGemsView dialog = new BuyGemsView(AppBase.instance().currentActivity());
            dialog.show();
        }
    }

    private TimerView timerView;

    @Override
    public void dismiss() {
        // Stops the countdown so it does not outlive the dialog.
        this.timerView.cleanup();
        super.dismiss();
    }

    /***** StoreManager.Delegate */

    @Override
    public void processTransaction() {
        // Turns on the busy indicator while the store handles the transaction; every other
        // callback turns it off.
        ViewUtil.setProcessing(true);
    }

    @Override
    public void processTransactionResponse(StormHashMap dict) {
        ViewUtil.setProcessing(false);

        // Shows the server's result, then refreshes the market screen if it is the current
        // activity so new balances appear.
        DialogManager.instance().showDialog(this.getContext(), dict);

        if (AppBase.instance().currentActivity() instanceof MarketActivity) {
            ((MarketActivity)AppBase.instance().currentActivity()).refresh();
        }
    }

    @Override
    public void transactionCanceled(boolean userCanceled) {
        ViewUtil.setProcessing(false);
        // A cancellation by the user closes silently; only other failures show the message.
        if (!userCanceled) {
            DialogView dialog = MessageDialogView.getView(this.getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null);
            dialog.show();
        }
    }
}
