/*
 * Dialog advertising a timed sale on a gift item. It shows the item's name, thumbnail, optional
 * notice and a countdown, plus up to three purchase options. The constructor fills the buy slots
 * from the comma-separated point amounts, matching each to a store product and tagging the slot's
 * button with that product's id. buyGems starts the store purchase with this dialog as delegate.
 * The delegate callbacks toggle the processing indicator, show the result and refresh a
 * MarketActivity. dismiss stops the timer before closing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class GiftSaleDialogView extends DialogView implements StoreManager.Delegate 
{
	protected GiftSaleNotice giftSaleNotice;
	protected S8ImageView itemImageView;
	protected TextView itemLabel;
	protected TextView noticeLabel;
	protected TimerView timerView;
    protected TextView pointsTexts[], normalPriceTexts[], priceTexts[];
    protected ImageButton buyButtons[];

    public GiftSaleDialogView(Context context, GiftSaleNotice giftSaleNotice)
	{
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(context);

        Resources res = getResources();
        String pName = context.getPackageName();
        
        this.giftSaleNotice = giftSaleNotice;
        
        inflater.inflate(R.layout.gift_sale_dialog_view, this, true);

        itemImageView = (S8ImageView)findViewById(R.id.itemImageView);
        itemLabel = (TextView)findViewById(R.id.itemLabel);
        noticeLabel = (TextView)findViewById(R.id.noticeLabel);
        timerView = (TimerView)findViewById(R.id.timerView);

		findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
		
		// Sale item info
		{
			ItemBase item = ItemBase.loadById(this.giftSaleNotice.itemId);
	        itemLabel.setText(item.name);
	        
	        // Shrink the label text until the name fits in 120 pixels, down to a minimum size of 4
	        float density = getResources().getDisplayMetrics().density;
	        Paint paint = new Paint();
	        int ts = 13;
	        float textSize;
	        while (true)
	        {
	        	textSize = ts;
		        paint.setTextSize(textSize);
		        // Width is measured at the candidate size and scaled by screen density. For
		        // example, a name measuring 80 at size 13 on a density-2 screen gives 160 > 120,
		        // so 12 is tried next. The loop also stops at 4 even if the name still does not
		        // fit.
		        float textWidth = paint.measureText(item.name) * density;
		        
		        if (textWidth <= 120 || ts <= 4)
		        	break;
		        
		        ts--;
	        }
	        // TextView.setTextSize treats this value as sp.
	        itemLabel.setTextSize(textSize);
	        
	        String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
			itemImageView.setImageUrl(imageUrl);
			
			String notice = this.giftSaleNotice.notice;
			// Only null hides the notice; an empty string leaves the label visible and blank.
			if (notice != null)
			{
				noticeLabel.setVisibility(View.VISIBLE);
				noticeLabel.setText(this.giftSaleNotice.notice);
			}
			else
			{
				noticeLabel.setVisibility(View.INVISIBLE);
			}
			
			// The timer keeps running until dismiss calls cleanup.
			timerView.setExpiredTime(this.giftSaleNotice.expiredTime);
		}
		
		// Favor Points Pricing
        View buyContentView = findViewById(R.id.buy_view);

        pointsTexts = new TextView[3];
        normalPriceTexts = new TextView[3];
        priceTexts = new TextView[3];
        buyButtons = new ImageButton[3];

        // Each entry must be a plain integer. An entry with spaces or letters makes parseInt throw
        // and aborts the constructor.
        String[] ptsStrs = giftSaleNotice.displayPts.split(",");

        ArrayList<ProductInfo> products = GameContext.instance().androidMarketProductInfos;

        String pointsString = getResources().getString(R.string.favor_points);
        // j counts matched products, not entries, and numbers the slots 1 to 3. For example,
        // "100,250,500,1000" with no product for 250 fills slot 1 with 100, slot 2 with 500 and
        // slot 3 with 1000.
        int j = 0;
        for (String ptsStr : ptsStrs)
        {
            if (j >= 3)
                break;

            int points = Integer.parseInt(ptsStr);

            ProductInfo product = null;

            // The first product with an equal point amount wins. An entry with no match is skipped
            // and uses no slot.
            for (ProductInfo info : products)
            {
                if (info.points == points)
                {
                    product = info;
                    break;
                }
            }

            if (product != null)
            {
                TextView t;
                j++;

                // Slot views are found by their generated names, such as points_text_1, and the
                // null checks skip any view the layout lacks.
                t = (TextView)buyContentView.findViewById(res.getIdentifier("points_text_" + j, "id", pName));
                if (t != null)
                {
                    t.setText(ptsStr + " " + pointsString);
                }

                t = (TextView)buyContentView.findViewById(res.getIdentifier("normal_price_text_" + j, "id", pName));
                if (t != null)
                {
                    t.setText("$" + product.normalPrice);
                }

                t = (TextView)buyContentView.findViewById(res.getIdentifier("price_text_" + j, "id", pName));
                if (t != null)
                {
                    t.setText("$" + product.price);
                }

                ImageButton ib = (ImageButton)buyContentView.findViewById(res.getIdentifier("buy_button_" + j, "id", pName));
                if (ib != null)
                {
                    // buyGems reads this product id back from the tag.
                    ib.setTag(product.id);
                    ib.setOnClickListener(this::buyGems);
                }
            }
        }
	}

    public void buyGems(View view)
    {
        // An empty tag or a store without in-app purchase support closes this dialog and opens the
        // general BuyGemsView instead.
        String tagStr = view.getTag().toString();

        if (!tagStr.isEmpty() && StoreManager.instance().isIAPSupported())
        {
            // A false return means the purchase flow did not start, so the processing indicator is
            // cleared here.
            if (!StoreManager.instance().beginPurchaseFlow(tagStr, 1, false, this))
            {
                ViewUtil.setProcessing(false);
            }
        }
        else
        {
            dismiss();

            BuyGemsView bgv = new BuyGemsView(AppBase.instance().currentActivity());
            bgv.show();
        }
    }

    public void dismiss()
	{
		// Stops the countdown before the base dismiss removes the view.
		timerView.cleanup();
		super.dismiss();
	}

    // Market callback
    public void processTransaction() {
        ViewUtil.setProcessing(true);
    }

    public void processTransactionResponse(StormHashMap results) {
        ViewUtil.setProcessing(false);

        // Result display is handed to DialogManager, and a MarketActivity in front is refreshed so
        // it can show the new balance.
        DialogManager.instance().showDialog(getContext(), results);

        if (AppBase.instance().currentActivity() instanceof MarketActivity) {
            AppBase.instance().currentActivity().refresh();
        }
    }

    public void transactionCanceled(boolean userCanceled) {
        ViewUtil.setProcessing(false);

        // Cancellations made by the user close quietly, and any other cancellation shows a failure
        // message.
        if (! userCanceled)
            MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.", null,  null, null).show();
    }
}
