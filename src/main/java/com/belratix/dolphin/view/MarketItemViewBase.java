package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

/**
 * One item cell of a market grid: thumbnail, name and price (gems when it costs any, else coins).
 * Tapping the cell calls itemButtonPressed; by default the market screen selects the item (one with
 * colour variants opens the customize dialog first).
 */
public class MarketItemViewBase extends RelativeLayout implements Setupable, Refreshable {
    protected Item item;
    protected S8ImageView itemImageView;
    protected TextView nameLabel;
    protected TextView costLabel;

    public MarketItemViewBase(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(getLayout(), this, true);
        itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_image_view"));
        nameLabel = (TextView) findViewById(ResourceHelper.getId("name_label"));
        costLabel = (TextView) findViewById(ResourceHelper.getId("cost_label"));
        setOnClickListener(this::itemButtonPressed);
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("market_item_view");
    }

    @Override
    public void setup(Object object) {
        item = (Item) object;
        refresh();
    }

    @Override
    public void refresh() {
        if (item == null) {
            return;
        }
        nameLabel.setText(item.name);
        itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        if (costLabel != null) {
            costLabel.setText(item.favorCost > 0 ? item.favorCost + " " + getResources().getString(R.string.favor_points)
                                                 : StringUtil.stringWithAmount(item.cost));
        }
    }

    protected void itemButtonPressed(View button) {
        if (item != null && item.hasVariations() && getContext() instanceof MarketActivity) {
            // an item with colour variants: pick one in the customize dialog, which buys it
            CustomizeDialogView customize = new CustomizeDialogView(getContext(), item);
            customize.refresh();
            customize.show();
        } else if (item != null && getContext() instanceof MarketActivityBase) {
            ((MarketActivityBase) getContext()).itemSelected(item.id);
        }
    }
}
