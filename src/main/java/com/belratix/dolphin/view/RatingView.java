/*
 * Draws the rating as text characters: filled stars, then outline stars.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Row of five stars, the first `rating` of them filled.
 */
public class RatingView extends TextView {
    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(int rating) {
        // Clamped to 0..5, so the text is always five stars: 3 gives three filled then two
        // outlined, 7 gives five filled, and -1 gives none filled.
        int filled = Math.max(0, Math.min(5, rating));
        setText("\u2605\u2605\u2605\u2605\u2605".substring(0, filled) + "\u2606\u2606\u2606\u2606\u2606".substring(filled));
    }
}
