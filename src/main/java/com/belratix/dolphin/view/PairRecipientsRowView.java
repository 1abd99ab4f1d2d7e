/*
 * Splits its width evenly between two recipient cells, which are public so an adapter can bind
 * each one.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * List row holding two recipient cells side by side.
 */
public class PairRecipientsRowView extends LinearLayout {
    public final RecipientsRowView left;
    public final RecipientsRowView right;

    public PairRecipientsRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        left = new RecipientsRowView(context);
        right = new RecipientsRowView(context);
        // Width 0 with weight 1 on both cells gives each cell half the row.
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
