package com.belratix.dolphin.view;

import android.content.Context;

/**
 * Item cell of the food gift picker; picks the gift like any gift cell.
 */
public class FoodGiftItemView extends GiftItemView {
    public FoodGiftItemView(Context context) {
        super(context);
    }
}
