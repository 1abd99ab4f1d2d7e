/*
 * Draws one dot per page, spaced a fixed 12 dp apart and centred in the view's width and height.
 * Dots have a 3 dp radius, and the current page's dot is white and the rest grey. Each setter
 * stores its value and calls invalidate, so onDraw runs again with the new value.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, with the current page's dot lit. */
public class S8PageControl extends View {

    protected int currentPage;
    protected int numberOfPages;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public S8PageControl(Context context) {
        super(context);
    }

    public S8PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or one page draws nothing.
        if (numberOfPages <= 1) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float radius = 3 * d, step = 12 * d;
        // Centres the row: with 3 pages at density 2, step is 24 px, and on a 200 px wide view the
        // dots fall at 76, 100 and 124.
        float x = (getWidth() - step * (numberOfPages - 1)) / 2;
        for (int i = 0; i < numberOfPages; i++, x += step) {
            // A currentPage outside 0..numberOfPages-1 lights no dot.
            paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
