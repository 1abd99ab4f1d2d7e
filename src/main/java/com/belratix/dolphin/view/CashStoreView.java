/*
 * On each refresh, lists every item in GameContext.items whose category equals
 * appConstants.cashStoreCategory, sorted by Item.sortByDisplayOrder. Each item appears as a button
 * showing its name and favorCost. The constructor only inflates the layout and wires the close
 * button, so buttons appear only once refresh runs. A tap closes the dialog and hands the item id
 * to DialogManager.buyItem.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The coin store: one button per item of the cash-store category ("appConstants.cashStoreCategory")
 * in display order; a tap buys it as the market would.
 */
public class CashStoreView extends DialogView {
    private final LinearLayout list;

    public CashStoreView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("cash_store_view"), this, true);
        list = (LinearLayout) findViewById(ResourceHelper.getId("items_list"));
        findViewById(R.id.close_button).setOnClickListener(v -> dismiss());
    }

    @Override
    public void refresh() {
        // Clearing first keeps repeated refreshes from stacking duplicate buttons.
        list.removeAllViews();
        int category = GameContext.instance().appConstants.cashStoreCategory;
        // The list is held as Object entries so it can be passed to Item.sortByDisplayOrder, and
        // each entry is cast back to Item below.
        List<Object> items = new ArrayList<Object>();
        for (Item item : GameContext.instance().items.values()) {
            if (item.category == category) {
                items.add(item);
            }
        }
        Item.sortByDisplayOrder(items);
        String gems = getResources().getString(R.string.favor_points);
        for (Object o : items) {
            Item item = (Item) o;
            Button button = new Button(getContext());
            button.setText(item.name + " - " + item.favorCost + " " + gems);
            // The listener captures this button's item, so each button buys the item it shows.
            button.setOnClickListener(v -> {
                dismiss();
                DialogManager.instance().buyItem(item.id);
            });
            list.addView(button);
        }
    }
}
