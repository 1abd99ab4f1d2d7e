package com.belratix.base.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;

/**
 * A modal dialog: subclasses inflate their layout into this full-screen frame, which is laid over
 * the current Activity's content by show() and removed again by dismiss(). The dimmed frame eats
 * the touches meant for the views below.
 */
public class DialogView extends FrameLayout {

    public interface Delegate {
        void dialogDidClose(View view);
    }

    protected Delegate delegate;

    public DialogView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        setClickable(true);
    }

    public void init(StormHashMap params) {
    }

    public void refresh() {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void show() {
        ViewUtil.showOverlay(this);
    }

    public void show(Delegate delegate) {
        this.delegate = delegate;
        show();
    }

    /**
     * Takes the dialog off the screen, then tells the delegate once. Dismissing a dialog that is
     * not shown does nothing.
     */
    public void dismiss() {
        if (!ViewUtil.removeOverlay(this)) {
            return;
        }
        Delegate d = delegate;
        delegate = null;
        if (d != null) {
            d.dialogDidClose(this);
        }
    }

    /** Back and popAllOverlays close only dismissable dialogs by Back. */
    public boolean isDismissable() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
