package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/** A label whose text has a dark edge (a tight shadow all round), so it stays readable over pictures. */
public class S8StrokedLabel extends TextView {

    public S8StrokedLabel(Context context) {
        this(context, null);
    }

    public S8StrokedLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 0, Color.BLACK);
    }
}
