/*
 * setAdapter computes the page count and always lays out the requested page. showPage clamps the
 * page into range and does nothing for the page already shown; otherwise it calls layoutPage and
 * then informs the listener. layoutPage moves the old views into a spare pool keyed by class, then
 * takes or builds one view per item and places it from the adapter's dp sizes. The touch handlers
 * share downX: intercept takes over a horizontal drag of more than 16 dp, and lifting the finger
 * after more than a fifth of the width turns the page.
 */
package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A paged grid of item views. The adapter gives the item count, the grid (rows per page, items
 * per row, filling order), sizes and paddings in dp, and each item's view class; only the current
 * page's views exist, and they are reused page to page. Pages turn by the arrows (scrollTo*) or,
 * when scrollingEnabled and enabled, by a horizontal swipe; the listener hears of every change.
 */
public class S8ScrollView extends FrameLayout {

    /**
     * ColumnFirst fills down each column before moving right; RowFirst fills across each row
     * first.
     */
    public enum FillingOrder { ColumnFirst, RowFirst }

    public interface Adapter {
        int getNumberOfItems();
        float getContentPaddingLeft();
        float getContentPaddingRight();
        float getContentPaddingTop();
        float getContentPaddingBottom();
        float getItemWidth();
        float getItemHeight();
        float getHorizontalSpacing();
        float getVerticalSpacing();
        int rowsPerPage();
        int itemsPerRow();
        FillingOrder getScrollViewFillingOrder();
        Class<? extends View> getItemViewClass(int index);
        void setupView(int index, View view);
    }

    public interface PageChangeListener {
        void onCurrentPageChanged(int currentPage);
        void onCurrentPageChanged(int currentPage, boolean userGestured);
        void onNumberOfPageChanged(int numberOfPages);
    }

    /**
     * Checked on every touch by canSwipe; the scrollTo calls ignore it.
     */
    public boolean scrollingEnabled = true;

    protected Adapter adapter;
    protected PageChangeListener pageChangeListener;
    protected int currentPage;
    protected int numberOfPages;
    /**
     * The current page's views in item order, returned live by getItemViews.
     */
    protected final ArrayList<View> itemViews = new ArrayList<View>();
    /**
     * Spare views keyed by their exact class, so a view is reused only for the same item view
     * class.
     */
    private final HashMap<Class<?>, ArrayList<View>> spareViews = new HashMap<Class<?>, ArrayList<View>>();
    private float downX;

    public S8ScrollView(Context context) {
        super(context);
    }

