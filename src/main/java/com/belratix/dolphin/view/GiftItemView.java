/*
 * Market item cell for gifting that uses the gift layout. When pressed with an item set, it
 * reports the item's id to the hosting GiftActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;

public class GiftItemView extends MarketItemViewBase
{
    public GiftItemView( Context context )
    {
        super(context);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.gift_item_view;
    }

    @Override
    protected void itemButtonPressed( View button )
    {
        // The press is ignored when there is no item or when the host is not a GiftActivity.
        if ( item != null )
        {
            if ( getContext() instanceof GiftActivity )
            {
                ((GiftActivity)getContext()).itemSelected( item.id );
            }
        }
    }
}