    public S8ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Shows the adapter's items from the given page; animation is an anim resource id or 0. */
    public void setAdapter(Adapter adapter, int page, int animation) {
        this.adapter = adapter;
        int perPage = itemsPerPage();
        // Rounds up: 10 items at 2 x 3 = 6 per page give 2 pages, and 0 items give 0 pages.
        int pages = (adapter.getNumberOfItems() + perPage - 1) / perPage;
        if (pages != numberOfPages) {
            numberOfPages = pages;
            if (pageChangeListener != null) {
                pageChangeListener.onNumberOfPageChanged(pages);
            }
        }
        // With -1, showPage never sees the same page, so it always lays out again and informs the
        // listener, even for the page already shown.
        currentPage = -1;
        showPage(page, false);
        if (animation != 0) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), animation));
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<View> getItemViews() {
        return itemViews;
    }

    public void scrollToPage(int page, boolean animated) {
        showPage(page, false);
    }

    public void scrollToPrevPage(boolean animated) {
        showPage(currentPage - 1, false);
    }

    public void scrollToNextPage(boolean animated) {
        showPage(currentPage + 1, false);
    }

    /** Lays out the current page again, after the data behind it changed. */
    public void updateViews(boolean animated) {
        if (adapter != null) {
            layoutPage();
        }
    }

    protected int itemsPerPage() {
        return Math.max(1, adapter.rowsPerPage() * adapter.itemsPerRow());
    }

    protected void showPage(int page, boolean userGestured) {
        if (adapter == null) {
            return;
        }
        // Clamps into range. With 0 pages, min gives -1 and max lifts it to 0, so page 0 is shown
        // empty.
        page = Math.max(0, Math.min(page, numberOfPages - 1));
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        layoutPage();
        // Called after layout, so the listener can already read getItemViews.
        if (pageChangeListener != null) {
            pageChangeListener.onCurrentPageChanged(page, userGestured);
        }
    }

    protected void layoutPage() {
        // Every old view goes to the pool before new ones are taken, so a page of the same view
        // classes reuses all of them.
        for (View v : itemViews) {
            removeView(v);
            ArrayList<View> spares = spareViews.get(v.getClass());
            if (spares == null) {
                spares = new ArrayList<View>();
                spareViews.put(v.getClass(), spares);
            }
            spares.add(v);
        }
        itemViews.clear();

        float d = getResources().getDisplayMetrics().density;
        int rows = Math.max(1, adapter.rowsPerPage()), perRow = Math.max(1, adapter.itemsPerRow());
        // Page 1 with 6 per page and 10 items covers indexes 6 to 9.
        int first = currentPage * itemsPerPage();
        int last = Math.min(adapter.getNumberOfItems(), first + itemsPerPage());
        for (int index = first; index < last; index++) {
            int k = index - first;
            boolean columnFirst = adapter.getScrollViewFillingOrder() == FillingOrder.ColumnFirst;
            // With ColumnFirst and 2 rows, k=3 gives column 1, row 1; with RowFirst and 3 per row,
            // k=3 gives column 0, row 1.
            int col = columnFirst ? k / rows : k % perRow;
            int row = columnFirst ? k % rows : k / perRow;
            View view = itemView(adapter.getItemViewClass(index));
            if (view == null) {
                continue;
            }
            LayoutParams lp = new LayoutParams((int) (adapter.getItemWidth() * d), (int) (adapter.getItemHeight() * d));
            // Margins in dp before scaling: padding 10, width 80 and spacing 5 put column 2 at 10
            // + 2 x 85 = 180 dp.
            lp.leftMargin = (int) ((adapter.getContentPaddingLeft() + col * (adapter.getItemWidth() + adapter.getHorizontalSpacing())) * d);
            lp.topMargin = (int) ((adapter.getContentPaddingTop() + row * (adapter.getItemHeight() + adapter.getVerticalSpacing())) * d);
            addView(view, lp);
            itemViews.add(view);
            // Called on reused views too, so setupView must set every piece of state the view
            // shows.
            adapter.setupView(index, view);
        }
    }

    private View itemView(Class<? extends View> viewClass) {
        ArrayList<View> spares = spareViews.get(viewClass);
        if (spares != null && !spares.isEmpty()) {
            // Takes the most recently stored spare of this class.
            return spares.remove(spares.size() - 1);
        }
        try {
            // New item views are built through their public (Context) constructor. A class without
            // one fails with IllegalStateException.
            return viewClass.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("item view " + viewClass + " needs a (Context) constructor", e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded here because the intercept sees the down even when a child goes on to
            // handle the touch.
            downX = event.getX();
        }
        // Takes the gesture from children once the finger has moved more than 16 dp sideways; only
        // x is compared.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && canSwipe()
                && Math.abs(event.getX() - downX) > 16 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe()) {
            // Returning false lets the touch go to the views behind when swiping is off.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // A swipe must travel more than a fifth of the width, e.g. over 100 px on a 500 px
            // view. Moving left turns to the next page, and showPage clamps at the ends.
            if (Math.abs(dx) > getWidth() / 5f) {
                showPage(dx < 0 ? currentPage + 1 : currentPage - 1, true);
            }
        }
        // Consumes the down, so the move and up events that follow come here.
        return true;
    }

    private boolean canSwipe() {
        return scrollingEnabled && isEnabled() && adapter != null;
    }
}
